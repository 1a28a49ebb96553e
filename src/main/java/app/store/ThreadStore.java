/*
 * Holds thread records keyed by UUID, each with actions, flags, a group list, member ids and
 * stats, and converts them to and from TumlGson text. loadItems replaces the whole list.
 * importItems merges incoming records and passes each imported one, with its previous name, to
 * EmployeeList.assignTask, and deleteItems removes the listed ids. Propagating calls write txStamp
 * into Context2.threadTime, while setName and the name lookups let other code read and rename
 * threads by id.
 */
package app.store;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.store3.MemberGroupList;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import app.sync2.StatsStore;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class ThreadStore
{

	public ArrayList<ThreadItem> items = new ArrayList<>();
	
	public ThreadStore()
	{
	}
	
	/**
	 * Removes only the first match and returns whether anything was removed.
	 */
	public boolean removeItem(UUID id)
	{
		int idx = indexOfUuid(id);
		if(idx != -1)
		{
			items.remove(idx);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Acts on the first item whose ActionList returns true from removeById, then returns. With
	 * matchAll, that item's start time becomes timestamp and is copied to context.threadTime.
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
					context.threadTime = items.get(i).timestamp.startTime;
				}
				
				return;
			}
		}
	}
	
	public ThreadItem getItem(UUID id)
	{
		int idx = indexOfUuid(id);
		if(idx != -1)
			return items.get(idx);
		else
			return null;
	}
	
	public ActionList getState(UUID id)
	{
		int idx = indexOfUuid(id);
		if(idx != -1)
			return items.get(idx).actions;
		else
			return null;
	}
	
	/**
	 * Unknown ids are skipped, so the result can be shorter than ids and its positions need not
	 * line up. For example, ids [a, unknown, b] give [name of a, name of b].
	 */
	public ArrayList<String> getNames(ArrayList<UUID> ids)
	{
		ArrayList<String> results = new ArrayList<>();
		
		for(int i = 0; i < ids.size(); i++)
		{
			ThreadItem item = getItem(ids.get(i));
			if(item != null)
				results.add(item.name);
		}
		
		return results;
	}
	
	/**
	 * Returns "" when the id is unknown or null.
	 */
	public String getName(UUID id)
	{
		int idx = indexOfUuid(id);
		if(idx != -1)
			return items.get(idx).name;
		
		return "";
	}
	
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
	
	/**
	 * Always clears the list first, even for empty input, and stamps every loaded item with the
	 * current time; there is no internal flag here.
	 */
	public void loadItems(String value)
	{
		items.clear();
		
		if(value.isEmpty())
			return;
		
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(String entry : gson.values)
		{
			ThreadItem item = new ThreadItem();
			item.parseFields(entry);
			
			item.timestamp.startTime = AppUtils.nowMillis();
			
			int idx = indexOfUuid(item.id);
			if(idx == -1)
				items.add(item);
			else
				items.set(idx, item);
		}
	}
	
	/**
	 * employeeList must be non-null. assignTask runs for every record that has an id, even when
	 * propagate is false, and receives the name being replaced ("" for a new thread), the new
	 * name, flags, txStamp and context. Records without an id are skipped and not counted.
	 */
	public int importItems(String value, boolean propagate, long txStamp, Context2 context, UUID deviceId, Callback callback, EmployeeList employeeList)
	{
		int tally = 0;
		
		if(value.isEmpty())
			return tally;
		
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(int i = 0; i < gson.values.size(); i++)
		{
			ThreadItem item = new ThreadItem();
			item.parseFields(gson.values.get(i));
			if(item.id == null)
				continue;
			
			String previousName = "";
			int idx = indexOfUuid(item.id);
			if(idx == -1)
			{
				items.add(item);
			}
			else
			{
				// The old name must be read before set replaces the item; otherwise assignTask
				// would only ever see the new name.
				previousName = items.get(idx).name;
				items.set(idx, item);
			}
			
			employeeList.assignTask(item.id, previousName, item.name, item.flags,
					txStamp, context);
			
			// The item is already in the list, so stamping this object updates the stored thread.
			if(propagate)
			{
				String fields = gson.values.get(i);
				item.timestamp.uuid = deviceId;
				item.timestamp.startTime = txStamp;
				context.threadTime = txStamp;
			}
			
			tally++;
		}
		
		return tally;
	}
	
	/**
	 * Passes propagate false and a null context, and that null context still reaches assignTask.
	 * Only the count goes to tracker.
	 */
	public void reportImportCount(String value, DirtyTracker tracker, EmployeeList employeeList)
	{
		int tally = importItems(value, false, 0L, null, null, null, employeeList);
		tracker.reportThreads(tally);
	}
	
	public String serializeItems()
	{
		TumlGson gson = new TumlGson();
		
		for(int i = 0; i < items.size(); i++)
			gson.addValue(items.get(i).toRecord());
		
		return gson.serialize();
	}
	
	/**
	 * An unknown id adds a new item with that name and returns true without setting its timestamp.
	 * An existing item is changed and restamped with now only when the name differs, so renaming a
	 * thread to the name it already has returns false.
	 */
	public boolean setName(UUID id, String value)
	{
		int idx = indexOfUuid(id);
		if(idx == -1)
		{
			ThreadItem item = new ThreadItem();
			item.id = id;
			item.name = value;
			items.add(item);
			return true;
		}
		
		if(!items.get(idx).name.equals(value))
		{
			items.get(idx).name = value;
			items.get(idx).timestamp.startTime = AppUtils.nowMillis();
			return true;
		}
		
		return false;
	}
	
	/**
	 * With propagate true, flags and context must be non-null. Each removal is added to entityFlag
	 * and sets context.threadTime.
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
				flags.entityFlag.add(entry);
				context.threadTime = txStamp;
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
	
	public static class ThreadItem
	{
		public UUID id = null;
		public UUID parentId = null;
		public String name = null;
		public NoteStore contact = new NoteStore();
		public ActionList actions = new ActionList();
		public FlagTable flags = new FlagTable();
		public boolean enabled = true;
		public boolean locked = false;
		public boolean hidden = false;
		public boolean pinned = false;
		public boolean archived = false;
		public boolean deleted = false;
		public boolean muted = false;
		public MemberGroupList groupList = new MemberGroupList();
		public TimedToken timestamp = new TimedToken();
		public ArrayList<UUID> memberIds = new ArrayList<>();
		public StatsStore stats = new StatsStore();
		
		public ThreadItem()
		{
		}
		
		/**
		 * Reads the keys in a different order from the field declarations, but they match toRecord
		 * key for key.
		 */
		public void parseFields(String value)
		{
			TumlGson gson = new TumlGson();
			gson.parse(value);
			
			id = gson.getGuid("01");
			name = gson.take("02");
			parentId = gson.getGuid("11");
			contact.load(gson.take("0Q"));
			actions.loadFrom(gson.take("59"));
			flags.load(gson.take("1E"));
			enabled = gson.getBool("1A");
			locked = gson.getBool("F1");
			hidden = gson.getBool("D8");
			pinned = gson.getBool("4O");
			deleted = gson.getBool("DB");
			archived = gson.getBool("18");
			muted = gson.getBool("0S");
			groupList.load(gson.take("3H"));
			timestamp.parse(gson.take("DD"));
			memberIds = gson.getGuidList("08");
			stats.load(gson.take("16"));
		}
		
		public String toRecord()
		{
			TumlGson gson = new TumlGson();
			gson.addUuid("01", id);
			gson.addEntry("02", name);
			gson.addUuid("11", parentId);
			gson.addEntry("0Q", contact.serialize());
			gson.addEntry("59", actions.serialize());
			gson.addEntry("1E", flags.serialize());
			gson.addBool("1A", enabled);
			gson.addBool("F1", locked);
			gson.addBool("D8", hidden);
			gson.addBool("4O", pinned);
			gson.addBool("DB", deleted);
			gson.addBool("18", archived);
			gson.addBool("0S", muted);
			gson.addEntry("3H", groupList.save());
			gson.addEntry("DD", timestamp.toToken());
			gson.addUuidList("08", memberIds);
			gson.addEntry("16", stats.save());
			
			return gson.serialize();
		}
	}
}
