/*
 * Groups track points into trip entries by each point's sessionId. Each entry holds a TrackSegment
 * and, in distance, a running sum of its points' accuracy values. load and serialize move the
 * entries to and from TumlGson text, with later entries replacing earlier ones that share an id.
 */
package app.trip;

import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class TripList {
	public ArrayList<TripEntry> entries = new ArrayList<>();
	
	public static class TripEntry {
		public UUID entryId = null;
		public TrackSegment segment = new TrackSegment();
		public float distance = 0;
		/**
		 * Set to the time the entry is created; load overwrites it.
		 */
		public long startTime = AppUtils.nowMillis();
		
		public TripEntry() {}
		
		public void load(String serialized) {
			if (serialized.isEmpty()) {
				return;
			}
			TumlGson root = new TumlGson();
			root.parse(serialized);

			entryId = root.getGuid("01");
			distance = root.getFloat("4W");
			startTime = root.getLong("DD");
			segment.load(root.take("3Q"));
		}
		
		public String serialize() {
			TumlGson root = new TumlGson();
			root.addUuid("01", entryId);
			root.addFloat("4W", distance);
			root.addLong("DD", startTime);
			root.addEntry("3Q", segment.serialize());

			return root.serialize();
		}
	}
	
	public TripList() {}
	
	public int size() {
		return entries.size();
	}
	
	public void addPoint(TrackSegment.TrackPoint point) {
		// A point whose sessionId is not yet present starts a new entry with that id; a null
		// sessionId always starts a new one, since indexOf never matches null.
		int index = indexOf(point.sessionId);
		TripEntry entry;
		if (index != -1) {
			entry = entries.get(index);
		}
		else {
			entry = new TripEntry();
			entry.entryId = point.sessionId;
			entries.add(entry);
		}
		entry.segment.add(point);
		// accuracy is summed as it is, sign included.
		entry.distance += point.accuracy;
	}
	
	public int indexOf(UUID entryId) {
		if (entryId == null) {
			return -1;
		}
		for (int i=0; i<entries.size(); ++i) {
			if (entryId.equals(entries.get(i).entryId)) {
				return i;
			}
		}
		return -1;
	}
	
	public void load(String serialized) {
		entries.clear();
		if (serialized.isEmpty()) {
			return;
		}
		TumlGson root = new TumlGson();
		root.parse(serialized);

		for (int i=0; i<root.values.size(); ++i) {
			TripEntry entry = new TripEntry();
			entry.load(root.values.get(i));
			// A duplicate id replaces the earlier entry at its position instead of adding a second
			// one.
			int index = indexOf(entry.entryId);
			if (index == -1) {
				entries.add(entry);
			}
			else {
				entries.set(index, entry);
			}
		}
	}
	
	public String serialize() {
		TumlGson root = new TumlGson();
		for (TripEntry entry : entries) {
			root.addValue(entry.serialize());
		}
		return root.serialize();
	}
	
	public void populateSamples(UUID sessionId) {
		// Replaces all entries with sample data. The first two points share sessionId1, so they
		// form one entry with distance 11 + (-7) = 4; the third has sessionId2 and forms a second
		// entry with distance 9. The passed sessionId is used as the link id for the first and
		// third points and as the group id for the second.
		entries.clear();
		UUID sessionId1 = AppUtils.newUuid();
		UUID pointId1 = AppUtils.newUuid();
		UUID groupId1 = AppUtils.newUuid();
		addPoint(new TrackSegment.TrackPoint(pointId1, sessionId1, groupId1, sessionId, 0, 1, null, null, "мне заплатили 11", 11));
		
		UUID pointId2 = AppUtils.newUuid();
		UUID linkId2 = AppUtils.newUuid();
		addPoint(new TrackSegment.TrackPoint(pointId2, sessionId1, sessionId, linkId2, 1, 3, null, null, "я потратил 7", -7));
		
		UUID sessionId2 = AppUtils.newUuid();
		UUID pointId3 = AppUtils.newUuid();
		UUID groupId3 = AppUtils.newUuid();
		addPoint(new TrackSegment.TrackPoint(pointId3, sessionId2, groupId3, sessionId, 1, 1, null, null, "мне заплатили 9", 9));
	}
}
