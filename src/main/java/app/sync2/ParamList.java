/*
 * Stores name/value entries whose names match with spaces read as underscores, so "max size" and
 * "max_size" are one entry.
 */
package app.sync2;

import app.config.ValueTable.ValueEntry;
import datapacket.TumlGson;
import java.util.ArrayList;

public class ParamList {

	public ArrayList<ValueEntry> items = new ArrayList<>();


	public int indexOfName(String name) {
		name = name.replace(" ", "_");
		if (!name.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				if (name.equals(items.get(i).key.replace(" ", "_"))) {
					return i;
				}
			}
		}
		return -1;
	}


	public void load(String data) {
		this.items.clear();
		if (!data.isEmpty()) {
			TumlGson gson = new TumlGson();
			gson.parse(data);
			for (String entryData : gson.values) {
				ValueEntry entry = new ValueEntry(entryData);
				int index = indexOfName(entry.key);
				if (index == -1) {
					this.items.add(entry);
				}
				else {
					// A later entry with the same normalized name replaces the earlier one in its
					// original position.
					this.items.set(index, entry);
				}
			}
		}
	}


	public String save() {
		TumlGson gson = new TumlGson();
		for (int i = 0; i < this.items.size(); i++) {
			gson.addValue(this.items.get(i).serialize());
		}
		return gson.serialize();
	}


	/**
	 * Returns true when a new entry is added or the stored value differs. An existing entry keeps
	 * its stored key spelling, while a new one is stored with underscores.
	 */
	public boolean put(String name, String value) {
		boolean hasChanges = false;
		int index = indexOfName(name);
		if (index != -1) {
			hasChanges = !this.items.get(index).value.equals(value);
			this.items.get(index).value = value;
		}
		else {
			name = name.replace(" ", "_");
			ValueEntry entry = new ValueEntry(name, value);
			this.items.add(entry);
			hasChanges = true;
		}
		return hasChanges;
	}


}
