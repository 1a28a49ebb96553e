/*
 * Keeps a list of route records and moves them to and from TumlGson text; each record bundles a
 * schedule of actions, a TimedToken config, a flag table and a MarkerList. Routes are found by id
 * through a linear scan. load merges or replaces records by id, and applyTimestamp removes an
 * action from its route and can restamp that route. importRoutes removes the routes named in a
 * list of expiring id entries.
 */
package app.trip;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class RouteStore {
	public ArrayList<RouteRecord> routes = new ArrayList<>();
	
	public static class RouteRecord {
		public UUID routeId = null;
		public String title = "";
		public FlagTable metrics = new FlagTable();
		public ActionList schedule = new ActionList();
		public TimedToken config = new TimedToken();
		/**
		 * -1 is the value kept until load reads a stored one; the same holds for rank.
		 */
		public int priorityA = -1;
		public int priorityB = -1;
		public UUID groupId = null;
		public MarkerList options = new MarkerList();
		public UUID parentId = null;
		public UUID ownerId = null;
		public UUID refA = null;
		public UUID refB = null;
		public UUID refC = null;
		public String note = "";
		public int rank = -1;
		
		public void load(String serialized) {
			// Empty input leaves the record at its defaults.
			if (serialized.isEmpty()) {
				return;
			}
			TumlGson root = new TumlGson();
			root.parse(serialized);

			routeId = root.getGuid("01");
			title = root.take("02");
			// Nested objects are stored as their own serialized strings and handed to each
			// object's parser.
			schedule.loadFrom(root.take("59"));
			config.parse(root.take("DD"));
			metrics.load(root.take("1E"));
			priorityB = root.getInt("4E");
			priorityA = root.getInt("47");
			groupId = root.getGuid("90");
			options.load(root.take("86"));
			parentId = root.getGuid("0B");
			refA = root.getGuid("3U");
			refB = root.getGuid("3V");
			refC = root.getGuid("3W");
			note = root.take("4Y");
			rank = root.getInt("4Z");
			ownerId = root.getGuid("1C");
		}
		
		public String serialize() {
			TumlGson root = new TumlGson();
			root.addUuid("01", routeId);
			root.addEntry("02", title);
			root.addEntry("DD", config.toToken());
			root.addEntry("1E", metrics.serialize());
			root.addEntry("59", schedule.serialize());
			root.addInt("4E", priorityB);
			root.addInt("47", priorityA);
			root.addUuid("90", groupId);
			root.addEntry("86", options.serialize());
			root.addUuid("0B", parentId);
			root.addUuid("3U", refA);
			root.addUuid("3V", refB);
			root.addUuid("3W", refC);
			root.addEntry("4Y", note);
			root.addInt("4Z", rank);
			root.addUuid("1C", ownerId);

			return root.serialize();
		}
	}
	
	public RouteStore() {}
	
	public int indexOf(UUID routeId) {
		// A null id never matches, even against a route whose id is also null.
		if (routeId == null) return -1;
		for (int i=0; i<routes.size(); ++i) {
			if (routeId.equals(routes.get(i).routeId)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the route's schedule object itself, so changes made to it show in the store.
	 */
	public ActionList find(UUID routeId) {
		int index = indexOf(routeId);
		if (index != -1) return routes.get(index).schedule;
		return null;
	}

	public void applyTimestamp(UUID actionId, boolean updateBase, long timestamp, Context2 ignoredObj) {
		// Only the first route whose schedule removed the action is touched. With updateBase, that
		// route's config start time becomes timestamp and the same value is written to the passed
		// Context2, which must then be non-null.
		for (int i = 0; i < routes.size(); ++i) {
			if (routes.get(i).schedule.removeById(actionId)) {
				if (updateBase) {
					routes.get(i).config.startTime = timestamp;
					ignoredObj.timestamp = routes.get(i).config.startTime;
				}
				break;
			}
		}
	}

	public void load(String serialized, boolean replace) {
		// Clearing happens before the empty check, so replace with empty text empties the store.
		if (replace) routes.clear();
		if (serialized.isEmpty()) {
			return;
		}
		TumlGson root = new TumlGson();
		root.parse(serialized);

		for (int i=0; i<root.values.size(); ++i) {
			RouteRecord route = new RouteRecord();
			route.load(root.values.get(i));
			// When merging, each loaded route's config start time is reset to the current time.
			if (!replace) {
				route.config.startTime = AppUtils.nowMillis();
			}
			// A loaded route whose id is already present replaces the old one in place, keeping
			// the list order; a route with a null id is always appended.
			int index = indexOf(route.routeId);
			if (index == -1) {
				routes.add(route);
			}
			else {
				routes.set(index, route);
			}
		}
	}
	
	public String serialize() {
		TumlGson root = new TumlGson();
		for (RouteRecord route : routes) {
			root.addValue(route.serialize());
		}
		return root.serialize();
	}

	/**
	 * Entries without an id, or with an id not in the store, are skipped. A matching route is
	 * removed; with touch, its entry (stamped when) first goes into the 5C deletion list and the
	 * kind's stamp takes when.
	 */
	public void importRoutes(String text, ChangeFlags changes, Context2 owner, boolean touch, long when, Callback callback) {
		TumlGson gson = new TumlGson();
		gson.parse(text);
		for (int i = 0; i < gson.values.size(); ++i) {
			ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
			entry.parse(gson.values.get(i));
			// Entries are ExpiringIdList.Entry values, not full route records.
			if (entry.id != null) {
				int existingIndex = indexOf(entry.id);
				if (existingIndex != -1) {
					if (touch) {
						entry.time = when;
						UUID configId = routes.get(existingIndex).config.uuid;
						// The entry with its updated time goes into changes.imageFlag and owner's
						// timestamp takes when, so both must be non-null when touch is true.
						changes.imageFlag.add(entry);
						owner.timestamp = when;
						routes.remove(existingIndex);
					} else {
						routes.remove(existingIndex);
					}
				}
			}
		}
	}

	public void importFromText(String serialized) {
		// touch is false, so the null changes, owner and callback are never used.
		importRoutes(serialized, null, null, false, 0, null);
	}

}
