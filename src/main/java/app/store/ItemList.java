/*
 * Keeps item records in memory, keyed by UUID, and converts the list to and from TumlGson text
 * with one nested value per record. Every read merges by UUID: a record whose UUID is already
 * stored replaces it at the same position, and any other record is appended. When asked,
 * importEntries and removeEntries stamp a request id and nonce into the record timestamps and into
 * Context2, and removeEntries also reports removed ids to ChangeFlags.menuFlag.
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

public class ItemList {
    //  uuid (01), name (02), quantity (03), flags (1E), value (59), counter (DD)
    public static class ItemEntry {
        public UUID uuid = null;
        public String name = "";
        public int count = 0;
        public FlagTable sessionRef = new FlagTable();
        public ActionList valueField = new ActionList();
        public TimedToken timeStamp = new TimedToken();

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addUuid("01", uuid);
            gson.addEntry("02", name);
            gson.addInt("03", count);
            gson.addEntry("1E", sessionRef.serialize());
            gson.addEntry("59", valueField.serialize());
            gson.addEntry("DD", timeStamp.toToken());
            return gson.serialize();
        }

        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            // Fields are overwritten in place, and the nested sessionRef, valueField and timeStamp
            // objects are reloaded from their own text rather than replaced.
            uuid = gson.getGuid("01");
            name = gson.take("02");
            count = gson.getInt("03");
            String flagsText = gson.take("1E");
            sessionRef.load(flagsText);
            String actionText = gson.take("59");
            valueField.loadFrom(actionText);
            String tokenText = gson.take("DD");
            timeStamp.parse(tokenText);
        }
    }

    public ArrayList<ItemEntry> entries = new ArrayList<ItemEntry>();

    /**
     * Returns the first position whose uuid equals id, or -1. A null id gives -1, and a stored
     * entry with a null uuid never matches because equals is called on id.
     */
    public int indexOfUuid(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (id.equals(entries.get(idx).uuid)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    public ItemEntry findEntry(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (id.equals(entries.get(idx).uuid)) {
                    return entries.get(idx);
                }
            }
        }
        return null;
    }

    /**
     * Calls removeById on each entry in order until one returns true, then stops, so at most one
     * entry changes. Only with isActive set does that entry's start time become offset and pass to
     * stamp, so flags may be null when isActive is false.
     */
    public void updateFlag(UUID id, boolean isActive, long offset, Context2 flags) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).valueField.removeById(id)) {
                if (isActive) {
                    entries.get(idx).timeStamp.startTime = offset;
                    stamp(flags, entries.get(idx).timeStamp.startTime);
                }
                break;
            }
        }
    }

    /**
     * Sets the start time of this kind of entry in flags; the stores that keep their records as
     * this list does set their own.
     */
    protected void stamp(Context2 flags, long startTime) {
        flags.itemStartTime = startTime;
    }

    /**
     * Returns how many values were accepted, counting replacements as well as additions. Example:
     * three values, where one has no uuid and one matches a stored entry, return 2 and grow the
     * list by one. flags must be non-null when markCallback is set, and it ends up holding the
     * nonce.
     */
    public int importEntries(String input, boolean markCallback, long nonce, Context2 flags, UUID requestId, Callback callback) {
        int count = 0;
        if (input.isEmpty()) {
            return 0;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            ItemEntry item = new ItemEntry();
            String raw = gson.values.get(idx);
            item.parse(raw);
            if (item.uuid == null) {
                continue;
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }

            // The item is already in the list, so this stamping changes the stored record.
            if (markCallback) {
                item.timeStamp.uuid = requestId;
                item.timeStamp.startTime = nonce;
                flags.itemStartTime = nonce;
            }

            count++;
        }

        return count;
    }

    /**
     * Merges without stamping, so the null Context2, id and callback are never used.
     */
    public void importWithCallback(String input, DirtyTracker flags) {
        int count = importEntries(input, false, 0L, null, null, null);
        flags.setItemCount(count);
    }

    /**
     * With markCallback true the list is cleared first, even for empty input, and parsed start
     * times are kept. With false the records merge into the current list and each start time is
     * set to now.
     */
    public void loadEntries(String input, boolean markCallback) {
        if (markCallback) {
            entries.clear();
        }

        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            ItemEntry item = new ItemEntry();
            String raw = gson.values.get(idx);
            item.parse(raw);
            if (!markCallback) {
                item.timeStamp.startTime = AppUtils.nowMillis();
            }

            // A record without a uuid gets -1 here and is appended, so such records are never
            // merged.
            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }
        }
    }

    public String save() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < entries.size(); idx++) {
            ItemEntry item = entries.get(idx);
            gson.addValue(item.serialize());
        }
        return gson.serialize();
    }

    public void removeFromString(String input) {
        removeEntries(input, null, null, false, 0L, null);
    }

    /**
     * flags and context are used only when markCallback is true, which lets removeFromString pass
     * null. Values with no id, or with an id not in the list, are skipped.
     */
    public void removeEntries(String input, ChangeFlags flags, Context2 context, boolean markCallback, long nonce, Callback callback) {
        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
            String raw = gson.values.get(idx);
            entry.parse(raw);
            if (entry.id == null) {
                continue;
            }

            int index = indexOfUuid(entry.id);
            if (index == -1) {
                continue;
            }

            if (markCallback) {
                entry.time = nonce;
                UUID timeStampId = entries.get(index).timeStamp.uuid;
                flags.menuFlag.add(entry);
                context.itemStartTime = nonce;
            }
            entries.remove(index);
        }
    }
}
