package app.store;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Cached rows (SyncSession.rowCache, key 1E) keyed by id, kept with the session state. */
public class RowCache {
	public ArrayList<CachedRow> rows = new ArrayList<>();
	
	/**
	 * Linear search by id. Returns -1 for a null id or when no row matches.
	 */
	public int indexOfId(UUID id) {
		if (id != null) {
			for (int num = 0; num < rows.size(); num++) {
				if (id.equals(rows.get(num).id)) {
					return num;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Replaces the list. A repeated id keeps the later row at the earlier position.
	 */
	public void load(String blob) {
		rows.clear();
		if (blob.isEmpty()) return;
		
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		for (int num = 0; num < data.values.size(); num++) {
			CachedRow item = new CachedRow();
			item.parse(data.values.get(num));
			
			int position = indexOfId(item.id);
			if (position == -1) {
				rows.add(item);
			} else {
				rows.set(position, item);
			}
		}
	}
	
	public String serialize() {
		TumlGson data = new TumlGson();
		
		for (int num = 0; num < rows.size(); num++) {
			data.addValue(rows.get(num).serialize());
		}
		return data.serialize();
	}
	
	// id (01); the other fields are kept as they came
	public static class CachedRow {
		public UUID id = null;
		/**
		 * The record's other fields, untouched, so that a save writes them back.
		 */
		public String fields = "";
		
		public void parse(String blob) {
			if (blob.isEmpty()) return;
			
			TumlGson data = new TumlGson();
			data.parse(blob);
			
			id = data.getGuid("01");
			fields = data.serialize();
		}
		
		public String serialize() {
			TumlGson data = new TumlGson();
			data.parse(fields);
			data.addUuid("01", id);
			
			return data.serialize();
		}
	}
}
