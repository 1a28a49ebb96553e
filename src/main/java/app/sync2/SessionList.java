/*
 * Keeps records unique by their data id, loads and saves them as TumlGson text, and prunes records
 * that are null or older than two days.
 */
package app.sync2;

import app.actions.Record;
import app.actions.TagData;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;

public class SessionList {

	public ArrayList<Record> sessions = new ArrayList<>();


	public void add(Record record) {
		// A record whose data id is null never matches, so several such records can all be kept.
		if (indexOf(record.data) == -1) { //ignore records with duplicate tag ids
			sessions.add(record);
		}
	}


	public void clear() {
		sessions.clear();
	}


	public void prune() {
		// 172800000 ms is 2 × 24 × 3600 × 1000, which is forty-eight hours; a record stamped
		// exactly at the cutoff stays.
		long expiredTime = AppUtils.nowMillis() - 172800000L; //allow ~2 days until expiry
		int index = 0;
		while (index < sessions.size()) {
			if (sessions.get(index) == null || expiredTime > sessions.get(index).timestamp) {
				removeAt(index);
			}
			else {
				index++;
			}
		}
	}


	public int indexOf(TagData data) {
		if (data != null) {
			for (int i = 0; i < sessions.size(); i++) {
				// Every stored record needs non-null data; one without data.id never matches.
				if (data.id != null && data.id.equals(sessions.get(i).data.id)) {
					return i;
				}
			}
		}
		return -1;
	}


	public void load(String data) {
		// The list is cleared before the text is checked, so loading an empty string empties it.
		clear();
		if (!data.isEmpty()) {
			TumlGson gson = new TumlGson();
			gson.parse(data);
			for (String sessionData : gson.values) {
				Record record = new Record();
				record.parse(sessionData);
				add(record);
			}
		}
	}


	public void removeAt(int index) {
		sessions.remove(index);
	}


	public String save() {
		TumlGson gson = new TumlGson();
		for (int i = 0; i < sessions.size(); i++) {
			gson.addValue(sessions.get(i).toText());
		}
		return gson.serialize();
	}


}
