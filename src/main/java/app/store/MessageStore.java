/*
 * Holds message records and converts the list to and from TumlGson text, finding items by id
 * through a private indexOfUuid. loadItems restores a list, importItems merges and counts incoming
 * records, and deleteItems removes the listed ids. Propagating calls write txStamp to
 * Context2.messageTime. updateTime, getState and hasFlag read or change each message's ActionList,
 * and each message's timestamp is kept in the field token.
 */
package app.store;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class MessageStore
{

	public ArrayList<MessageItem> items = new ArrayList<>();
	
	private int indexOfUuid(UUID id)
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
	
	public MessageStore()
	{
	}
	
	/**
	 * Acts only on the first item whose ActionList returns true from removeById. With matchAll,
	 * that item's token start time becomes timestamp and is copied to context.messageTime.
	 */
	public void updateTime(UUID uuid, boolean matchAll, long timestamp, Context2 context)
	{
		for(int i = 0; i < items.size(); i++)
		{
			if(items.get(i).actions.removeById(uuid))
			{
				if(matchAll)
				{
					items.get(i).token.startTime = timestamp;
					context.messageTime = items.get(i).token.startTime;
				}
				
				return;
			}
		}
	}
	
	/**
	 * Returns the stored item itself, not a copy, so edits show up in the store. Returns null for
	 * an unknown or null id.
	 */
	public MessageItem getItem(UUID id)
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
	 * Returns true as soon as any item's ActionList reports containsStep for the given flag and
	 * mask. An empty store returns false.
	 */
	public boolean hasFlag(UUID flag, int bitMask)
	{
		for(MessageItem item : items)
		{
			if(item.actions.containsStep(flag, bitMask))
				return true;
		}
		
		return false;
	}
	
	/**
	 * With internal true the list is cleared before the empty check, so "" empties the store;
	 * otherwise each loaded item's start time is reset to now. Items with a null id are appended
	 * on every load.
	 */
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
			MessageItem item = new MessageItem();
			item.parseFields(entry);
			
			if(!internal)
				item.token.startTime = AppUtils.nowMillis();
			
			int idx = indexOfUuid(item.id);
			if(idx == -1)
				items.add(item);
			else
				items.set(idx, item);
		}
	}
	
	/**
	 * Records with a null id are skipped and not counted. When propagate is true, the upserted
	 * object itself receives deviceId and txStamp, because the list holds the same reference, and
	 * context.messageTime is set to txStamp.
	 */
	public int importItems(String value, boolean propagate, long txStamp, Context2 context, UUID deviceId, Callback callback)
	{
		int tally = 0;
		
		if(value.isEmpty())
			return tally;
		
		TumlGson gson = new TumlGson();
		gson.parse(value);
		
		for(int i = 0; i < gson.values.size(); i++)
		{
			MessageItem item = new MessageItem();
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
				item.token.uuid = deviceId;
				item.token.startTime = txStamp;
				context.messageTime = txStamp;
			}
			
			tally++;
		}
		
		return tally;
	}
	
	public void reportImportCount(String value, DirtyTracker tracker)
	{
		// Passing propagate false keeps the null context from being used. Only the returned count
		// reaches tracker.
		int tally = importItems(value, false, 0L, null, null, null);
		tracker.reportMessages(tally);
	}
	
	public String serializeItems()
	{
		TumlGson gson = new TumlGson();
		
		for(int i = 0; i < items.size(); i++)
			gson.addValue(items.get(i).toRecord());
		
		return gson.serialize();
	}
	
	/**
	 * With propagate true, flags and context must be non-null. Each removal is recorded in
	 * settingFlag and sets messageTime.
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
				UUID packing = items.get(idx).token.uuid;
				flags.settingFlag.add(entry);
				context.messageTime = txStamp;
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
	
	public static class MessageItem
	{
		public UUID id = null;
		public String text = "";
		public int priority = 0;
		public int rank = 0;
		public UUID refId = null;
		public ActionList actions = new ActionList();
		public FlagTable flags = new FlagTable();
		public TimedToken token = new TimedToken();
		
		public MessageItem()
		{
		}
		
		/**
		 * Empty input leaves every default in place, including a null id.
		 */
		public void parseFields(String value)
		{
			if(value.isEmpty())
				return;
			
			TumlGson gson = new TumlGson();
			gson.parse(value);
			
			id = gson.getGuid("01");
			text = gson.take("02");
			priority = gson.getInt("03");
			rank = gson.getInt("0R");
			actions.loadFrom(gson.take("59"));
			flags.load(gson.take("1E"));
			token.parse(gson.take("DD"));
			refId = gson.getGuid("A7");
		}
		
		public String toRecord()
		{
			TumlGson gson = new TumlGson();
			gson.addUuid("01", id);
			gson.addEntry("02", text);
			gson.addInt("03", priority);
			gson.addInt("0R", rank);
			gson.addEntry("59", actions.serialize());
			gson.addEntry("1E", flags.serialize());
			gson.addEntry("DD", token.toToken());
			gson.addUuid("A7", refId);
			
			return gson.serialize();
		}
	}
}
