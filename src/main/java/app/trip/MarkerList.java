/*
 * Holds a list of markers and converts it to and from TumlGson text. Each Marker stores its fields
 * under keys that its load and serialize share. The list's serialize writes one value per marker,
 * and load clears the list and rebuilds it from those values in order.
 */
package app.trip;

import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class MarkerList {
	public ArrayList<Marker> markers = new ArrayList<>();
	
	public static class Marker {
		public UUID markerId = null;
		public UUID routeId = null;
		public String text = "";
		public float latitude = 0;
		public int kind = 0;
		public float weight = 0;
		public int level = 0;
		public float altitude = 0;
		public boolean visible = false;
		
		public Marker() {}
		
		public void load(String serialized) {
			// Empty input leaves the current field values as they are.
			if (serialized.isEmpty()) {
				return;
			}
			TumlGson root = new TumlGson();
			root.parse(serialized);

			routeId = root.getGuid("2Y");
			markerId = root.getGuid("03");
			text = root.take("88");
			latitude = root.getFloat("4B");
			kind = root.getInt("43");
			weight = root.getFloat("B7");
			altitude = root.getFloat("E1");
			level = root.getInt("2Z");
			visible = root.getBool("3G");
		}
		
		public String serialize() {
			TumlGson root = new TumlGson();
			root.addUuid("2Y", routeId);
			root.addUuid("03", markerId);
			root.addEntry("88", text);
			root.addFloat("4B", latitude);
			root.addInt("43", kind);
			root.addFloat("B7", weight);
			root.addFloat("E1", altitude);
			root.addInt("2Z", level);
			root.addBool("3G", visible);

			return root.serialize();
		}
	}
	
	public MarkerList() {}
	
	public void load(String serialized) {
		// Cleared before the empty check, so loading an empty string leaves no markers.
		markers.clear();
		if (serialized.isEmpty()) {
			return;
		}
		TumlGson root = new TumlGson();
		root.parse(serialized);

		// Every value becomes a marker, with no filtering or duplicate check by id.
		for (String value : root.values) {
			Marker marker = new Marker();
			marker.load(value);
			markers.add(marker);
		}
	}
	
	public String serialize() {
		TumlGson root = new TumlGson();
		for (int i=0; i<markers.size(); ++i) {
			root.addValue(markers.get(i).serialize());
		}
		return root.serialize();
	}
}
