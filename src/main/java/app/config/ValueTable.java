/*
 * Holds an ordered list of string key/value pairs, with conversions to and from numbers, dates,
 * UUIDs and semicolon-separated UUID lists. Keys are found by exact match through indexOfKey,
 * which caches the last hit, by a trailing ".name" suffix, or by a normalized form with
 * underscores for spaces and no dotted prefix. Merge and diff methods combine two tables and
 * consult a FlagTable to protect enabled fields or to treat state-1 fields as numeric. The table
 * reads and writes itself as a TumlGson list of per-entry packets.
 */
package app.config;

import app.data.SvgShape;
import app.process.AppController;
import app.process.AppUtils;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.TableDef;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class ValueTable {
    
    /**
     * Keys need not be unique: addEntry and the put helpers that call it append even when the key
     * exists, and exact lookups then return the first match or the cached one.
     */
    public ArrayList<ValueEntry> entries = new ArrayList<>();
    // Index of the last key found, checked first on the next lookup
    private int lastIndex = -1;
    public int selectedIndex = -1;

    /**
     * Empty keys are ignored, so nothing is added for them.
     */
    public void addEntry(String key, String value) {
        if (!key.isEmpty()) {
            ValueEntry e = new ValueEntry(key, value);
            entries.add(e);
        }
    }

    /**
     * Keys missing here are appended; an existing entry takes the source value only when the
     * values differ, the source value is non-empty or overwriteWithEmpty is set, and the key is
     * not enabled in forbiddenFlags. For example, with target Qty "5" and source Qty "", the 5
     * stays when overwriteWithEmpty is false, and also stays when it is true but Qty is enabled in
     * the flags.
     */
    public void mergeFrom(ValueTable src, FlagTable forbiddenFlags, boolean overwriteWithEmpty) {
        if (src == null) return;
        for (ValueEntry e : src.entries) {
            int idx = indexOfKey(e.key);
            if (idx == -1) {
                addEntry(e.key, e.value);
            } else {
                ValueEntry dst = entries.get(idx);
                if (!dst.value.equals(e.value)) {
                    if (!e.value.isEmpty() || overwriteWithEmpty) {
                        boolean allowOverwrite = true;
                        if (forbiddenFlags != null) {
                            allowOverwrite = !forbiddenFlags.isEnabled(dst.key);
                        }
                        if (allowOverwrite) {
                            dst.value = e.value;
                        }
                    }
                }
            }
        }
    }

    public void load(String xml) {
        loadEntries(xml, true);
    }
    /**
     * The table is cleared only when clearFirst is set and the packet holds values; otherwise
     * entries with a known key get the new value and the rest are appended.
     */
    public void loadEntries(String xml, boolean clearFirst) {
        if (!xml.isEmpty()) {
            TumlGson g = new TumlGson();
            g.parse(xml);
            if (g.values.size() > 0 && clearFirst) {
                clearAll();
            }
            
            for (int i = 0; i < g.values.size(); i++) {
                ValueEntry newEntry = new ValueEntry(g.values.get(i));
                int idx = indexOfKey(newEntry.key);
                if (idx == -1) {
                    entries.add(newEntry);
                } else {
                    ValueEntry oldEntry = entries.get(idx);
                    oldEntry.value = newEntry.value;
                }
            }
        }
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        for (ValueEntry entry : entries) {
            g.addValue(entry.serialize());
        }
        return g.serialize();
    }

    // Compares keys with spaces as underscores and without the part up to the first dot
    public int indexOfNormalizedKey(String key) {
        String target = key.replace(" ", "_");
        for (int i = 0; i < entries.size(); i++) {
            String entryKey = entries.get(i).key;
            String working = entryKey.replace(" ", "_");
            int dot = working.indexOf('.');
            if (dot != -1) {
                working = AppUtils.substringFrom(working, dot + 1);
            }
            if (target.equals(working)) return i;
        }
        return -1;
    }

    /**
     * Only the lookup key is converted, underscores to spaces, before an exact match, so
     * "Unit_price" finds a stored "Unit price".
     */
    public int indexOfUnderscoredKey(String key) {
        String target = key.replace("_", " ");
        return indexOfKey(target);
    }

    public int indexOfKey(String key) {
        // The size check keeps a stale cache from indexing past the end after entries were removed
        // through the public list.
        if (lastIndex != -1 && entries.size() > lastIndex) {
            ValueEntry cached = entries.get(lastIndex);
            if (cached.key.equals(key)) {
                return lastIndex;
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            ValueEntry current = entries.get(i);
            if (current.key.equals(key)) {
                lastIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Every source pair goes through putIfChanged, so existing keys are updated and new keys
     * appended; empty source keys are dropped by addEntry.
     */
    public void copyAllFrom(ValueTable src) {
        if (src == null) return;
        for (int i = 0; i < src.entries.size(); i++) {
            putIfChanged(src.entries.get(i).key, src.entries.get(i).value);
        }
    }

    public ValueEntry findEntry(String key) {
        int idx = indexOfKey(key);
        if (idx != -1) {
            return entries.get(idx);
        }
        return null;
    }

    /**
     * Returns true only when an entry was found and its value actually changed. If no key ends in
     * ".path", underscores become spaces and the search repeats, so "Unit_price" can still reach
     * "Orders.Unit price".
     */
    public boolean updateByPath(String path, String value) {
        if (path.isEmpty()) return false;
        int idx = indexOfSuffix(path);

        if (idx == -1) {
            String spacedPath = path.replace("_", " ");
            if (!spacedPath.equals(path)) {
                idx = indexOfSuffix(spacedPath);
            }
        }

        if (idx != -1 && !entries.get(idx).value.equals(value)) {
            entries.get(idx).value = value;
            return true;
        }
        return false;
    }

    /**
     * Matches any key ending in a dot plus the name, so "Price" finds "Orders.Price" but not a
     * bare "Price"; the first match wins and is cached.
     */
    public int indexOfSuffix(String key) {
        String suffix = "." + key;
        
        if (lastIndex != -1 && entries.get(lastIndex).key.endsWith(suffix)) { return lastIndex; }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).key.endsWith(suffix)) {
                lastIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * A null source leaves the table as it is; otherwise the result holds the source pairs, with a
     * later duplicate of a key overwriting the first.
     */
    public void replaceAll(ValueTable src) {
        if (src != null) {
            clearAll();
        }
        mergeFrom(src, null, true);
    }

    public void mergeAll(ValueTable src) {
        mergeFrom(src, null, true);
    }

    /**
     * The named rule's value serves as the key into this table; an unknown rule name gives "".
     */
    public String getValueFor(RuleSet sets, String setName) {
        int ruleIdx = sets.indexOfName(setName);
        if (ruleIdx != -1) {
            return getStringValue(sets.rules.get(ruleIdx).value, "");
        }
        return "";
    }

    /**
     * Each entry is re-created through addEntry, so the copy shares no entry objects, keeps
     * duplicate keys and starts with no selection or cache.
     */
    public ValueTable copyAll() {
        ValueTable result = new ValueTable();
        for (int i = 0; i < entries.size(); i++) {
            result.putEntry(entries.get(i), false);
        }
        return result;
    }

    /**
     * Keeps entries whose key has no flag or a disabled one; entries of enabled flags are left
     * out.
     */
    public ValueTable copyWithoutEnabled(FlagTable flags) {
        ValueTable result = new ValueTable();
        for (ValueEntry entry : entries) {
            if (!flags.isEnabled(entry.key)) {
                result.putEntry(entry, false);
            }
        }
        return result;
    }

    /**
     * Keys stay in place; only values become empty.
     */
    public void clearValues() {
        Iterator<ValueEntry> it = entries.iterator();
        while (it.hasNext()) {
            it.next().value = "";
        }
    }

    /**
     * Without overwrite the entry is always appended, even when the key exists; with overwrite an
     * existing key gets the value and a new one is appended.
     */
    public void putEntry(ValueEntry e, boolean overwrite) {
        int idx = -1;
        if (overwrite) {
            idx = indexOfKey(e.key);
        }
        if (idx != -1) {
            entries.get(idx).value = e.value;
        } else {
            addEntry(e.key, e.value);
        }
    }

    public void putString(String key, String value) {
        addEntry(key, value);
    }
    
    public void putGuid(String key, UUID guid) {
        addEntry(key, String.valueOf(guid));
    }

    public void putInt(String key, int value) {
        addEntry(key, String.valueOf(value));
    }

    public void putLong(String key, long value, String format) {
        addEntry(key, AppUtils.formatDateTime(value, format));
    }

    /**
     * Booleans are stored as "1" or "0".
     */
    public void putBoolean(String key, boolean value) {
        putRaw(key, (value ? "1" : "0"));
    }

    public void putFloat(String key, float value) {
        addEntry(key, AppUtils.formatFloat(value));
    }

    /**
     * The flag lookup uses the normalized name, so a key with a dotted prefix still matches; the
     * value is then written with overwrite.
     */
    public void putValueIfFlagExists(ValueEntry entry, NodeStore.Node node) {
        int idx = node.profile.flags.indexOfNormalized(entry.key);
        if (idx != -1) {
            putEntry(entry, true);
        }
    }
    
    /**
     * The exact key is tried first; when allowInternalMetadata turns underscores into spaces, the
     * spaced form is tried next and becomes the key of a new entry. A change returns true and
     * copies the entry into targetTable when the node's flags know the key; a new key with value
     * "" is still added but counts as unchanged and returns false.
     */
    public boolean putAndNotify(String key, String value, NodeStore.Node node, ValueTable targetTable, boolean allowInternalMetadata) {
        if (key.isEmpty()) { 
            return false; 
        }

        String processedKey = key;
        if (allowInternalMetadata) {
            processedKey = key.replace("_", " ");
        }

        int idx = indexOfKey(key);
        if (idx == -1 && !processedKey.equals(key)) {
            idx = indexOfKey(processedKey);
        }

        String oldVal = "";
        if (idx != -1) {
            oldVal = entries.get(idx).value;
            entries.get(idx).value = value;
        } else {
            addEntry(processedKey, value);
            idx = entries.size() - 1;
        }

        if (!oldVal.equals(value)) {
            if (targetTable != null && node != null) {
                targetTable.putValueIfFlagExists(entries.get(idx), node);
            }
            return true; 
        }

        return false;
    }
    
    /**
     * Per-UUID keys join the column name and the UUID text with an underscore, the same form the
     * GUID getters below read.
     */
    public void putWithGuidSuffix(UUID guid, String baseColumnName, String value) {
        String key = baseColumnName + "_" + guid;
        putValue(key, value);
    }

    /**
     * Adds an empty value under "prefix.name", appended even if the key exists.
     */
    public void putFlagEntry(FlagTable.FlagEntry flag, String prefix) {
        String key = prefix + "." + flag.name;
        addEntry(key, "");
    }

    public void putSvgText(SvgShape polygon) {
        if (polygon != null) {
            putRaw("SYS@SVG_TEXT", polygon.toSvgText());
        }
    }

    public void putRaw(String key, String value) {
        addEntry(key, value);
    }

    /**
     * Appends the UUID to the semicolon-separated list stored under the column and writes the
     * joined list back with putValue; a null UUID changes nothing and duplicates are not checked.
     */
    public void appendGuid(UUID guid, String columnName) {
        if (guid == null) return;
        String currentVal = getStringValue(columnName, "");
        ArrayList<String> guids = AppUtils.splitString(currentVal, ";");
        guids.add(String.valueOf(guid));
        String targetKey = columnName;
        putValue(targetKey, AppUtils.joinStrings(";", guids));
    }

    public String getStringBySuffix(String suffix, String defaultValue) {
        int idx = indexOfSuffix(suffix);
        if (idx != -1) {
            return entries.get(idx).value;
        }
        return defaultValue;
    }

    public String getStringValue(String key, String defaultValue) {
        int idx = indexOfKey(key);
        if (idx != -1) {
            return entries.get(idx).value;
        }
        return defaultValue;
    }

    public String getStringForGuid(UUID guid, String baseColumnName) {
        String key = baseColumnName + "_" + guid;
        return getStringValue(key, "");
    }

    public int getIntForGuid(UUID guid, String baseColumnName) {
        String key = baseColumnName + "_" + guid;
        return getIntValue(key);
    }

    public long getLongForGuid(UUID guid, String baseColumnName, long defaultValue) {
        String key = baseColumnName + "_" + guid;
        return getLongValue(key, defaultValue);
    }

    /**
     * Uses the formula lookup, so quotes and dotted prefixes in the key are tolerated; text that
     * does not parse gives 0.
     */
    public float getFloatFormula(String key) {
        String value = getStringFormula(key, "");
        return AppUtils.parseFloatOrDefault(value, 0.0f, "GetValueFloatFormula(" + key + ")");
    }

    public float getFloatValue(String key) {
        String value = getStringValue(key, "");
        return AppUtils.parseFloatOrDefault(value, 0.0f, "GetValueFloat(" + key + ")");
    }

    /**
     * Unlike getIntValue, this goes through the formula lookup and falls back to the given default
     * instead of 0.
     */
    public int getIntOrDefault(String key, int defaultValue) {
        String value = getStringFormula(key, "");
        return AppUtils.parseIntOrDefault(value, defaultValue, "GetIntValue(" + key + ")");
    }

    public int getIntValue(String key) {
        String value = getStringValue(key, "");
        return AppUtils.parseIntOrDefault(value, 0, "GetIntValue(" + key + ")");
    }

    public long getLongValue(String key, long defaultValue) {
        String value = getStringValue(key, "");
        return AppUtils.parseLongOrDefault(value, defaultValue, "GetLongValue(" + key + ")");
    }

    public UUID getGuidValue(String key) {
        String value = getStringValue(key, "");
        return AppUtils.parseUuid(value, "GetGuidValue(" + key + ")");
    }

    // Strips surrounding quotes from the key and the default value
    public String getStringFormula(String key, String defaultValue) {
        // Only a leading quote triggers the strip; the key is then matched in normalized form, so
        // "\"Unit price\"" can find "Orders.Unit price".
        String lookupKey = key.startsWith("\"") ? AppUtils.substringRange(key, 1, AppUtils.stringLength(key) - 1) : key;
        int idx = indexOfNormalizedKey(lookupKey);
        if (idx != -1) {
            return entries.get(idx).value;
        }
        return defaultValue.startsWith("\"") ? AppUtils.substringRange(defaultValue, 1, AppUtils.stringLength(defaultValue) - 1) : defaultValue;
    }

    /**
     * Duplicate keys are listed once, in order of first appearance.
     */
    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (ValueEntry entry : entries) {
            if (!keys.contains(entry.key)) {
                keys.add(entry.key);
            }
        }
        return keys;
    }

    /**
     * Empty parts and parts for which parseUuid gives null are skipped, so "a;;b" yields at most
     * two UUIDs.
     */
    public ArrayList<UUID> getGuidList(String key) {
        ArrayList<UUID> result = new ArrayList<>();
        String value = getStringValue(key, "");
        if (!value.isEmpty()) {
            ArrayList<String> parts = AppUtils.splitString(value, ";");
            for (int i = 0; i < parts.size(); i++) {
                if (!parts.get(i).isEmpty()) {
                    UUID guid = AppUtils.parseUuid(parts.get(i), "GetListGuid");
                    if (guid != null) {
                        result.add(guid);
                    }
                }
            }
        }
        return result;
    }
    
    // Returns the index of the changed or added entry, or -1 if the value was already the same
    public int putIfChanged(String key, String value) {
        int idx = indexOfKey(key);
        if (idx != -1) {
            if (!entries.get(idx).value.equals(value)) {
                entries.get(idx).value = value;
                return idx;
            }
            return -1;
        }
        addEntry(key, value);
        return entries.size() - 1;
    }

    /**
     * Updates the first entry with this key or appends one, returning its index.
     */
    public Integer putValue(String key, String value) {
        int idx = indexOfKey(key);
        if (idx != -1) {
            entries.get(idx).value = value;
        } else {
            addEntry(key, value);
            idx = entries.size() - 1;
        }
        return idx;
    }

    /**
     * Replaces the whole table with one entry per column of each enabled table in the node's
     * profile, using the column value as the starting value.
     */
    public void ensureKeysFromSetup(NodeStore.Node node) {
        clearAll();
        for (TableDef table : node.profile.tables) {
            if (table.enabled) {
                for (ColumnDef col : table.columns) {
                    addEntry(col.name, col.value);
                }
            }
        }
    }

    /**
     * Adds one empty-valued entry per flag, after the existing entries unless clearExisting is
     * set.
     */
    public void loadFromFlags(FlagTable flags, boolean clearExisting) {
        if (clearExisting) {
            clearAll();
        }
        for (FlagTable.FlagEntry flag : flags.items) {
            addEntry(flag.name, "");
        }
    }

    public void clearAll() {
        entries.clear();
        selectedIndex = -1;
        lastIndex = -1;
    }

    /**
     * Removing shifts later indices, so the cached index is dropped.
     */
    public void removeAt(int index) {
        entries.remove(index);
        lastIndex = -1;
    }

    public static class ValueEntry {
        public String key = "";
        public String value = "";

        /**
         * An empty packet leaves key and value as "".
         */
        public ValueEntry(String serializedData) {
            load(serializedData);
        }

        public ValueEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public void load(String xml) {
            if (!xml.isEmpty()) {
                TumlGson g = new TumlGson();
                g.parse(xml);
                key = g.take("02");
                value = g.take("E1");
            }
        }
        
        /**
         * Empty values give 0 instead of being parsed.
         */
        public long asDateMillis() {
            if (value.isEmpty()) {
                return 0L;
            }
            return AppUtils.parseDate(value, "", true, "GetValueDate").getTime();
        }

        public float asFloat() {
            if (value.isEmpty()) {
                return 0.0f;
            }
            return AppUtils.parseFloatOrDefault(value, 0.0f, "GetValueFloat");
        }

        public int asInt() {
            if (value.isEmpty()) {
                return 0;
            }
            return AppUtils.parseIntOrDefault(value, 0, "GetValueInt");
        }

        public String serialize() {
            TumlGson g = new TumlGson();
            g.addEntry("02", key);
            g.addEntry("E1", value);
            return g.serialize();
        }
    }

    // Numeric fields (state 1) get the difference of values, other fields get the entry itself
    public ValueTable diffAgainst(ValueTable other, FlagTable flags, String logContext) {
        // A null other returns null, not an empty table.
        if (other == null) return null;

        ValueTable diff = new ValueTable();
        String otherValue;

        for (int i = 0; i < entries.size(); i++) {
            ValueEntry entryA = entries.get(i);
            otherValue = other.getStringValue(entryA.key, "");
            if (!otherValue.equals(entryA.value)) {
                int state = flags.stateOf(entryA.key);
                if (state == 1) {
                    if (!otherValue.isEmpty()) {
                        try {
                            float vB = AppUtils.parseFloat(otherValue);
                            float vA = AppUtils.parseFloat(entryA.value);
                            if (vB != vA) {
                                float delta = vA - vB;
                                diff.addEntry(entryA.key, AppUtils.formatFloat(delta));
                            }
                        } catch (Exception e) {
                            AppController.log(logContext + ": Числове поле '" + entryA.key + "'. Не вдалось визначити дельту: '" + otherValue + "' - '" + entryA.value + "'");
                            diff.entries.add(entryA);
                        }
                    }
                } else {
                    diff.entries.add(entryA);
                }
            }
        }
        return diff;
    }

    
}
