/*
 * Keeps an in-memory list of account records keyed by UUID and converts that list to and from
 * TumlGson text. loadItems parses a list of records, builds each one with AccountItem.parseFields
 * and upserts it by id through indexOfUuid; serializeItems writes each item's toRecord output back
 * into one list. deleteItems reads id entries and removes matching items, and can also record each
 * removal in the shared ChangeFlags. parseFields and toRecord must use the same field keys, or a
 * saved list will not load back.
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

public class AccountStore
{

	public ArrayList<AccountItem> items = new ArrayList<>();
	
	/**
	 * Scans the list and returns the position of the first item whose id equals the argument, or
	 * -1 if none does. A null id always gives -1, so an item without an id can never be matched.
	 */
	public int indexOfUuid(UUID id)
	{
		if(id == null)
			return -1;
		
		for(int k = 0; k < items.size(); k++)
		{
			if(id.equals(items.get(k).id))
				return k;
		}
		
		return -1;
	}
	
	public AccountStore()
	{
	}
	
	/**
	 * The list is cleared only when anything is true and the input holds at least one record, so
	 * empty input keeps the current items. With anything false, each loaded item's start time is
	 * reset to now. Items with a null id are always appended, so repeated loads pile them up.
	 */
	public void loadItems(String value, boolean anything)
	{
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		if(gson.values.size() > 0 && anything)
			items.clear();
		
		for(int i = 0; i < gson.values.size(); i++)
		{
			AccountItem item = new AccountItem();
			item.parseFields(gson.values.get(i));
			
			if(!anything)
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
	 * Only ids already in the list are removed, and a repeated id finds nothing the second time.
	 * With propagate true, flags must be non-null: each entry is stamped with txStamp and added to
	 * tagFlag before the item is removed.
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
				flags.tagFlag.add(entry);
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
	
	public static class AccountItem
	{
		public UUID id = null;
		public String name = "";
		public int priority = 0;
		public int rank = 0;
		public int level = 0;
		public int weight = 0;
		public int slot = 0;
		public int order = 0;
		public String label = "";
		public int size = 0;
		public int limit = 0;
		public int offset = 0;
		public boolean active = false;
		public boolean locked = false;
		public TimedToken timestamp = new TimedToken();
		
		public AccountItem()
		{
		}
		
		public void parseFields(String value)
		{
			TumlGson gson = new TumlGson();
			gson.parse(value);
			
			id = gson.getGuid("01");
			name = gson.take("02");
			priority = gson.getInt("03");
			rank = gson.getInt("B1");
			level = gson.getInt("04");
			weight = gson.getInt("05");
			slot = gson.getInt("28");
			order = gson.getInt("29");
			label = gson.take("0F");
			size = gson.getInt("0D");
			limit = gson.getInt("39");
			offset = gson.getInt("3A");
			active = gson.getBool("C6");
			locked = gson.getBool("0W");
			timestamp.parse(gson.take("DD"));
		}
		
		public String toRecord()
		{
			TumlGson gson = new TumlGson();
			gson.addUuid("01", id);
			gson.addEntry("02", name);
			gson.addInt("03", priority);
			gson.addInt("B1", rank);
			gson.addInt("04", level);
			gson.addInt("05", weight);
			gson.addInt("28", slot);
			gson.addInt("29", order);
			gson.addEntry("0F", label);
			gson.addInt("0D", size);
			gson.addInt("39", limit);
			gson.addInt("3A", offset);
			gson.addBool("C6", active);
			gson.addBool("0W", locked);
			gson.addEntry("DD", timestamp.toToken());
			
			return gson.serialize();
		}
	}
}
