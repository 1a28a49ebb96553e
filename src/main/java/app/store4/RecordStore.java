package app.store4;

import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Manages table state entries and their persisted record list */
public class RecordStore {
    // internal
    private final ArrayList<TableKey> records = new ArrayList<>();
    /**
     * Records is the persisted key list written to genList; entries is the in-memory cache of
     * loaded tables, and indexes into it are only valid until it is changed or cleared.
     */
    private final ArrayList<TableState> entries = new ArrayList<>();

    // state: if command or processing, start version at now
    public long version = AppController.isComOrProc() ? AppUtils.nowMillis() : 0L;

    /**
     * An empty tablePath means storage is off; every method that reads or writes files checks it
     * first.
     */
    private final String tablePath;
    private final String deletedPath;

    /**
     * Both paths stay empty when saving is not allowed or basePath is empty. loadRecords must run
     * after the paths are set, because it reads tablePath.
     */
    public RecordStore(String basePath, boolean allowSave) {
        // if storage allowed, set paths
        if (allowSave && !basePath.isEmpty()) {
            tablePath = AppUtils.ensureDir(basePath.concat("/table"));
            deletedPath = AppUtils.ensureDir(basePath.concat("/del_table"));
        }
        else {
            deletedPath = "";
            tablePath = "";
        }

        // load list of records
        loadRecords();
    }

    // housekeeping
    private void clearEntries() { entries.clear(); }
    /**
     * A null uuid always returns null, even with create set. Creating a key saves the whole record
     * list straight away.
     */
    private TableKey findRecord(UUID uuid, boolean create) {
        if (uuid != null) {
            for (TableKey r: records) {
                if (r.uuid.equals(uuid)) { return r; }
            }

            // not found, create new
            if (create) {
                TableKey newRec = new TableKey(uuid);
                records.add(newRec);
                saveRecords();
                return newRec;
            }
        }
        return null;
    }
    /**
     * The current records are cleared only when the file parses to at least one value, so an empty
     * file keeps them. When the file holds a uuid twice, only the first copy is kept.
     */
    private void loadRecords() {
        // if storage allowed, load saved record list
        if (!tablePath.isEmpty()) {
            String recText = AppUtils.readFileText(tablePath.concat("/genList"), "YOUR_STORAGE_KEY", false);
            if (!recText.isEmpty()) {
                // parse list string to objects
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(recText);
                if (tumlGson.values.size() > 0) { records.clear(); }
                for (int i = 0; i < tumlGson.values.size(); i++) {
                    TableKey temp = new TableKey(tumlGson.values.get(i));
                    if (findRecord(temp.uuid, false) == null) {
                        records.add(temp);
                    }
                }
            }
        }
    }

    private void removeEntry(int index) { entries.remove(index); }
    /**
     * A snapshot is written only in processing mode with a delete path. It is named
     * uuid.tag.millis, for example "<uuid>.2.<ms>". It reads the entry by index, so it must run
     * before the entry is removed.
     */
    private void saveEntry(int entIdx, int deleteTag) {
        // if not processing or no del path, abort
        if (!AppController.isProcMode() || deletedPath.isEmpty()) { return; }

        // if entry exists, save to delete state
        TableState todel = entries.get(entIdx);
        if (todel != null && !todel.isEmpty()) {
            // build delete path
            String uid = todel.uuid.toString();
            String delPath = uid.concat(".").concat(String.valueOf(deleteTag)).concat(".").concat(String.valueOf(AppUtils.nowMillis()));
            // save the file
            String content = todel.serialize();
            AppUtils.saveFileTo(content, deletedPath.concat("/").concat(delPath), "YOUR_STORAGE_KEY");
        }
    }

