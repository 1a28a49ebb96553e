/*
 * Keeps a list of id-and-time entries whose ids are unique and non-null, stored as TumlGson text.
 * save serializes each Entry as one value, and load parses the values back in through add. prune
 * drops entries older than seven days.
 */
package app.sync2;

import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class ExpiringIdList {

	public ArrayList<Entry> entries = new ArrayList<>();


	public static class Entry {

		public UUID id = null;
		public long time = 0;


		/**
		 * Empty text leaves id null and time 0, so add later rejects the entry.
		 */
		public void parse(String data) {
			if (!data.isEmpty()) {
				TumlGson gson = new TumlGson();
				gson.parse(data);
				this.id = gson.getGuid("01");
				this.time = gson.getLong("C1");
			}
		}


		public String serialize() {
			TumlGson gson = new TumlGson();
			gson.addUuid("01", this.id);
			gson.addLong("C1", this.time);
			return gson.serialize();
		}


	}


	public void add(Entry entry) {
		if (entry.id != null) {
			if (indexOf(entry.id) == -1) {
				entries.add(entry);
			}
		}
	}


	public void clear() {
		entries.clear();
	}


	public void prune() {
		// 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days; an entry whose time equals
		// the cutoff is kept.
		long expiredTime = AppUtils.nowMillis() - 604800000L; //~1 week
		int index = 0;
		while (index < entries.size()) {
			if (expiredTime > entries.get(index).time) {
				// The index does not advance after a removal, because the next entry shifts into
				// this slot.
				entries.remove(index);
			}
			else {
				index++;
			}
		}
	}


	public int indexOf(UUID id) {
		if (id != null) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).id != null && entries.get(i).id.equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}


	public void load(String data) {
		if (!data.isEmpty()) {
			TumlGson gson = new TumlGson();
			gson.parse(data);
			// The list is cleared only when at least one value was parsed, so text with no values
			// leaves the current entries in place.
			if (gson.values.size() > 0) {
				clear();
			}
			for (String entryData : gson.values) {
				Entry entry = new Entry();
				entry.parse(entryData);
				add(entry);
			}
		}
	}


	public String save() {
		TumlGson gson = new TumlGson();
		for (int i = 0; i < entries.size(); i++) {
			gson.addValue(entries.get(i).serialize());
		}
		return gson.serialize();
	}


}
