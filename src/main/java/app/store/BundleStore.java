package app.store;

import app.desk.DirtyTracker;
import datapacket.TumlGson;
import java.util.ArrayList;

/** Business processes (SyncSession.bundleA, key 4T) by int id: name, phone, active flag. */
public class BundleStore {
	public ArrayList<Bundle> bundles = new ArrayList<>();
	
	public int indexOfId(int id) {
		for (int bundleNum = 0; bundleNum < bundles.size(); bundleNum++) {
			if (bundles.get(bundleNum).id == id) {
				return bundleNum;
			}
		}
		return -1;
	}
	
	/**
	 * Replaces the list. A repeated id keeps the later entry at the earlier position. Returns
	 * whether anything was loaded.
	 */
	public boolean load(String blob) {
		bundles.clear();
		if (blob.isEmpty()) return false;
		
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		for (int bundleNum = 0; bundleNum < data.values.size(); bundleNum++) {
			Bundle bundle = new Bundle();
			bundle.parse(data.values.get(bundleNum));
			
			int position = indexOfId(bundle.id);
			if (position == -1) {
				bundles.add(bundle);
			} else {
				bundles.set(position, bundle);
			}
		}
		return bundles.size() > 0;
	}
	
	/**
	 * Empty input keeps the current list; otherwise it is replaced and the tracker marked dirty
	 * when something was loaded.
	 */
	public void loadAndNotify(String blob, DirtyTracker tracker) {
		if (!blob.isEmpty()) {
			if (load(blob)) tracker.markDirty();
		}
	}
	
	public String serialize() {
		TumlGson data = new TumlGson();
		
		for (int bundleNum = 0; bundleNum < bundles.size(); bundleNum++) {
			data.addValue(bundles.get(bundleNum).serialize());
		}
		return data.serialize();
	}
	
	/**
	 * Phone of the business process with this id, "" when unknown.
	 */
	public String phoneOf(int id) {
		int position = indexOfId(id);
		return (position == -1) ? "" : bundles.get(position).phone;
	}
	
	/**
	 * Name of the business process with this id, "" when unknown.
	 */
	public String getStepName(int id) {
		int position = indexOfId(id);
		return (position == -1) ? "" : bundles.get(position).name;
	}
	
	/**
	 * False for an unknown id.
	 */
	public boolean isActiveStep(int id) {
		int position = indexOfId(id);
		return (position != -1) && bundles.get(position).active;
	}
	
	public static class Bundle {
		public int id = 0;
		public String name = "";
		public String phone = "";
		public boolean active = false;
		
		public void parse(String blob) {
			if (blob.isEmpty()) return;
			
			TumlGson data = new TumlGson();
			data.parse(blob);
			
			id = data.getInt("4L");
			name = data.take("02");
			phone = data.take("76");
			active = data.getBool("1A");
		}
		
		public String serialize() {
			TumlGson data = new TumlGson();
			data.addInt("4L", id);
			data.addEntry("02", name);
			data.addEntry("76", phone);
			data.addBool("1A", active);
			
			return data.serialize();
		}
	}
}