    // object manipulation
    public void addEntry(TableState newEntry) {
        newEntry.loaded = AppUtils.nowMillis();
        entries.add(newEntry);
    }
    /**
     * The file name is taken before removal because the entry is gone afterwards. The order is
     * snapshot, then drop from RAM, then delete the file. The record key list is left as it is.
     */
    public void deleteEntry(int entIdx, int deleteTag) {
        // get entry from list
        TableState toremove = entries.get(entIdx);

        // cache the guid
        String filename = toremove.uuid.toString();

        // save to delete path before removing from list and storage
        saveEntry(entIdx, deleteTag);
        removeEntry(entIdx);

        // if storage allowed, delete from storage
        if (!tablePath.isEmpty()) {
            String fullPath = tablePath.concat("/").concat(filename);
            AppUtils.deleteFileIfExists(fullPath);
        }
    }
    /**
     * At most one tag-2 snapshot is written, before the first removal, and only when at least
     * one given id matches. Returns true if anything was removed.
     */
    public boolean removeItems(int entIdx, ArrayList<UUID> items, ArrayList<Integer> rows) {
        // declare flags
        boolean refreshGroup = false;
        boolean refreshTable = false;

        // get the group
        TableState group = entries.get(entIdx);

        // if given an items cutlist, remove cols
        if (items != null && items.size() > 0) {
            // check if exist
            boolean toremove = false;
            for (UUID uuid: items) {
                int index = group.records.indexOfUuid(uuid);
                if (index != -1) {
                    toremove = true;
                    break;
                }
            }
            // remove from cache
            if (toremove) {
                // save before remove
                saveEntry(entIdx, 2);
                for (UUID uuid: items) {
                    int index = group.records.indexOfUuid(uuid);
                    if (index != -1) {
                        // The index is looked up again for each id because every removal shifts
                        // later positions.
                        group.records.records.remove(index);
                        refreshGroup = true;
                    }
                }
                if (refreshGroup) { setTimestamp(group, AppUtils.nowMillis()); }
            }
        }

        // if given a rowlist, remove rows
        if (rows != null && rows.size() > 0) {
            // check if exist
            boolean toremove = false;
            for (int uuid: rows) {
                int index = group.table.revisionIndex(uuid);
                if (index != -1) {
                    toremove = true;
                    break;
                }
            }
            // remove from cache
            if (toremove) {
                // save before remove
                if (!refreshGroup) { saveEntry(entIdx, 2); }
                for (int uuid: rows) {
                    int index = group.table.revisionIndex(uuid);
                    if (index != -1) {
                        // The row index is looked up again each time because removing a row shifts
                        // the ones after it.
                        group.table.removeRow(index);
                        refreshTable = true;
                    }
                }
                if (refreshTable) { setTimestamp(group, AppUtils.nowMillis()); }
            }
        }

        return (refreshGroup || refreshTable);
    }
    /**
     * Every entry is snapshotted with tag 0 before the cache is cleared. The record list is kept,
     * and saveRecords writes it back into the emptied table directory.
     */
    public void reset() {
        // save all to destination
        for (int i = 0; i < entries.size(); i++) {
            saveEntry(i, 0);
        }

        // then clear list
        clearEntries();

        // if storage allowed, delete all from storage as well
        if (!tablePath.isEmpty()) {
            AppUtils.deletePath(tablePath, false);
        }

        // save list of records to new empty storage
        saveRecords();
    }

