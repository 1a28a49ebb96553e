/*
 * Holds an ordered list of track points and converts it to and from TumlGson text, one value per
 * point. Each TrackPoint carries ids, codes, an accuracy value, a label, TagData details and a
 * timestamp. The field constructor stamps the current time, while the string constructor takes
 * everything from stored text.
 */
package app.trip;

import app.actions.TagData;
import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class TrackSegment {
	public ArrayList<TrackPoint> points = new ArrayList<>();
	
	public static class TrackPoint {
		public UUID pointId = null;
		public UUID sessionId = null;
		public UUID groupId = null;
		public UUID linkId = null;
		public int statusCode = 0;
		public int priority = 0;
		public float accuracy = 0;
		public TagData details = new TagData();
		public UUID ownerId = null;
		public String label = "";
		public long timestamp = 0;
		
		public TrackPoint(UUID pointId, UUID sessionId, UUID groupId, UUID linkId, int statusCode, int priority, TagData details, UUID ownerId, String label, float accuracy) {
			this.pointId = pointId;
			this.sessionId = sessionId;
			this.groupId = groupId;
			this.linkId = linkId;
			this.statusCode = statusCode;
			this.priority = priority;
			this.details = details;
			this.ownerId = ownerId;
			this.label = label;
			this.accuracy = accuracy;
			// The timestamp is set here rather than passed in, so each new point records when it
			// was built.
			timestamp = AppUtils.nowMillis();
			// A null details argument is replaced by an empty TagData so load and serialize can
			// always call into it.
			if (this.details == null) this.details = new TagData();
		}
		
		public TrackPoint(String serialized) {
			// Field initializers run first, so with empty text the point keeps its defaults: null
			// ids, zero numbers, an empty label and a timestamp of 0.
			load(serialized);
		}
		
		public void load(String serialized) {
			if (serialized.isEmpty()) {
				return;
			}
			TumlGson root = new TumlGson();
			root.parse(serialized);

			pointId = root.getGuid("01");
			sessionId = root.getGuid("2Y");
			groupId = root.getGuid("ED");
			linkId = root.getGuid("EA");
			accuracy = root.getFloat("4B");
			timestamp = root.getLong("C1");
			ownerId = root.getGuid("A7");
			label = root.take("02");
			details.parseFrom(root.take("A8"));
			statusCode = root.getInt("13");
			priority = root.getInt("14");
		}
		
		public String serialize() {
			TumlGson root = new TumlGson();
			root.addUuid("01", pointId);
			root.addUuid("2Y", sessionId);
			root.addUuid("ED", groupId);
			root.addUuid("EA", linkId);
			root.addFloat("4B", accuracy);
			root.addLong("C1", timestamp);
			root.addUuid("A7", ownerId);
			root.addEntry("02", label);
			root.addEntry("A8", details.serialize());
			root.addInt("13", statusCode);
			root.addInt("14", priority);

			return root.serialize();
		}
	}
	
	public void add(TrackPoint point) {
		// Appends without ordering or duplicate checks.
		points.add(point);
	}

	public void load(String serialized) {
		// Cleared first, so empty input yields an empty segment; each stored value becomes one
		// point in order.
		points.clear();
		if (serialized.isEmpty()) {
			return;
		}
		TumlGson root = new TumlGson();
		root.parse(serialized);

		for (int i=0; i<root.values.size(); ++i) {
			TrackPoint point = new TrackPoint(root.values.get(i));
			points.add(point);
		}
	}
	
	public String serialize() {
		TumlGson root = new TumlGson();

		for (int i=0; i<points.size(); ++i) {
			root.addValue(points.get(i).serialize());
		}

		return root.serialize();
	}

}
