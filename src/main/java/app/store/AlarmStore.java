/*
 * Keeps an ordered list of alarms that is read from and written to TumlGson blobs, with one nested
 * value per alarm. load, importCount and remove each parse a blob and match its items to stored
 * alarms by id, then replace, append or delete them; serialize writes the list back in its current
 * order. With emit set, importCount, remove and applyTimeout also write a given time into the
 * alarm's settings or into the shared Context2 elapsedTime. minInterval reduces the list to its
 * shortest repeat interval.
 */
package app.store;

import app.alvodor.TimedToken;
import app.actions.ActionList;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class AlarmStore {
	public ArrayList<Alarm> alarms = new ArrayList<>();
	
	/**
	 * Stops at the first alarm whose schedule.removeById returns true, so at most one alarm is
	 * changed. If no schedule reports a removal, nothing changes, and store is read only when emit
	 * is set and a match is found.
	 */
	public void applyTimeout(UUID id, boolean emit, long stamp, Context2 store) {
		for (int alarmNum = 0; alarmNum < alarms.size(); alarmNum++) {
			boolean ok = alarms.get(alarmNum).schedule.removeById(id);
			if (ok) {
				if (emit) {
					alarms.get(alarmNum).settings.startTime = stamp;
					store.elapsedTime = alarms.get(alarmNum).settings.startTime;
				}
				return;
			}
		}
	}
	
	/**
	 * The id is matched against alarm ids, not schedule items; the result is null when no alarm
	 * has it.
	 */
	public ActionList findSchedule(UUID id) {
		int index = indexOfId(id);
		if (index != -1) {
			return alarms.get(index).schedule;
		}
		return null;
	}
	
	/**
	 * A min of 0 also means no value yet, so the first alarm always sets it. Example: intervals
	 * 86400000 and 300000 give 300000. An empty list, or a minimum of 0 or below, returns 60000
	 * ms, one minute.
	 */
	public long minInterval() {
		long min = 0;
		for (Alarm alarm: alarms) {
			long interval = alarm.intervalMillis();
			if ((min == 0) || (interval < min)) {
				min = interval;
			}
		}
		if (min <= 0) return 60000;
		return min;
	}
	
	public int indexOfId(UUID id) {
		if (id != null) {
			for (int alarmNum = 0; alarmNum < alarms.size(); alarmNum++) {
				if (id.equals(alarms.get(alarmNum).id)) {
					return alarmNum;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * reset clears the list before the empty check, so load("", true) empties the store. Without
	 * reset, each loaded alarm's settings.startTime is set to the current time. Items are upserted
	 * by id and keep an existing alarm's position; an item without an id never matches and is
	 * appended.
	 */
	public void load(String blob, boolean reset) {
		if (reset) alarms.clear();
		
		if (blob.isEmpty()) return;
		
		TumlGson data = new TumlGson();
		data.parse(blob);

		for (int itemNum = 0; itemNum < data.values.size(); itemNum++) {
			Alarm alarm = new Alarm();
			alarm.parse(data.values.get(itemNum));
			if (!reset) {
				alarm.settings.startTime = AppUtils.nowMillis();
			}
			
			int position = indexOfId(alarm.id);
			if (position == -1) {
				alarms.add(alarm);
			} else {
				alarms.set(position, alarm);
			}
		}
	}
	
	/**
	 * The count includes both replaced and new alarms; items whose id parses as null are skipped
	 * and not counted. The emit writes go to the alarm object already placed in the list, and
	 * store is never read without emit.
	 */
	public int importCount(String blob, boolean emit, long stamp, Context2 store,
	                       UUID rev, Callback change) {
		if (blob.isEmpty()) return 0;
		
		int count = 0;
		TumlGson data = new datapacket.TumlGson();
		data.parse(blob);
		
		for (int itemNum = 0; itemNum < data.values.size(); itemNum++) {
			Alarm alarm = new Alarm();
			alarm.parse(data.values.get(itemNum));
			
			if (alarm.id == null) continue;
			
			int position = indexOfId(alarm.id);
			if (position == -1) {
				alarms.add(alarm);
			} else {
				alarms.set(position, alarm);
			}
			
			if (emit) {
				String wow = data.values.get(itemNum);
				alarm.settings.uuid = rev;
				alarm.settings.startTime = stamp;
				store.elapsedTime = stamp;
			}
			count++;
		}
		
		return count;
	}
	
	/**
	 * Passes emit false, so the null store and callback are never read.
	 */
	public void importAndReport(String blob, DirtyTracker dirty) {
		int count = importCount(blob, false, 0, null, null, null);
		dirty.setCount(count);
	}
	
	public String serialize() {
		TumlGson data = new TumlGson();
		
		for (Alarm alarm : alarms) {
			data.addValue(alarm.serialize());
		}
		return data.serialize();
	}
	
	/**
	 * Values without an id, or with an id no alarm has, are ignored. With emit, the entry gets
	 * time stamp and is added to flags.itemFlag before the alarm goes, so flags and store must be
	 * non-null in that case.
	 */
	public void remove(String blob, ChangeFlags flags, Context2 store, boolean emit,
	                   long stamp, Callback change) {
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		for (int itemNum = 0; itemNum < data.values.size(); itemNum++) {
			ExpiringIdList.Entry item = new ExpiringIdList.Entry();
			item.parse(data.values.get(itemNum));
			
			if (item.id == null) continue;
			
			int position = indexOfId(item.id);
			if (position != -1) {
				if (emit) {
					item.time = stamp;
					UUID rev = alarms.get(position).settings.uuid;
					flags.itemFlag.add(item);
					store.elapsedTime = stamp;
					alarms.remove(position);
				} else {
					alarms.remove(position);
				}
			}
		}
	}
	
	public void removeAlarms(String blob) {
		remove(blob, null, null, false, 0, null);
	}
	
	public static class Alarm {
		public UUID id = null;
		public int hour = 0;
		public int minute = 0;
		public ActionList schedule = new ActionList();
		public Boolean alwaysOn = false;
		public Boolean vibrate = false;
		public Boolean sound = false;
		public Boolean snoozed = false;
		public long nextFire = 0;
		private String label;
		private String tone;
		
		//days of the week
		public ArrayList<Boolean> weekdays;
		
		//parsed from label & tone
		public long startTime;
		public long endTime;
		public UUID lastRun;
		
		public TimedToken settings;
		
		public Alarm() {
			weekdays = new ArrayList<>();
			for (int weekday = 0; weekday < 7; weekday++) {
				weekdays.add(false);
			}
			this.label = "";
			this.tone = "";
			startTime = 0;
			endTime = 0;
			lastRun = null;
			
			settings = new TimedToken();
		}
		
		/**
		 * alwaysOn is checked before vibrate. With alwaysOn, hour counts minutes (hour 5 gives
		 * 300000). Otherwise, with vibrate, minute counts seconds (minute 30 gives 30000). With
		 * neither set it returns 86400000, one day.
		 */
		public long intervalMillis() {
			if (alwaysOn) {
				return AppUtils.toLong(hour) * 60 * 1000;
			} else if (vibrate) {
				return AppUtils.toLong(minute) * 1000;
			}
			
			return 24 * 60 * 60 * 1000;
		}
		
		/**
		 * An empty blob returns early and leaves every field at its current value. startTime and
		 * endTime are not read from their own keys but are derived from label and tone.
		 */
		public void parse(String blob) {
			if (blob.isEmpty()) return;
			
			TumlGson data = new TumlGson();
			data.parse(blob);
			
			id = data.getGuid("01");
			hour = data.getInt("66");
			minute = data.getInt("67");
			schedule.loadFrom(data.take("59"));
			alwaysOn = data.getBool("6B");
			vibrate = data.getBool("6C");
			sound = data.getBool("6D");
			snoozed = data.getBool("6E");
			label = data.take("68");
			tone = data.take("69");
			
			startTime = data.parseTimeMillis(label);
			endTime = data.parseTimeMillis(tone);
			
			String extra = data.take("DD");
			settings.parse(extra);
			
			weekdays.set(0, data.getBool("6F"));
			weekdays.set(1, data.getBool("70"));
			weekdays.set(2, data.getBool("71"));
			weekdays.set(3, data.getBool("72"));
			weekdays.set(4, data.getBool("73"));
			weekdays.set(5, data.getBool("74"));
			weekdays.set(6, data.getBool("75"));
		}
		
		/**
		 * Writes the keys parse reads; startTime, endTime, nextFire and lastRun are not written,
		 * and parse rebuilds startTime and endTime from label and tone.
		 */
		public String serialize() {
			TumlGson data = new TumlGson();
			data.addUuid("01", id);
			data.addInt("66", hour);
			data.addInt("67", minute);
			data.addEntry("59", schedule.serialize());
			data.addBool("6B", alwaysOn);
			data.addBool("6C", vibrate);
			data.addBool("6D", sound);
			data.addBool("6E", snoozed);
			data.addEntry("68", label);
			data.addEntry("69", tone);
			data.addEntry("DD", settings.toToken());
			
			data.addBool("6F", weekdays.get(0));
			data.addBool("70", weekdays.get(1));
			data.addBool("71", weekdays.get(2));
			data.addBool("72", weekdays.get(3));
			data.addBool("73", weekdays.get(4));
			data.addBool("74", weekdays.get(5));
			data.addBool("75", weekdays.get(6));
			
			return data.serialize();
		}
		
		/**
		 * Example: stamp 1000 with the one-day interval gives nextFire 86401000.
		 */
		public void scheduleFrom(long stamp) {
			nextFire = stamp + intervalMillis();
		}
	}
}
