/*
 * Holds contact records keyed by UUID and moves them between the list and TumlGson text. loadItems
 * upserts parsed ContactItem records by id, serializeItems writes them back, and deleteItems
 * removes the listed ids. When propagate is true, deleteItems also reports each removal through
 * ChangeFlags and the Context2 field value0Z.
 */
package app.store;

import app.alvodor.TimedToken;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class ContactStore
{

	public ArrayList<ContactItem> items = new ArrayList<>();
	
	public ContactStore()
	{
	}
	
	public int indexOfUuid(UUID id)
	{
		if(id != null)
		{
			for(int k = 0; k < items.size(); k++)
			{
				if(id.equals(items.get(k).id))
					return k;
			}
		}
		return -1;
	}
	
	/**
	 * With internal true the list is cleared before the empty check, so internal with "" leaves
	 * the store empty. value must be non-null. Without internal, each item's start time becomes
	 * now.
	 */
	public void loadItems(String value, boolean internal)
	{
		if(internal)
			items.clear();
		
		if(value.isEmpty())
			return;
		
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(int i = 0; i < gson.values.size(); i++)
		{
			ContactItem item = new ContactItem();
			item.parseFields(gson.values.get(i));
			
			if(!internal)
				item.timestamp.startTime = AppUtils.nowMillis();
			
			int idx = indexOfUuid(item.id);
			if(idx == -1)
				items.add(item);
			else
				items.set(idx, item);
		}
	}
	
	public String serializeItems()
	{
		TumlGson gson = new TumlGson();
		
		for(int i = 0; i < items.size(); i++)
			gson.addValue(items.get(i).toRecord());
		
		return gson.serialize();
	}
	
	/**
	 * When propagate is true, both flags and context must be non-null. Each removal adds the
	 * entry, stamped with txStamp, to pictureFlag and writes txStamp to value0Z.
	 */
	public void deleteItems(String value, ChangeFlags flags, Context2 context, boolean propagate, long txStamp, Callback callback)
	{
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(int i = 0; i < gson.values.size(); i++)
		{
			ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
			entry.parse(gson.values.get(i));
			if(entry.id == null)
				continue;
			
			int idx = indexOfUuid(entry.id);
			if(idx == -1)
				continue;
			
			if(propagate)
			{
				entry.time = txStamp;
				UUID packing = items.get(idx).timestamp.uuid;
				flags.pictureFlag.add(entry);
				context.value0Z = txStamp;
				items.remove(idx);
			}
			else
			{
				items.remove(idx);
			}
		}
	}
	
	public void deleteItems(String value)
	{
		deleteItems(value, null, null, false, 0L, null);
	}
	
	public static class ContactItem
	{
		public UUID id = null;
		public UUID ownerId = null;
		public UUID groupId = null;
		public String name = "";
		public UUID refId = null;
		public TimedToken timestamp = new TimedToken();
		
		public ContactItem()
		{
		}
		
		/**
		 * An empty string returns before any parsing and leaves every default in place. The item
		 * then keeps a null id, so loadItems appends it rather than replacing an existing item.
		 */
		public void parseFields(String value)
		{
			if(value.isEmpty())
				return;
			
			TumlGson gson = new TumlGson();
			gson.parse(value);
			
			id = gson.getGuid("01");
			ownerId = gson.getGuid("61");
			groupId = gson.getGuid("62");
			name = gson.take("02");
			timestamp.parse(gson.take("DD"));
			refId = gson.getGuid("A7");
		}
		
		/**
		 * Writes the same keys that parseFields reads, though in a different order.
		 */
		public String toRecord()
		{
			TumlGson gson = new TumlGson();
			gson.addUuid("01", id);
			gson.addUuid("61", ownerId);
			gson.addUuid("62", groupId);
			gson.addEntry("02", name);
			gson.addEntry("DD", timestamp.toToken());
			gson.addUuid("A7", refId);
			
			return gson.serialize();
		}
	}
}
