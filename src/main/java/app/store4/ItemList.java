/*
 * Keeps an in-memory list of ItemEntry records keyed by UUID and converts it to and from Tuml text
 * through TumlGson, where each top-level value is one serialized entry. loadItems, parseItems and
 * parseItemsInto merge parsed entries by id: an existing entry is replaced in its slot, a new one
 * is appended, and one without an id is dropped. removeParsedItems and removeItemsFrom delete the
 * entries whose ids appear in a parsed list. Several of these paths stamp timing.startTime and
 * copy a time into the shared Context2.value23. ItemEntry stores its scalar fields and each nested
 * helper object under its own two-character key.
 */
package app.store4;

import app.actions.ActionList;
import app.actions.ContactList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.desk.DirtyTracker;
import app.formula.ActionBundle;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class ItemList {
    // items
    public ArrayList<ItemEntry> items = new ArrayList<>();

    /**
     * Scans in list order and stops at the first item whose status reports removing cid. Only
     * then, and only when rec is true, are its start time and ctx.value23 set to now. With no
     * match, nothing changes and ctx is never read.
     */
    public void updateTimestamp(UUID cid, boolean rec, long now, Context2 ctx) {
        // find the first item whose status matches the token
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).status.removeById(cid)) {
                if (rec) {
                    // update timestamp
                    items.get(i).timing.startTime = now;
                    ctx.value23 = items.get(i).timing.startTime;
                }
                break;
            }
        }
    }

    public ItemEntry findItem(UUID uuid) {
        int foundIndex = indexOfItem(uuid);
        // Returns null when uuid is null or not present, so callers must check the result.
        return (foundIndex == -1) ? null : items.get(foundIndex);
    }
    public int indexOfItem(UUID uuid) {
        if (uuid != null) {
            for (int i = 0; i < items.size(); i++) {
                // Calling equals on the argument rather than the item lets items with a null id be
                // skipped without failing.
                if (uuid.equals(items.get(i).id)) { return i; }
            }
        }
        return -1;
    }

    public void loadItems(String content, boolean reset) {
        // parse content to TumlValues
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(content);
        // clear if reset
        if (tumlGson.values.size() > 0 && reset) { items.clear(); }
        // read all items
        for (String val: tumlGson.values) {
            ItemEntry ent = new ItemEntry();
            ent.parse(val);
            // When merging without reset, every incoming entry gets the current time as its start
            // time, replacing the parsed one.
            if (!reset) { ent.timing.startTime = AppUtils.nowMillis(); }
            if (ent.id != null) {
                int index = indexOfItem(ent.id);
                if (index == -1) {
                    items.add(ent);
                }
                else {
                    // Replacing in place keeps the entry's position, so list order is the order of
                    // first arrival.
                    items.set(index, ent);
                }
            }
        }
    }
    /**
     * Returns how many parsed entries had an id. For example, three values with one lacking an id
     * give 2. Nothing is cleared first. ctx is dereferenced only when update is true and some
     * entry has an id, so callers passing update false may pass null context and token.
     */
    public int parseItems(String content, boolean update, long now, Context2 ctx, UUID cid, Callback task) {
        // if found content,
        int count = 0;
        if (!content.isEmpty()) {
            // parse to tuml
            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(content);

            // read all items
            for (int i = 0; i < tumlGson.values.size(); i++) {
                ItemEntry ent = new ItemEntry();
                ent.parse(tumlGson.values.get(i));
                if (ent.id != null) {
                    // replace or add new
                    int index = indexOfItem(ent.id);
                    if (index == -1) {
                        items.add(ent);
                    }
                    else {
                        items.set(index, ent);
                    }

                    if (update) {
                        String refs = tumlGson.values.get(i);
                        ent.timing.uuid = cid;
                        // With update, every merged entry gets cid as its timing token and now as
                        // its start time, and ctx.value23 ends at now.
                        ent.timing.startTime = now;
                        ctx.value23 = now;
                    }

                    count++;
                }
            }
        }

        return count;
    }
    public void parseItemsInto(String content, DirtyTracker group) {
        // parse items from content
        group.setCount(parseItems(content, false, 0L, null, null, null));
    }
    public String serialize() {
        // add all items to tuml
        TumlGson tumlGson = new TumlGson();
        // One value per item in list order; loadItems reads this form back.
        for (ItemEntry ent: items) {
            tumlGson.addValue(ent.serialize());
        }

        // return serialized content
        return tumlGson.serialize();
    }
    /**
     * Ids not in the list are ignored. outFlags and ctx are read only with updateTimers.
     */
    public void removeParsedItems(String content, ChangeFlags outFlags, Context2 ctx, boolean updateTimers, long ts, Callback task) {
        // parse the list
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(content);

        // remove all
        for (int i = 0; i < tumlGson.values.size(); i++) {
            ExpiringIdList.Entry ent = new ExpiringIdList.Entry();
            // Each value is read only for its id. The index is looked up again for every value, so
            // removals that shift later items cannot skip one, and a repeated id finds -1 the
            // second time.
            ent.parse(tumlGson.values.get(i));
            if (ent.id != null) {
                // remove it
                int index = indexOfItem(ent.id);
                if (index != -1) {
                    if (updateTimers) {
                        // With updateTimers, the parsed entry is stamped with ts and handed to
                        // outFlags before the item is removed, and ctx.value23 ends at ts.
                        ent.time = ts;
                        UUID tok = items.get(index).timing.uuid;
                        outFlags.fileFlag.add(ent);
                        ctx.value23 = ts;
                        items.remove(index);
                    }
                    else {
                        items.remove(index);
                    }
                }
            }
        }
    }
    public void removeItemsFrom(String content) {
        // Passes updateTimers false, so the null flags and context are never read and matching
        // items are simply removed.
        removeParsedItems(content, null, null, false, 0L, null);
    }

    // internal objects
    public static class ItemEntry {
        /**
         * A null id makes the list merge methods drop this entry.
         */
        public UUID id = null;
        public String name = "";
        public UUID parentId = null;
        public int rank = 0;
        /**
         * Set only by parse; readable through isActive.
         */
        private boolean active = false;

        public ArrayList<String> tags = new ArrayList<>();

        // serializable settings objects
        public FlagTable data = new FlagTable();        // data util
        public LabelList info = new LabelList();          // info util
        public ActionList status = new ActionList();            // status util
        public TimedToken timing = new TimedToken();            // timing util
        public ActionBundle meta = new ActionBundle();            // meta util
        public String notes = "";        // notes util

        public boolean isActive() { return active; }
        /**
         * Builds one contact per distinct label address, in first-seen order. A new contact's peer
         * is the status entry whose marker equals the contact's 1-based position: the first new
         * address gets marker 1, the second gets 2. A repeated address reuses the existing contact
         * and does not change its peer.
         */
        public ContactList buildIndex() {
            ContactList idx = new ContactList();
            for (LabelList.LabelItem item: info.labels) {
                // add one contact per distinct label address
                ContactList.Contact phon = idx.findByName(item.address);
                if (phon == null) {
                    phon = new ContactList.Contact(item.address);
                    phon.peer = status.findByMarker(idx.contacts.size() + 1);
                    idx.contacts.add(phon);
                }
            }
            return idx;
        }

        public void parse(String content) {
            // Empty content leaves every field at its current value. Each key read here must match
            // the key serialize writes for the same field.
            if (!content.isEmpty()) {
                // parse value to TumlGson
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(content);

                // parse all values
                id = tumlGson.getGuid("01");
                name = tumlGson.take("02");
                parentId = tumlGson.getGuid("11");
                active = tumlGson.getBool("1Z");
                rank = tumlGson.getInt("03");
                tags = tumlGson.getStringList("12");
                notes = tumlGson.take("F6");

                // parse all serialized utils
                data.load(tumlGson.take("1E"));
                info.load(tumlGson.take("BF"));

                meta.parse(tumlGson.take("3Y"));

                // parse all statuses
                status.loadFrom(tumlGson.take("59"));

                // parse all times
                timing.parse(tumlGson.take("DD"));
            }
        }
        public String serialize() {
            // add all fields to TumlGson
            TumlGson tumlGson = new TumlGson();
            // Keys mirror parse, so timing.toToken under "DD" is read back by timing.parse, and
            // status under "59" by status.loadFrom.
            tumlGson.addUuid("01", id);
            tumlGson.addEntry("02", name);
            tumlGson.addUuid("11", parentId);
            tumlGson.addBool("1Z", active);
            tumlGson.addInt("03", rank);
            tumlGson.addStringList("12", tags);
            tumlGson.addEntry("F6", notes);
            tumlGson.addEntry("BF", info.serialize());
            tumlGson.addEntry("1E", data.serialize());
            tumlGson.addEntry("3Y", meta.serialize());
            tumlGson.addEntry("59", status.serialize());
            tumlGson.addEntry("DD", timing.toToken());

            // serialize and return content
            return tumlGson.serialize();
        }
    }
}
