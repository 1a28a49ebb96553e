package app.store;

import app.alvodor.TimedToken;
import app.process.AppUtils;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Attribute records (SyncSession.attributeStore, key DB) keyed by id, kept like EntryStore's. */
public class AttributeStore {
	public ArrayList<Attribute> attributes = new ArrayList<>();
	
	/**
	 * Linear search by id. Returns -1 for a null id or when no attribute matches.
	 */
	public int indexOfId(UUID id) {
		if (id != null) {
			for (int attrNum = 0; attrNum < attributes.size(); attrNum++) {
				if (id.equals(attributes.get(attrNum).id)) {
					return attrNum;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * With reset the list is cleared first and stored times are kept; otherwise the blob is
	 * merged by id and the loaded attributes are restamped to now.
	 */
	public void load(String blob, boolean reset) {
		if (reset) attributes.clear();
		
		if (blob.isEmpty()) return;
		
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		for (int attrNum = 0; attrNum < data.values.size(); attrNum++) {
			Attribute attribute = new Attribute();
			attribute.parse(data.values.get(attrNum));
			
			if (!reset) {
				attribute.meta.startTime = AppUtils.nowMillis();
			}
			
			int position = indexOfId(attribute.id);
			if (position == -1) {
				attributes.add(attribute);
			} else {
				attributes.set(position, attribute);
			}
		}
	}
	
	public String serialize() {
		TumlGson data = new TumlGson();
		
		for (int attrNum = 0; attrNum < attributes.size(); attrNum++) {
			data.addValue(attributes.get(attrNum).serialize());
		}
		return data.serialize();
	}
	
	/**
	 * Removes the attributes listed as ExpiringIdList entries; entries without an id and unknown
	 * ids are skipped.
	 */
	public void removeEntries(String blob) {
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		for (int itemNum = 0; itemNum < data.values.size(); itemNum++) {
			ExpiringIdList.Entry item = new ExpiringIdList.Entry();
			item.parse(data.values.get(itemNum));
			
			if (item.id == null) continue;
			
			int position = indexOfId(item.id);
			if (position != -1) {
				attributes.remove(position);
			}
		}
	}
	
	// id (01), counter (DD); the other fields are kept as they came
	public static class Attribute {
		public UUID id = null;
		public TimedToken meta = new TimedToken();
		/**
		 * The record's other fields, untouched, so that a save writes them back.
		 */
		public String fields = "";
		
		public void parse(String blob) {
			if (blob.isEmpty()) return;
			
			TumlGson data = new TumlGson();
			data.parse(blob);
			
			id = data.getGuid("01");
			meta.parse(data.take("DD"));
			fields = data.serialize();
		}
		
		public String serialize() {
			TumlGson data = new TumlGson();
			data.parse(fields);
			data.addUuid("01", id);
			data.addEntry("DD", meta.toToken());
			
			return data.serialize();
		}
	}
}
