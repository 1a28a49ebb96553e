/*
 * Holds an ordered list of stored entries that is kept in TumlGson blobs, with one nested value
 * per entry. load upserts items by id and serialize writes the list in order. remove deletes the
 * entries whose ids appear in a blob of ExpiringIdList entries and, with emit set, adds each
 * removed one to flags.ruleFlag.
 */
package app.store;

import app.alvodor.TimedToken;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class EntryStore {
	public ArrayList<StoredEntry> entries = new ArrayList<>();
	
	/**
	 * Linear search by id. Returns -1 for a null id or when no entry matches; a stored entry without
	 * an id never matches.
	 */
	public int indexOfId(UUID id) {
		if (id != null) {
			for (int entryNum = 0; entryNum < entries.size(); entryNum++) {
				if (id.equals(entries.get(entryNum).id)) {
					return entryNum;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * reset clears the list before the empty-blob check, so load("", true) empties it. Without
	 * reset, each entry's meta.startTime is set to the current time. An entry without an id never
	 * matches and is appended, while others replace the entry at the same position.
	 */
	public void load(String blob, boolean reset) {
		if (reset) entries.clear();
		
		if (blob.isEmpty()) return;
		
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		for (int entryNum = 0; entryNum < data.values.size(); entryNum++) {
			StoredEntry entry = new StoredEntry();
			entry.parse(data.values.get(entryNum));
			
			if (!reset) {
				entry.meta.startTime = AppUtils.nowMillis();
			}
			
			int position = indexOfId(entry.id);
			if (position == -1) {
				entries.add(entry);
			} else {
				entries.set(position, entry);
			}
		}
	}
	
	public String serialize() {
		TumlGson data = new TumlGson();
		
		for (int entryNum = 0; entryNum < entries.size(); entryNum++) {
			data.addValue(entries.get(entryNum).serialize());
		}
		return data.serialize();
	}
	
	/**
	 * Values without an id, or with an id no entry has, are ignored. flags must be non-null when
	 * emit is set; removeEntries passes emit false with null arguments.
	 */
	public void remove(String blob, ChangeFlags flags, Context2 store,
	                   boolean emit, long stamp, Callback change) {
		TumlGson data = new datapacket.TumlGson();
		data.parse(blob);
		
		for (int itemNum = 0; itemNum < data.values.size(); itemNum++) {
			ExpiringIdList.Entry item = new ExpiringIdList.Entry();
			item.parse(data.values.get(itemNum));
			
			if (item.id == null) continue;
			
			int position = indexOfId(item.id);
			if (position != -1) {
				if (emit) {
					item.time = stamp;
					UUID rev = entries.get(position).meta.uuid;
					flags.ruleFlag.add(item);
					entries.remove(position);
				} else {
					entries.remove(position);
				}
			}
		}
	}
	
	public void removeEntries(String blob) {
		remove(blob, null, null, false, 0, null);
	}
	
	public static class StoredEntry {
		public UUID id = null;
		public UUID ownerId = null;
		public UUID groupId = null;
		public UUID sourceId = null;
		public String title = "";
		public String note = "";
		public ArrayList<String> tags = new ArrayList<>();
		public boolean flagged = false;
		public TimedToken meta = new TimedToken();
		
		/**
		 * An empty blob returns early and keeps the current field values; serialize writes these
		 * same keys.
		 */
		public void parse(String blob) {
			if (blob.isEmpty()) return;
			
			TumlGson data = new TumlGson();
			data.parse(blob);
			
			id = data.getGuid("01");
			ownerId = data.getGuid("55");
			groupId = data.getGuid("13");
			sourceId = data.getGuid("11");
			title = data.take("02");
			note = data.take("8D");
			tags = data.getStringList("12");
			flagged = data.getBool("0F");
			
			String extra = data.take("DD");
			meta.parse(extra);
		}
		
		public String serialize() {
			TumlGson data = new TumlGson();
			data.addUuid("01", id);
			data.addUuid("55", ownerId);
			data.addUuid("13", groupId);
			data.addUuid("11", sourceId);
			data.addEntry("02", title);
			data.addEntry("8D", note);
			data.addStringList("12", tags);
			data.addBool("0F", flagged);
			
			String extra = meta.toToken();
			data.addEntry("DD", extra);
			
			return data.serialize();
		}
	}
	
}
