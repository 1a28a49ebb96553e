/*
 * Accumulates summary values keyed by source id, so each id counts once per code. applyValue maps
 * a numeric code to one UuidSet and writes the value into the matching summary field only when
 * that id was not yet in the set. mergeFrom replays another store's sets and devices through the
 * same path with a reference time. load and save pair each set with a fixed TumlGson key, and the
 * device list holds Profile records unique by id.
 */
package app.sync2;

import app.actions.TagData;
import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class StatsStore {

	/**
	 * Starts from the current time; load restores it from the entry under "DD".
	 */
	public Context2 summary = new Context2(AppUtils.nowMillis());

	/**
	 * Each set records which source ids have already set one summary field.
	 */
	public UuidSet idSet42 = new UuidSet();
	public UuidSet idSet23 = new UuidSet();
	public UuidSet idSet5A = new UuidSet();
	public UuidSet idSetD7 = new UuidSet();
	public UuidSet idSet5E = new UuidSet();
	public UuidSet idSet65 = new UuidSet();
	public UuidSet idSetBA = new UuidSet();
	public UuidSet idSetE6 = new UuidSet();

	public UuidSet idSetD5 = new UuidSet();
	public UuidSet idSetDB = new UuidSet();
	public UuidSet idSetFD = new UuidSet();

	public UuidSet idSet18 = new UuidSet();
	public UuidSet idSet0Z = new UuidSet();
	public UuidSet idSet07 = new UuidSet();
	public UuidSet idSet0O = new UuidSet();
	public UuidSet idSet0K = new UuidSet();

	public DeviceList devices = new DeviceList();


	/**
	 * A null srcId or an unlisted code changes nothing. Example: applyValue(a, 4, 10) followed by
	 * applyValue(a, 4, 20) leaves value42 at 10, because the second add finds a already in
	 * idSet42.
	 */
	public void applyValue(UUID srcId, int code, long value) {
		if (srcId != null) {
			switch (code) {
			case 0:
				if (idSet18.add(srcId)) {
					summary.threadTime = value;
				}
				return;
			case 9:
				if (idSet0Z.add(srcId)) {
					summary.value0Z = value;
				}
				return;
			case 3:
				if (idSet0O.add(srcId)) {
					summary.transferStartTime = value;
				}
				return;
			case 20:
				if (idSet07.add(srcId)) {
					summary.itemStartTime = value;
				}
				return;
			case 16:
				if (idSet5E.add(srcId)) {
					summary.value5E = value;
				}
				return;
			case 101:
				if (idSet0K.add(srcId)) {
					summary.value0K = value;
				}
				return;
			case 4:
				if (idSet42.add(srcId)) {
					summary.value42 = value;
				}
				return;
			case 5:
				if (idSet23.add(srcId)) {
					summary.value23 = value;
				}
				return;
			case 21:
				if (idSetBA.add(srcId)) {
					summary.sessionStartTime = value;
				}
				return;
			case 11:
				if (idSet5A.add(srcId)) {
					summary.elapsedTime = value;
				}
				return;
			case 13:
				if (idSetD7.add(srcId)) {
					summary.syncTime = value;
				}
				return;
			case 18: 
				if (idSet65.add(srcId)) {
					summary.updateTime = value;
				}
				return;
			// Codes 6 and 7 share idSetE6, so an id seen under one code is ignored under the
			// other.
			case 6:
			case 7:
				if (idSetE6.add(srcId)) {
					summary.messageTime = value;
				}
				return;
			case 14:
				if (idSetD5.add(srcId)) {
					summary.valueD5 = value;
				}
				return;
			case 23:
				if (idSetDB.add(srcId)) {
					summary.valueDB = value;
				}
				return;
			case 15:
				if (idSetFD.add(srcId)) {
					summary.peerStartTime = value;
				}
				return;
			}
		}
	}



	/**
	 * Every id from the other store is applied with refTime as the value rather than the other
	 * store's summary values, and ids already in this store's matching set are skipped. Example:
	 * if idSet42 there holds a new id, value42 here becomes refTime.
	 */
	public void mergeFrom(StatsStore stats, long refTime) {
		for (int i = 0; i < stats.devices.records.size(); i++) {
			addDeviceRecord(stats.devices.records.get(i).data, refTime);
		}
		for (int i = 0; i < stats.idSet0K.ids.size(); i++) {
			applyValue(stats.idSet0K.ids.get(i), 101, refTime);
		}
		for (int i = 0; i < stats.idSetDB.ids.size(); i++) {
			applyValue(stats.idSetDB.ids.get(i), 23, refTime);
		}
		for (int i = 0; i < stats.idSet42.ids.size(); i++) {
			applyValue(stats.idSet42.ids.get(i), 4, refTime);
		}
		for (int i = 0; i < stats.idSet23.ids.size(); i++) {
			applyValue(stats.idSet23.ids.get(i), 5, refTime);
		}
		for (int i = 0; i < stats.idSetD5.ids.size(); i++) {
			applyValue(stats.idSetD5.ids.get(i), 14, refTime);
		}
		for (int i = 0; i < stats.idSetFD.ids.size(); i++) {
			applyValue(stats.idSetFD.ids.get(i), 15, refTime);
		}
		for (int i = 0; i < stats.idSetBA.ids.size(); i++) {
			applyValue(stats.idSetBA.ids.get(i), 21, refTime);
		}
		for (int i = 0; i < stats.idSet0O.ids.size(); i++) {
			applyValue(stats.idSet0O.ids.get(i), 3, refTime);
		}
		for (int i = 0; i < stats.idSet07.ids.size(); i++) {
			applyValue(stats.idSet07.ids.get(i), 20, refTime);
		}
		for (int i = 0; i < stats.idSet5A.ids.size(); i++) {
			applyValue(stats.idSet5A.ids.get(i), 11, refTime);
		}
		for (int i = 0; i < stats.idSetD7.ids.size(); i++) {
			applyValue(stats.idSetD7.ids.get(i), 13, refTime);
		}
		for (int i = 0; i < stats.idSet65.ids.size(); i++) {
			applyValue(stats.idSet65.ids.get(i), 18, refTime);
		}
		for (int i = 0; i < stats.idSet5E.ids.size(); i++) {
			applyValue(stats.idSet5E.ids.get(i), 16, refTime);
		}
		for (int i = 0; i < stats.idSetE6.ids.size(); i++) {
			// Code 7 stands for both 6 and 7 here, because they share one set.
			applyValue(stats.idSetE6.ids.get(i), 7, refTime);
		}
		for (int i = 0; i < stats.idSet18.ids.size(); i++) {
			applyValue(stats.idSet18.ids.get(i), 0, refTime);
		}
		for (int i = 0; i < stats.idSet0Z.ids.size(); i++) {
			applyValue(stats.idSet0Z.ids.get(i), 9, refTime);
		}
	}


	/**
	 * Returns whether a record was added; summary.timestamp moves to time only when
	 * AppController.isComOrProc() is true.
	 */
	public boolean addDeviceRecord(TagData data, long time) {
		if (devices.add(data, "", true)) {
			if (AppController.isComOrProc()) {
				summary.timestamp = time;
			}
			return true;
		}
		return false;
	}


	public void load(String data) {
		if (!data.isEmpty()) {
			TumlGson gson = new TumlGson();
			gson.parse(data);

			// Each key here must stay equal to the one save writes for the same field; idSetD5
			// uses "5D" on both sides.
			summary.restoreState(gson.take("DD"), true);

			idSet42.load(gson.take("42"));
			idSet23.load(gson.take("23"));
			idSet5A.load(gson.take("5A"));
			idSetD7.load(gson.take("D7"));
			idSet5E.load(gson.take("5E"));
			idSet65.load(gson.take("65"));
			idSetBA.load(gson.take("BA"));
			idSetE6.load(gson.take("E6"));

			idSetD5.load(gson.take("5D"));
			idSetDB.load(gson.take("DB"));
			idSetFD.load(gson.take("FD"));

			idSet18.load(gson.take("18"));
			idSet0Z.load(gson.take("0Z"));
			idSet07.load(gson.take("07"));
			idSet0O.load(gson.take("0O"));
			idSet0K.load(gson.take("0K"));
			// Passing true clears the current devices first.
			devices.load(gson.take("A8"), true);
		}
	}


	public String save() {
		TumlGson gson = new TumlGson();
		gson.addEntry("DD", summary.serialize());

		gson.addEntry("42", idSet42.save());
		gson.addEntry("23", idSet23.save());
		gson.addEntry("5A", idSet5A.save());
		gson.addEntry("D7", idSetD7.save());
		gson.addEntry("5E", idSet5E.save());
		gson.addEntry("65", idSet65.save());
		gson.addEntry("BA", idSetBA.save());
		gson.addEntry("E6", idSetE6.save());

		gson.addEntry("5D", idSetD5.save());
		gson.addEntry("DB", idSetDB.save());
		gson.addEntry("FD", idSetFD.save());

		gson.addEntry("18", idSet18.save());
		gson.addEntry("0Z", idSet0Z.save());
		gson.addEntry("07", idSet07.save());
		gson.addEntry("0O", idSet0O.save());
		gson.addEntry("0K", idSet0K.save());
		gson.addEntry("A8", devices.save());

		return gson.serialize();
	}


	public static class DeviceList {

		public int counter = 0;
		public ArrayList<Profile> records = new ArrayList<>();


		/**
		 * The Profile copies data and then applies profileState. Records without an id are never
		 * stored, and denyDuplicates set to false allows repeated ids.
		 */
		public boolean add(TagData data, String profileState, boolean denyDuplicates) {
			Profile record = new Profile(data, profileState);
			if (record.data.id != null) {
				if (!denyDuplicates || indexOf(record.data.id) == -1) {
					records.add(record);
					return true;
				}
			}
			return false;
		}


		public boolean remove(TagData data) {
			int index = indexOf(data.id);
			if (index != -1) {
				records.remove(index);
				return true;
			}
			return false;
		}


		public int indexOf(UUID id) {
			if (id != null) {
				for (int i = 0; i < records.size(); i++) {
					// Relies on each stored record having a non-null id, which add enforces.
					if (records.get(i).data.id.equals(id)) {
						return i;
					}
				}
			}
			return -1;
		}


		public void load(String data, boolean replace) {
			if (replace) {
				records.clear();
			}
			if (!data.isEmpty()) {
				TumlGson gson = new TumlGson();
				gson.parse(data);
				for (int i = 0; i < gson.values.size(); i++) {
					// With replace true, duplicates are not denied, so repeated ids in the text
					// all load; when appending, ids already present are skipped.
					this.add(null, gson.values.get(i), !replace); //data == null ensures that profileState is used
				} 
			} 
		}


		public String save() {
			TumlGson gson = new TumlGson();
			for (int i = 0; i < this.records.size(); i++) {
				gson.addValue(this.records.get(i).serialize());
			}
			return gson.serialize();
		}


	}


	public static class UuidSet {

		public ArrayList<UUID> ids = new ArrayList<>();


		/**
		 * Uses a linear contains check and returns true only when the id is new, which applyValue
		 * uses to decide whether to write.
		 */
		public boolean add(UUID id) {
			if (!ids.contains(id)) {
				ids.add(id);
				return true;
			}
			return false;
		}


		public void load(String data) {
			if (!data.isEmpty()) {
				TumlGson gson = new TumlGson();
				gson.parse(data);
				// Replaces the whole list with the parsed one rather than merging; empty text
				// leaves ids untouched.
				ids = gson.getGuidList("01");
			}
		}


		public String save() {
			TumlGson gson = new TumlGson();
			gson.addUuidList("01", ids);
			return gson.serialize();
		}


	}


}
