/*
 * Keeps an ordered list of named flags, each with a numeric state, an order and an enabled switch,
 * and reads and writes them as a TumlGson list of per-entry packets. Exact-name lookups go through
 * indexOf, which caches the last hit; clear resets that cache whenever the list is replaced.
 * isEnabled, isLocked and stateOf answer per-field questions and give false or -1 for unknown
 * names.
 */
package app.config;

import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.ArrayList;

public class FlagTable {
    
    public ArrayList<FlagEntry> items = new ArrayList<>();
    // Index of the last name found, checked first on the next lookup
    private int lastIndex = -1;

    public void add(String name, int state, boolean enabled) {
        FlagEntry f = new FlagEntry(name, state, enabled, "");
        items.add(f);
    }

    public boolean isEnabled(String fieldName) {
        int idx = indexOf(fieldName);
        if (idx != -1) {
            return items.get(idx).enabled;
        }
        return false;
    }
    /**
     * A field counts as locked only when it exists and its state is exactly 2.
     */
    public boolean isLocked(String fieldName) {
        int idx = indexOf(fieldName);
        return idx != -1 && items.get(idx).state == 2;
    }
    // Compares names with spaces as underscores and without the part up to the first dot
    public int indexOfNormalized(String key) {
        String target = key.replace(" ", "_");
        for (int i = 0; i < items.size(); i++) {
            String fName = items.get(i).name.replace(" ", "_");
            int dot = fName.indexOf('.');
            if (dot != -1) {
                fName = AppUtils.substringFrom(fName, dot + 1);
            }
            if (target.equals(fName)) return i;
        }
        return -1;
    }

    public void load(String xml) {
        if (!xml.isEmpty()) {
            TumlGson g = new TumlGson();
            g.parse(xml);
            // The old list is dropped only when the packet holds at least one entry, so a packet
            // with no values leaves the current flags in place.
            if (g.values.size() > 0) clear();
            for (int i = 0; i < g.values.size(); i++) {
                FlagEntry fEntry = new FlagEntry("", 0, false, g.values.get(i));
                // When a name appears twice in the packet, the later entry updates state and
                // enabled of the first one, and its order is discarded.
                int idx = indexOf(fEntry.name);
                if (idx == -1) {
                    items.add(fEntry);
                } else {
                    items.get(idx).state = fEntry.state;
                    items.get(idx).enabled = fEntry.enabled;
                }
            }
        }
    }

    public void clear() {
        items.clear();
        lastIndex = -1;
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        for (FlagEntry f : items) {
            g.addValue(f.serialize());
        }
        return g.serialize();
    }

    public ArrayList<String> getNames() {
        ArrayList<String> nms = new ArrayList<>();
        for (FlagEntry f: items) {
            nms.add(f.name);
        }
        return nms;
    }

    public int indexOf(String anOptionName) {
        // Trying the cached index first makes repeated lookups of one name cost a single
        // comparison.
        if (lastIndex != -1 && items.get(lastIndex).name.equals(anOptionName)) {
            return lastIndex;
        }
        for (int i = 0; i< items.size(); i++) {
            if (items.get(i).name.equals(anOptionName)) {
                lastIndex = i;
                return i;
            }
        }
        return -1;
    }
    
    public int stateOf(String fieldName) {
        int idx = indexOf(fieldName);
        if (idx != -1) {
            return items.get(idx).state;
        }
        return -1;
    }
    
    public static class FlagEntry {
        public String name;
        public int state;
        public int order;
        public boolean enabled;

        /**
         * Name, state and enabled come from the arguments unless entry data is given, in which
         * case load overwrites all four fields; order starts at -1.
         */
        public FlagEntry(String aName, int aState, boolean aEnabled, String anEntryXmlData) {
            this.name = aName;
            this.state = aState;
            this.order = -1;
            this.enabled = aEnabled;
            if (!anEntryXmlData.isEmpty()) {
                load(anEntryXmlData);
            }
        }

        public void load(String xml) {
            TumlGson g = new TumlGson();
            g.parse(xml);
            this.name = g.take("02");
            this.state = g.getInt("24");
            this.order = g.getInt("0J");
            this.enabled = g.getBool("A1");
        }

        public String serialize() {
            TumlGson g = new TumlGson();
            g.addEntry("02", this.name);
            g.addInt("24", this.state);
            g.addInt("0J", this.order);
            g.addBool("A1", this.enabled);
            return g.serialize();
        }
        
    }
    
}
