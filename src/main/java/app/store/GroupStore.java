/*
 * Holds group records, each with an ActionList and a TimedToken, and converts the list to and from
 * TumlGson text. loadItems restores a list, importItems merges incoming records and counts them,
 * and deleteItems removes the listed ids. Propagating calls copy txStamp into Context2.groupTime.
 * updateTime and getState give other code access to each group's ActionList, and GroupMember is a
 * separate record with its own field keys.
 */
package app.store;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.store2.Account;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class GroupStore
{

	public ArrayList<GroupItem> items = new ArrayList<>();
	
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
	
	public GroupStore()
	{
	}
	
	/**
	 * Stops at the first item whose ActionList returns true from removeById, so later items are
	 * never checked. Only when matchAll is true is that item's start time set and copied to
	 * context.groupTime, so context may be null when matchAll is false.
	 */
	public void updateTime(UUID uuid, boolean matchAll, long timestamp, Context2 context)
	{
		for(int i = 0; i < items.size(); i++)
		{
			if(items.get(i).actions.removeById(uuid))
			{
				if(matchAll)
				{
					items.get(i).timestamp.startTime = timestamp;
					context.groupTime = items.get(i).timestamp.startTime;
				}
				
				return;
			}
		}
	}
	
	/**
	 * Returns the stored ActionList itself, so changes made through it alter the group. Returns
	 * null when the id is unknown.
	 */
	public ActionList getState(UUID id)
	{
		int idx = indexOfUuid(id);
		if(idx != -1)
			return items.get(idx).actions;
		else
			return null;
	}
	
	public void loadItems(String value, boolean internal)
	{
		if(internal)
			items.clear();
		
		if(value.isEmpty())
			return;
		
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(String entry : gson.values)
		{
			GroupItem item = new GroupItem();
			item.parseFields(entry);
			
			if(!internal)
				item.timestamp.startTime = AppUtils.nowMillis();
			
			int idx = indexOfUuid(item.id);
			if(idx == -1)
				items.add(item);
			else
				items.set(idx, item);
		}
	}
	
	/**
	 * Records without an id are skipped and not counted; the rest are upserted and counted, so
	 * three records with one missing id return 2. The propagate stamp comes after the upsert, but
	 * it is applied to the same object now held in the list, so the stored item gets deviceId and
	 * txStamp. Without propagate, the item keeps the timestamp it was parsed with.
	 */
	public int importItems(String value, boolean propagate, long txStamp, Context2 context, UUID deviceId, Callback callback, Account account)
	{
		int tally = 0;
		
		if(value.isEmpty())
			return tally;
		
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(int i = 0; i < gson.values.size(); i++)
		{
			GroupItem item = new GroupItem();
			item.parseFields(gson.values.get(i));
			if(item.id == null)
				continue;
			
			int idx = indexOfUuid(item.id);
			if(idx == -1)
				items.add(item);
			else
				items.set(idx, item);
			
			if(propagate)
			{
				String fields = gson.values.get(i);
				item.timestamp.uuid = deviceId;
				item.timestamp.startTime = txStamp;
				context.groupTime = txStamp;
			}
			
			tally++;
		}
		
		return tally;
	}
	
	/**
	 * Passes propagate false, so the null context is never used. Only the count reaches tracker.
	 */
	public void reportImportCount(String value, DirtyTracker tracker)
	{
		int tally = importItems(value, false, 0L, null, null, null, null);
		tracker.reportGroups(tally);
	}
	
	public String serializeItems()
	{
		TumlGson gson = new TumlGson();
		
		for(int i = 0; i < items.size(); i++)
			gson.addValue(items.get(i).toRecord());
		
		return gson.serialize();
	}
	
	/**
	 * With propagate true, flags and context must be non-null. Each removed entry is stamped with
	 * txStamp and added to resourceFlag.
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
				flags.resourceFlag.add(entry);
				context.groupTime = txStamp;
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
	
	public static class GroupItem
	{
		public UUID id = null;
		public String name = "";
		public ArrayList<String> memberNames = new ArrayList<>();
		public ActionList actions = new ActionList();
		public TimedToken timestamp = new TimedToken();
		
		public GroupItem()
		{
		}
		
		public void parseFields(String value)
		{
			TumlGson gson = new TumlGson();
			gson.parse(value);
			
			id = gson.getGuid("01");
			name = gson.take("02");
			memberNames = gson.getStringList("B0");
			actions.loadFrom(gson.take("59"));
			timestamp.parse(gson.take("DD"));
		}
		
		public String toRecord()
		{
			TumlGson gson = new TumlGson();
			gson.addUuid("01", id);
			gson.addEntry("02", name);
			gson.addStringList("B0", memberNames);
			gson.addEntry("59", actions.serialize());
			gson.addEntry("DD", timestamp.toToken());
			
			return gson.serialize();
		}
	}
	
	public static class GroupMember
	{
		public UUID id = null;
		public ArrayList<String> names = new ArrayList<>();
		
		public GroupMember()
		{
		}
		
		public void parseFields(String value)
		{
			TumlGson gson = new TumlGson();
			gson.parse(value);
			
			id = gson.getGuid("01");
			names = gson.getStringList("02");
		}
		
		public String toRecord()
		{
			TumlGson gson = new TumlGson();
			gson.addUuid("01", id);
			gson.addStringList("02", names);
						
			return gson.serialize();
		}
	}
}
