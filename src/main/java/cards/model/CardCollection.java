/*
 * Keeps the list of stack records and reads and writes them as one packed list. load parses each
 * record and merges it by uuid, replacing a record that has the same uuid in place and appending
 * the rest; serialize writes the list back in order. Lookups by uuid return the first match, and
 * removeMatching drops records named in a list of expiring id entries.
 */
package cards.model;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.config.RuleSetStore;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import app.trip.TripList;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class CardCollection {

    public ArrayList<CardRecord> stacks;

    /**
     * One stack record: uuid and parent, name, mode, tag names with an order code per tag at the
     * same index, costs and bonuses tables, limits and an action list.
     */
    public static class CardRecord {
        public ActionList state;
        public ArrayList<UUID> links;
        public FlagTable history;
        public RuleSetStore costs;
        public RuleSetStore bonuses;
        public TripList limits;
        public ArrayList<String> tags;
        public ArrayList<Integer> values;
        public UUID parentUuid;
        public String name;
        public int mode;
        public TimedToken stats;
        public UUID uuid;

        public CardRecord() {
            this.uuid = null;
            this.mode = 0;
            this.parentUuid = null;
            this.name = "";
            this.stats = new TimedToken();
            this.links = new ArrayList();
            this.history = new FlagTable();
            this.tags = new ArrayList();
            this.values = new ArrayList();
            this.costs = new RuleSetStore();
            this.bonuses = new RuleSetStore();
            this.state = new ActionList();
            this.limits = new TripList();
        }

        /**
         * Empty text leaves the defaults; each field comes from its own key, and serialize must
         * write it under the same key.
         */
        private void parse(String data) {
            if (!data.isEmpty()) {
                TumlGson gson = new TumlGson();
                gson.parse(data);
                this.name = gson.take("02");
                this.mode = gson.getInt("03");
                this.uuid = gson.getGuid("01");
                this.parentUuid = gson.getGuid("11");
                this.stats.parse(gson.take("DD"));
                this.links = gson.getGuidList("90");
                this.history.load(gson.take("27"));
                this.tags = gson.getStringList("4F");
                this.values = gson.getIntList("53");
                this.costs.load(gson.take("3J"));
                this.bonuses.load(gson.take("1E"));
                this.state.loadFrom(gson.take("59"));
                this.limits.load(gson.take("5C"));
            }
        }

        /**
         * Writes every field under the key parse reads it from.
         */
        private String serialize() {
            TumlGson gson = new TumlGson();
            gson.addEntry("02", this.name);
            gson.addInt("03", this.mode);
            gson.addUuid("01", this.uuid);
            gson.addUuid("11", this.parentUuid);
            gson.addEntry("DD", this.stats.toToken());
            gson.addUuidList("90", this.links);
            gson.addEntry("27", this.history.serialize());
            gson.addStringList("4F", this.tags);
            gson.addIntList("53", this.values);
            gson.addEntry("3J", this.costs.serialize());
            gson.addEntry("1E", this.bonuses.serialize());
            gson.addEntry("59", this.state.serialize());
            gson.addEntry("5C", this.limits.serialize());
            return gson.serialize();
        }
    }

    public CardCollection() {
        this.stacks = new ArrayList();
    }

    /**
     * Returns the limits of the first record with this id, or null. Records without a uuid
     * never match.
     */
    public TripList getConfig(UUID stackId) {
        if (stackId != null) {
            for (CardRecord stack : this.stacks) {
                if (stackId.equals(stack.uuid)) {
                    return stack.limits;
                }
            }
        }
        return null;
    }

    public ActionList getState(UUID stackId) {
        int index = indexOf(stackId);
        if (index != -1) {
            return this.stacks.get(index).state;
        }
        return null;
    }

    /**
     * A null id never matches, and neither does a record whose uuid is null.
     */
    public int indexOf(UUID stackId) {
        if (stackId != null) {
            for (int i = 0; i < this.stacks.size(); i++) {
                if (stackId.equals(this.stacks.get(i).uuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * replaceExisting clears the list first; otherwise the loaded records are merged and their
     * stats start time is set to now. A record with a null uuid never matches indexOf, so it is
     * always appended.
     */
    public void load(String data, boolean replaceExisting) {
        if (replaceExisting) {
            this.stacks.clear();
        }
        if (!data.isEmpty()) {
            TumlGson collection = new TumlGson();
            collection.parse(data);
            for (int i = 0; i < collection.values.size(); i++) {
                CardRecord record = new CardRecord();
                record.parse(collection.values.get(i));
                if (!replaceExisting) {
                    record.stats.startTime = AppUtils.nowMillis();
                }
                int index = indexOf(record.uuid);
                if (index == -1) {
                    this.stacks.add(record);
                } else {
                    this.stacks.set(index, record);
                }
            }
        }
    }

    public String serialize() {
        TumlGson result = new TumlGson();
        for (CardRecord stack : this.stacks) {
            result.addValue(stack.serialize());
        }
        return result.serialize();
    }

    /**
     * Each value is parsed as an expiring id entry; entries without an id are skipped, and each
     * entry removes only the first record with that uuid.
     */
    public void removeMatching(String stacks, ChangeFlags changeFlags,
            Context2 context, boolean updateTimestamps, long now, Callback onComplete) {
        TumlGson list = new TumlGson();
        list.parse(stacks);
        for (int i = 0; i < list.values.size(); i++) {
            ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
            entry.parse(list.values.get( i));
            UUID stackId = entry.id;
            if (stackId == null) {
                continue;
            }
            int index = indexOf(stackId);
            if (index != -1) {
                // With timestamps on, the entry is stamped with now and added to changeFlags
                // before the record is removed, so changeFlags must not be null here.
                if (updateTimestamps) {
                    entry.time = now;
                    UUID tagId = this.stacks.get(index).stats.uuid;
                    changeFlags.vectorFlag.add(entry);
                    this.stacks.remove(index);
                } else {
                    this.stacks.remove(index);
                }
            }
        }
    }

    /**
     * With timestamps off, the null changeFlags is never touched.
     */
    public void removeAll(String stacks) {
        removeMatching(stacks, null, null, false, 0L, null);
    }
}
