/*
 * Wraps a TagData copy. The constructor copies the source when one is given, then overlays state
 * read from the entry under "01"; serialize writes it back under the same key.
 */
package app.sync2;

import app.actions.TagData;
import datapacket.TumlGson;

public class Profile {

	public TagData data;


	public Profile(TagData source, String data) {
		this.data = new TagData(); //target
		if (source != null) {
				this.data.copyFrom(source);
		}
		if (!data.isEmpty()) {
			parse(data);
		}
	}


	private void parse(String data) {
		if (!data.isEmpty()) {
			TumlGson gson = new TumlGson();
			gson.parse(data);
			data = gson.take("01");
			this.data.parseFrom(data);
		}
	}
	
	
	public String serialize() {
		TumlGson gson = new TumlGson();
		gson.addEntry("01", this.data.serialize());
		return gson.serialize();
	}


}