    public TableState getEntry(UUID uuid) {
        int index = indexOf(uuid, true);
        if (index != -1) { return entries.get(index); }
        else {
            return null;
        }
    }
    public int size() { return entries.size(); }
    public Table getGroup(UUID uuid) {
        int i = indexOf(uuid, true);
        if (i != -1) {
            return entries.get(i).table;
        }
        else { return null; }
    }
    /**
     * A hit refreshes the entry's loaded time. A null uuid returns -1. With load set, a miss falls
     * through to disk.
     */
    public int indexOf(UUID uuid, boolean load) {
        if (uuid != null) {
            // exists in RAM
            for (int i = 0; i < entries.size(); i++) {
                TableState existing = entries.get(i);
                if (existing.uuid.equals(uuid)) {
                    existing.loaded = AppUtils.nowMillis();
                    return i;
                }
            }

            // attempt to load from persistent table path
            if (load) {
                return loadEntry(uuid);
            }
        }
        return -1;
    }
    /**
     * Returns -1 when storage is off, the file is empty or missing, or the parsed state has no
     * uuid. A record key is created and saved if none exists yet.
     */
    public int loadEntry(UUID uuid) {
        int index = -1;

        // if storage allowed, read group from storage
        if (!tablePath.isEmpty()) {
            String fullPath = tablePath.concat("/").concat(uuid.toString());
            String groupTuml = AppUtils.readFileText(fullPath, "YOUR_STORAGE_KEY", false);

            // skip when not found
            if (!groupTuml.isEmpty()) {
                TableState stateResult = new TableState(uuid, groupTuml, findRecord(uuid, true));
                if (stateResult.uuid != null) {
                    // find or add to entries
                    int index2 = indexOf(stateResult.uuid, false);
                    if (index2 == -1) {
                        // not found in current list, add new group
                        addEntry(stateResult);
                        // addEntry appends, so the new entry sits at the last index.
                        index = entries.size() - 1;
                    }
                    else {
                        // found, replace old group with new state
                        entries.set(index2, stateResult);
                        index = index2;
                    }
                }
            }
        }

        return index;
    }

    // special methods
    public int importData(String entText) {
        // parse tuml to list of tables
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(entText);

        // set item table version timestamp
        version = tumlGson.getLong("DD");

        // parse list content
        tumlGson.parse(tumlGson.take("40"));

        // read all the tables
        int count = 0;
        for (String tabTuml: tumlGson.values) {
            // Imported states get no record key.
            TableState fromTuml = new TableState(null, tabTuml, null);
            if (fromTuml.uuid != null) {
                // replace existing table if any, else add new
                TableState existingState = getEntry(fromTuml.uuid);
                if (existingState == null) {
                    addEntry(fromTuml);
                }
                else {
                    existingState.table.copyFrom(fromTuml.table);
                    existingState.modified = fromTuml.modified;
                }
                count++;
            }
        }

        return count;
    }
    /**
     * On mobile or desktop the cache is emptied after writing, so later lookups reload from disk
     * and any index held earlier is invalid.
     */
    public void saveAll() {
        // if storage allowed, save all groups
        if (!tablePath.isEmpty()) {
            for (int i = 0; i < entries.size(); i++) {
                String fullPath = tablePath.concat("/").concat(entries.get(i).uuid.toString());
                // save to storage
                String content = entries.get(i).serialize();
                AppUtils.saveFileTo(content, fullPath, "YOUR_STORAGE_KEY");
            }

            // if mobile or desktop, clear RAM
            if (AppController.isMobileOrDesk()) { clearEntries(); }
        }
    }
    public void saveRecords() {
        // if save allowed,
        if (!tablePath.isEmpty()) {
            // build list of record key objects
            TumlGson tumlGson = new TumlGson();
            for (TableKey r: records) {
                tumlGson.addValue(r.serialize());
            }

            // save list to storage
            String content = tumlGson.serialize();
            // When the serialized list is empty, nothing is written and the previous genList file
            // stays.
            if (!content.isEmpty()) {
                String fullPath = tablePath.concat("/genList");
                AppUtils.saveFileTo(content, fullPath, "YOUR_STORAGE_KEY");
            }
        }
    }

    /**
     * The store version always follows the latest modification stamp.
     */
    public void setTimestamp(TableState e, long ts) {
        e.modified = ts;
        version = ts;
    }
    /**
     * Appends without looking for an existing entry with the same uuid, and indexOf returns the
     * first match. Nothing is written to disk until saveAll.
     */
    public TableState createEntry(UUID uuid) {
        TableState state = new TableState(uuid, "", findRecord(uuid, true));
        addEntry(state);
        version = AppUtils.nowMillis();
        return state;
    }
}
