/*
 * Holds entries that carry an id, key, rank and time, unique by the id-and-key pair. The list is
 * saved and loaded as TumlGson text, and prune drops entries older than seven days.
 */
package app.sync2;

import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class KeyedTimedList {

	public ArrayList<KeyedEntry> entries = new ArrayList<>();


	public static class KeyedEntry {

		public UUID id = null;
		public UUID key = null;
		/**
		 * Stays -1 unless parse reads non-empty text or the caller sets it.
		 */
		public int rank = -1;
		public long time = 0;


		public void parse(String data) {
			if (!data.isEmpty()) {
				TumlGson gson = new TumlGson();
				gson.parse(data);
				this.id = gson.getGuid("01");
				this.key = gson.getGuid("55");
				this.rank = gson.getInt("0F");
				this.time = gson.getLong("C1");
			}
		}


		public String serialize() {
			TumlGson gson = new TumlGson();
			gson.addUuid("01", this.id);
			gson.addUuid("55", this.key);
			gson.addInt("0F", this.rank);
			gson.addLong("C1", this.time);
			return gson.serialize();
		}


	}


	/**
	 * An entry with a null id is accepted here; only an exact repeat of both id and key is
	 * skipped.
	 */
	public void add(KeyedEntry entry) {
		if (indexOf(entry.id, entry.key) == -1) {
			entries.add(entry);
		}
	}


	public void clear() {
		entries.clear();
	}


	public void prune() {
		long expiredTime = AppUtils.nowMillis() - 604800000L; //~1 week
		int index = 0;
		while (index < entries.size()) {
			if (expiredTime > entries.get(index).time) {
				entries.remove(index);
			}
			else {
				index++;
			}
		}
	}


	public int indexOf(UUID id, UUID key) {
		for (int i = 0; i < entries.size(); i++) {
			// A null id matches only a null id, and the key must equal the stored key. Example:
			// the same id with two different keys yields two entries.
			if (((entries.get(i).id == null && id == null) || (entries.get(i).id != null && entries.get(i).id.equals(id))) 
					&& entries.get(i).key.equals(key))
			{
				return i;
			}
		}
		return -1;
	}


	public void load(String data) {
		if (!data.isEmpty()) {
			TumlGson gson = new TumlGson();
			gson.parse(data);
			// Existing entries survive when the parsed text holds no values; otherwise the list is
			// rebuilt from those values in order.
			if (gson.values.size() > 0) {
				clear();
			}
			for (String entryData : gson.values) {
				KeyedEntry entry = new KeyedEntry();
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
