package app.store;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Dictionaries (SyncSession.dictionaryStore, key 5D, type code 14) keyed by uuid, kept like ItemList's. */
public class DictionaryStore {
    //  uuid (01), actions (59), counter (DD); other fields are kept as they came
    public static class Dictionary {
        public UUID uuid = null;
        public ActionList actions = new ActionList();
        public TimedToken timeStamp = new TimedToken();
        /**
         * The record's other fields, untouched, so that a save writes them back.
         */
        public String fields = "";

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.parse(fields);
            gson.addUuid("01", uuid);
            gson.addEntry("59", actions.serialize());
            gson.addEntry("DD", timeStamp.toToken());
            return gson.serialize();
        }

        /**
         * Empty input returns early and leaves all fields unchanged.
         */
        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            uuid = gson.getGuid("01");
            actions.loadFrom(gson.take("59"));
            timeStamp.parse(gson.take("DD"));
            fields = gson.serialize();
        }
    }

    public ArrayList<Dictionary> entries = new ArrayList<Dictionary>();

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

    /**
     * Only the first dictionary whose actions held the step is changed. context is dereferenced
     * only when isActive is true.
     */
    public void updateTime(UUID id, boolean isActive, long time, Context2 context) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).actions.removeById(id)) {
                if (isActive) {
                    entries.get(idx).timeStamp.startTime = time;
                    stamp(context, time);
                }
                break;
            }
        }
    }

    /** Sets the kind's time in Context2; the stores that keep their records like this one set their own. */
    protected void stamp(Context2 context, long time) {
        context.valueD5 = time;
    }

    /**
     * Merges into the current list and returns the number added or replaced. Values without a
     * uuid are skipped and not counted.
     */
    private int importEntries(String input) {
        int count = 0;
        if (input.isEmpty()) {
            return 0;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            Dictionary item = new Dictionary();
            item.parse(gson.values.get(idx));
            if (item.uuid == null) {
                continue;
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }
            count++;
        }

        return count;
    }

    public void importWithCallback(String input, DirtyTracker flags) {
        flags.setDictionaryCount(importEntries(input));
    }

    /**
     * When reset is true, the list is replaced and stored timestamps are kept. When false,
     * dictionaries are merged and stamped with the current time.
     */
    public void load(String input, boolean reset) {
        if (reset) {
            entries.clear();
        }

        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            Dictionary item = new Dictionary();
            item.parse(gson.values.get(idx));
            if (!reset) {
                item.timeStamp.startTime = AppUtils.nowMillis();
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < entries.size(); idx++) {
            gson.addValue(entries.get(idx).serialize());
        }
        return gson.serialize();
    }

    /**
     * Each value is parsed as an ExpiringIdList.Entry; values without an id and unknown ids are
     * skipped.
     */
    public void removeEntries(String input) {
        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
            entry.parse(gson.values.get(idx));
            if (entry.id == null) {
                continue;
            }

            int index = indexOfUuid(entry.id);
            if (index != -1) {
                entries.remove(index);
            }
        }
    }
}
