/*
 * Keeps a list of entries, each a value, a UUID and a description, stored as a TumlGson blob of
 * per-entry blobs, and looks up an entry's value by UUID. load replaces the whole list and
 * serialize writes it back in the same order.
 */
package app.config;

import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class RuleSetStore {

    public static class Entry {
        public String value = "";
        public UUID uuid = null;
        public String description = "";

        /**
         * An empty string keeps the defaults, leaving uuid null.
         */
        public void load(String serialized) {
            if (serialized.isEmpty()) return;
            TumlGson g = new TumlGson();
            g.parse(serialized);
            value = g.take("02");
            uuid = g.getGuid("90");
            description = g.take("88");
        }

        public String serialize() {
            TumlGson g = new TumlGson();
            g.addEntry("02", value);
            g.addUuid("90", uuid);
            g.addEntry("88", description);
            return g.serialize();
        }
    }

    public ArrayList<Entry> entries = new ArrayList<>();
    private int selectedIndex = -1;

    /**
     * Entries with a null uuid are skipped; returns the first match's value, or "" if there is
     * none.
     */
    public String getNameByUuid(UUID uuid) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).uuid != null && entries.get(i).uuid.equals(uuid)) return entries.get(i).value;
        }
        return "";
    }

    public void load(String blob) {
        // Clears before the empty check, so an empty blob leaves an empty store.
        entries.clear();
        if (blob.isEmpty()) return;
        TumlGson g = new TumlGson();
        g.parse(blob);
        selectedIndex = -1;
        for (int i = 0; i < g.values.size(); i++) {
            Entry e = new Entry();
            e.load(g.values.get(i));
            entries.add(e);
        }
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        for (int i = 0; i < entries.size(); i++) {
            g.addValue(entries.get(i).serialize());
        }
        return g.serialize();
    }
}
