/*
 * Holds one recorded session: an id, text fields, a start time and an ordered list of
 * SessionPoints, with a keyed text form built by TumlGson. addPoint appends only points that are
 * later than, and far enough from, the last one, while insertPoint places a point by time anywhere
 * in the list. load and serialize share the same keys, so text from serialize can be fed back to
 * the constructor or to load. reportGps writes GPS values into a process's properties.
 */
package app.session;

import app.config.ValueTable;
import app.process.AppController;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.store3.NodeStore;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class TrackSession {
	public UUID sessionId;
	/**
	 * Starts at the current time only when AppController.isComOrProc is true, otherwise 0; load
	 * overwrites it.
	 */
	public long startTime = AppController.isComOrProc() ? AppUtils.nowMillis() : 0;
	public ArrayList<SessionPoint> points = new ArrayList<>();
	public String label = "";
	public String remarks = "";
	public String summary = "";
	
	public TrackSession(String serialized) {
		// An empty string gives a fresh session with a new id; anything else is parsed, replacing
		// the point list.
		if (serialized.isEmpty()) {
			sessionId = AppUtils.newUuid();
			return;
		}
		sessionId = null;
		load(serialized, true);
	}
	
	public boolean addPoint(SessionPoint point) {
		if (!point.isValid()) {
			return false;
		}
		// The point is copied, so later changes to the caller's object do not reach the stored
		// list.
		SessionPoint current = new SessionPoint();
		current.copyFrom(point);
		double distance = 0;
		// The first point gets 0 and is kept. A point whose time is not after the last one gets -1
		// and is dropped. Otherwise a point is kept only when distanceKm to the last point is
		// above 0.01.
		if (points.size() != 0) {
			if (current.time > points.get(points.size() - 1).time) {
				distance = AppUtils.distanceKm(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude, current.latitude, current.longitude);
			}
			else {
				distance = -1;
			}
		}
		if ((distance == 0) || (distance > 0.01f)) {
			points.add(current);
			return true;
		}
		return false;
	}
	
	public void insertPoint(SessionPoint point) {
		if (!point.isValid()) {
			return;
		}
		int index = 0;
		// Scans from the newest point backwards. With times 10, 20, 30 and a new time 25, the scan
		// stops at 20 and inserts at index 2. If no stored time is at or below the new one, index
		// stays 0 and the point goes first; on an empty list it is simply added. Unlike addPoint,
		// the caller's object is stored without a copy.
		for (int i = points.size() - 1; i >= 0; --i) {
			if (point.time == points.get(i).time) {
				// A point with the same time as a stored one is never added. It replaces that
				// stored point only when the stored point is not the first, the positions differ,
				// and the new point lies closer to the previous point than the stored one while
				// still more than 0.01 from it.
				if ((i != 0) && ((point.latitude != points.get(i).latitude) || (point.longitude != points.get(i).longitude))) {
					double distPrevPoint = AppUtils.distanceKm(points.get(i - 1).latitude, points.get(i - 1).longitude, points.get(i).latitude, points.get(i).longitude);
					double distInsPoint = AppUtils.distanceKm(points.get(i - 1).latitude, points.get(i - 1).longitude, point.latitude, point.longitude);
					if ((distPrevPoint > distInsPoint) && (distInsPoint > 0.01f)) {
						points.set(i, point);
					}
				}
				index = -1;
				break;
			}
			if (point.time >= points.get(i).time) {
				index = i + 1;
				break;
			}
		}
		if (index != -1) {
			points.add(index, point);
		}
	}
	
	public void load(String serialized, boolean replace) {
		// Empty input leaves every field, including the points, unchanged.
		if (serialized.isEmpty()) {
			return;
		}
		TumlGson root = new TumlGson();
		root.parse(serialized);

		sessionId = root.getGuid("01");
		summary = root.take("C1");
		label = root.take("76");
		remarks = root.take("13");
		startTime = root.getLong("DD");

		TumlGson elems = new TumlGson();
		elems.parse(root.take("40"));
		// With replace false, the parsed points are appended after the existing ones, though the
		// scalar fields are still overwritten.
		if (replace) points.clear();
		for (int i=0; i<elems.values.size(); ++i) {
			SessionPoint point = new SessionPoint();
			point.load(elems.values.get(i));
			// Points that fail isValid are dropped.
			if (point.isValid()) {
				points.add(point);
			}
		}
	}
	
	public String serialize() {
		TumlGson root = new TumlGson();
		root.addUuid("01", sessionId);
		root.addEntry("C1", summary);
		root.addEntry("76", label);
		root.addEntry("13", remarks);
		root.addLong("DD", startTime);

		TumlGson elems = new TumlGson();
		for (int i=0; i<points.size(); ++i) {
			elems.addValue(points.get(i).serialize());
		}
		// The points go in as one nested TumlGson string under the key that load reads back.
		root.addEntry("40", elems.serialize());

		return root.serialize();
	}

	public void reportGps(ProcessInstance process, NodeStore.Node node, ValueTable table, float distanceKm) {
		// On mobile or desktop, the phone property is set to an empty string and the finish time
		// to now; elsewhere only the distance, formatted by AppUtils.formatFloat, is published.
		if (AppController.isMobileOrDesk()) {
			String phone = "";
			process.properties.putAndNotify("SYS$GPS_PHONE", phone, node, table, false);
			String time = AppUtils.formatDateTimeDefault(AppUtils.nowMillis());
			process.properties.putAndNotify("SYS$GPS_TIME_FINISH", time, node, table, false);
		}
		else {
			String dist = AppUtils.formatFloat(distanceKm);
			process.properties.putAndNotify("SYS$GPS_DISTANCE", dist, node, table, false);
		}
	}
}
