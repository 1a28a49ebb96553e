/*
 * Keeps an in-memory list of nodes keyed by UUID, with lookups, merge-style imports from
 * serialized strings, removal of listed ids and serialization back to a string. Lookups by id go
 * through indexOf, which remembers the position of the last hit in lastIndex. Both clear and
 * removeAt reset that cache, and the id check on the cached slot keeps a stale position from
 * returning the wrong node. Loads and imports replace an existing node that has the same id in
 * place and append new ones. Several paths also stamp a node's timing and copy that stamp into the
 * shared Context2 value42 field.
 */
package app.store3;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.config.ValueTable;
import app.data.Project;
import app.desk.DirtyTracker;
import app.process.AppController;
import app.process.AppUtils;
import app.data2.GroupList;
import app.store.SettingsStore;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class NodeStore {
    public ArrayList<Node> items = new ArrayList<>();
    /**
     * Cached position of the last indexOf hit, or -1 when none is known; it is trusted only after
     * the id at that position is checked again.
     */
    private int lastIndex = -1;

    // remove every item from the list
    public void clear()
    {
        items.clear();
        lastIndex = -1;
    }

    // find the item whose settings match the id and optionally stamp its time
    public void applyTime(UUID uuid, boolean shouldUpdate, long epochTime, Context2 context)
    {
        // Only the first item whose settings.removeById returns true is touched, because the loop
        // returns right after it. When shouldUpdate is true, context must not be null, since the
        // new start time is copied into context.value42.
        for (int count = 0; count < items.size(); count++) {
            if (items.get(count).settings.removeById(uuid)) {
                if (shouldUpdate) {
                    items.get(count).timing.startTime = epochTime;
                    context.value42 = items.get(count).timing.startTime;
                }
                return;
            }
        }
    }

    // return the item at a given unique id
    public Node get(UUID uuid)
    {
        int index = indexOf(uuid);

        return index != -1 ? items.get(index) : null;
    }

    // collect the ids of all shared items
    public ArrayList<UUID> getActiveIds()
    {
        ArrayList<UUID> result = new ArrayList<UUID>();
        for (Node node : items) {
            if (node.isShared()) {
                result.add(node.id);
            }
        }
        return result;
    }

    // find an item from its owner id and parent owner id
    public Node findByPair(UUID ownerUuid, UUID profileUuid)
    {
        // The arguments cross over: a node matches when its ownerId equals profileUuid and its
        // parentOwnerId equals ownerUuid. A null ownerUuid returns null at once, and a null
        // profileUuid finds nothing because equals(null) is false.
        if (ownerUuid != null) {
            for (Node node : items) {
                if (node.ownerId != null && node.ownerId.equals(profileUuid)) {
                    if (node.parentOwnerId != null && node.parentOwnerId.equals(ownerUuid)) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    // fetch the name assigned to an item
    public String getName(UUID uuid)
    {
        int index = indexOf(uuid);

        // An unknown or null id yields an empty string rather than null, unlike get and getStatus.
        return index != -1 ? items.get(index).name : "";
    }

    // fetch the flags stored on an item
    public FlagTable getStatus(UUID uuid)
    {
        int index = indexOf(uuid);

        return index != -1 ? items.get(index).profile.flags : null;
    }

    // finds the position of an item from its unique id
    public int indexOf(UUID uuid)
    {
        if (uuid != null) {
            // The cached slot is checked for bounds and id first, so repeated lookups of the same
            // node skip the scan. A miss falls back to a linear scan from the start, and that scan
            // updates the cache.
            if (lastIndex != -1 && items.size() > lastIndex &&
                uuid.equals(items.get(lastIndex).id)) {
                return lastIndex;
            }
            for (int count = 0; count < items.size(); count++) {
                if (uuid.equals(items.get(count).id)) {
                    lastIndex = count;
                    return count;
                }
            }
        }
        return -1;
    }

    public void load(String string, boolean clearFirst)
    {
        TumlGson group;
        Node node;
        int index;

        if (clearFirst) clear();
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            for (String value : group.values) {
                node = new Node();
                node.load(value);
                // With clearFirst false the call merges, and each loaded node gets the current
                // time as its start time.
                if (!clearFirst) node.timing.startTime = AppUtils.nowMillis();

                // A node whose id is already present replaces the old one at the same position,
                // and other nodes are appended. A node loaded with a null id cannot be found by
                // indexOf, so it is always appended.
                index = indexOf(node.id);
                if (index == -1)
                    items.add(node);
                else
                    items.set(index, node);
            }
        }
    }

    /**
     * Returns the number of entries that had a non-null id and were stored, or 0 for an empty
     * string; entries without an id are skipped. For example, three entries where one has no id
     * return 2. When uuidOnly is true, each stored node takes senderId and remoteTime as its
     * timing, and context must not be null because remoteTime is copied into context.value42.
     */
    public int importItems(String string, boolean uuidOnly, long remoteTime,
        Context2 context, UUID senderId, Callback action)
    {
        TumlGson group;
        int count;
        int imported;
        Node node;
        int index;
        String value;

        count = 0;
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            imported = 0;

            // store items that are new and replace the items that already exist
            for (; count < group.values.size(); count++) {
                node = new Node();
                node.load(group.values.get(count));

                if (node.id != null) {
                    index = indexOf(node.id);
                    if (index == -1) {
                        items.add(node);
                    } else {
                        items.set(index, node);
                    }

                    if (uuidOnly) {
                        value = group.values.get(count);
                        node.timing.uuid = senderId;
                        node.timing.startTime = remoteTime;
                        context.value42 = remoteTime;
                    }
                    imported++;
                }
            }
            count = imported;
        }
        return count;
    }

    public void importInto(String data, DirtyTracker tracker)
    {
        int removed;

        // With uuidOnly false, the null context and sender are not read, and the number of stored
        // entries is passed to the tracker.
        removed = importItems(data, false, 0L, null, null, null);
        tracker.addChanges(removed);
    }

    public void removeAt(int index)
    {
        // Positions shift after a removal, so the lookup cache is reset.
        items.remove(index);
        lastIndex = -1;
    }

    public String save()
    {
        TumlGson group;

        group = new TumlGson();
        for (int count = 0; count < items.size(); count++) {
            // Every node is written in list order with no settings store, view -1, action
            // filtering on and no profile id list.
            group.addValue(items.get(count).save(null, -1, true, null));
        }
        return group.serialize();
    }

    // remove the items whose ids are listed in the serialized entries
    public void removeListed(String string, ChangeFlags changes, Context2 context,
        boolean isUpdate, long stampTime, Callback action)
    {
        TumlGson group;
        ExpiringIdList.Entry entry;
        int index;
        UUID timingId;

        // Each value is parsed as an ExpiringIdList.Entry, and the node with that id is removed if
        // there is one; unknown or null ids are ignored. With isUpdate true and a matching id, the
        // entry is stamped with stampTime and added to changes.storeFlag, and stampTime is copied
        // into context.value42 before removal, so changes and context must not be null then.
        // Removal goes through removeAt, which keeps the lookup cache valid.
        group = new TumlGson();
        group.parse(string);
        for (int count = 0; count < group.values.size(); count++) {
            entry = new ExpiringIdList.Entry();
            entry.parse(group.values.get(count));

            if (entry.id != null) {
                index = indexOf(entry.id);
                if (index != -1) {
                    if (isUpdate) {
                        entry.time = stampTime;
                        timingId = items.get(index).timing.uuid;
                        changes.storeFlag.add(entry);
                        context.value42 = stampTime;
                        removeAt(index);
                    } else {
                        removeAt(index);
                    }
                }
            }
        }
    }

    // remove the listed items without stamping them
    public void removeSerialized(String string)
    {
        // With isUpdate false only removal happens, so the changes, context and callback are never
        // used.
        removeListed(string, null, null, false, 0L, null);
    }

    public static class Node {
        public UUID id = null;
        public UUID parentId = null;
        public String name = "";
        public boolean hidden = false;
        public String description = "";
        public ProfileTables profile = new ProfileTables();
        public GroupList extra = new GroupList();
        public RecordList records = new RecordList();
        public ArrayList<UUID> children = new ArrayList<UUID>();
        private ArrayList<String> tagNames = new ArrayList<>();
        public boolean expanded = false;
        public ActionList settings = new ActionList();
        public UUID ownerId = null;
        public UUID parentOwnerId = null;
        public boolean locked = false;
        public int limit = 10000;
        public boolean shared = false;
        public boolean visible = false;
        public boolean active = false;
        public boolean enabled = false;
        public int score = 0;
        public int rank = 36;
        public boolean online = false;
        public TimedToken timing = new TimedToken();
        public boolean starred = false;
        public int version = 0;
        public boolean verified = false;

        // collect the names of the active rules of a table, or all flags when no table matches
        public ValueTable collectChildren(UUID profileId)
        {
            ValueTable result;
            TableDef profile;

            result = new ValueTable();
            profile = this.profile.findTable(profileId);
            if (profile != null) {
                for (int count = 0; count < profile.rules.size(); count++) {
                    if (profile.rules.get(count).isActive()) {
                        result.addEntry(profile.rules.get(count).name, "");
                    }
                }
            } else {
                result.loadFromFlags(this.profile.flags, false);
            }
            return result;
        }

        // find the id of the first host table
        public UUID findHostId()
        {
            // Tables are searched in list order, so with several host tables the earliest wins,
            // and null means no table is marked as host.
            for (TableDef table : profile.tables) {
                if (table.host) return table.id;
            }
            return null;
        }

        // find the id of the first admin table
        public UUID findAdminId()
        {
            for (TableDef table : profile.tables) {
                if (table.admin) return table.id;
            }
            return null;
        }

        // find the id of the first member table whose code has no rotation in the project
        public UUID findByQuery(Project query)
        {
            for (TableDef table : profile.tables) {
                // A table qualifies only if it is a member table and the project reports 0 for its
                // code; the first one in list order wins.
                if (table.member && query.rotationAt(table.code) == 0) {
                    return table.id;
                }
            }
            return null;
        }

        // true when the platform check passes and the item is online
        public boolean isShared()
        {
            // The result depends on the running platform as well as the online field, so
            // getActiveIds can return different ids for the same data.
            return AppController.isMobileOrDesk() && online;
        }

        // check whether the current owner should be blocked
        public boolean isLockedFor(UUID userGuid)
        {
            // A node with no owner is not locked, and neither is one whose owner equals the given
            // user; a null userGuid locks any owned node.
            return ownerId != null && !ownerId.equals(userGuid);
        }

        // fill this item from a serialized string
        public void load(String string)
        {
            TumlGson group;

            // An empty string leaves all fields unchanged. Each field is read under the key that
            // save writes for it, so the two methods must keep the same keys. The rank and version
            // fields are not among them, so they keep their current values through load and save.
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);

                id = group.getGuid("01");
                name = group.take("02");
                parentId = group.getGuid("11");
                profile.load(group.take("0A"));
                records.load(group.take("44"));
                settings.loadFrom(group.take("59"));
                description = group.take("83");
                extra.load(group.take("4T"));
                hidden = group.getBool("45");
                expanded = group.getBool("46");
                ownerId = group.getGuid("A7");
                parentOwnerId = group.getGuid("0R");
                locked = group.getBool("4A");
                limit = group.getInt("4F");
                shared = group.getBool("19");
                visible = group.getBool("50");
                active = group.getBool("51");
                timing.parse(group.take("DD"));
                score = group.getInt("5H");
                enabled = group.getBool("2K");
                online = group.getBool("4Q");
                starred = group.getBool("94");
                children = group.getGuidList("18");
                tagNames = group.getStringList("EF");
                verified = group.getBool("D6");
            }
        }

        // serialize this item into a string
        public String save(SettingsStore profile, int view,
            boolean filterActions, ArrayList<UUID> profileIds)
        {
            // The settings store, view and filter arguments are passed on to the profile tables
            // and to the settings list, while profileIds reaches only the settings list.
            TumlGson group = new TumlGson();

            group.addUuid("01", id);
            group.addEntry("02", name);
            group.addUuid("11", parentId);
            group.addEntry("4T", extra.serialize());
            group.addBool("45", hidden);
            group.addEntry("83", description);
            group.addEntry("0A", this.profile.save(profile, view, filterActions));
            group.addEntry("44", records.save());
            group.addBool("46", expanded);
            group.addEntry("59", settings.serializeFiltered(filterActions, profileIds, profile, view));
            group.addUuid("0R", parentOwnerId);
            group.addBool("4A", locked);
            group.addInt("4F", limit);
            group.addBool("19", shared);
            group.addBool("50", visible);
            group.addBool("51", active);
            group.addEntry("DD", timing.toToken());
            group.addInt("5H", score);
            group.addBool("2K", enabled);
            group.addUuid("A7", ownerId);
            group.addBool("4Q", online);
            group.addBool("94", starred);
            group.addUuidList("18", children);
            group.addStringList("EF", tagNames);
            group.addBool("D6", verified);
            return group.serialize();
        }

        // return the verified flag
        public boolean isVerified() {
            return verified;
        }

    }
}
