package app.store4;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** A list of labelled entries with uuid and priority */
public class EntryList {
    public ArrayList<EntryItem> entries = new ArrayList<>();

    /**
     * A null uuid returns -1.
     */
    public int indexOfEntry(UUID uuid) {
        if (uuid != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id.equals(uuid)) { return i; }
            }
        }
        return -1;
    }

    /**
     * The list is always cleared first, so empty content gives an empty list. A later duplicate id
     * replaces the earlier entry at the same position.
     */
    public void load(String content) {
        entries.clear();
        // if string not empty, parse and add entries
        if (!content.isEmpty()) {
            // parse String to TumlValues
            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(content);

            // read all entries, replacing duplicates
            for (int i = 0; i < tumlGson.values.size(); i++) {
                EntryItem ent = new EntryItem();
                ent.parse(tumlGson.values.get(i));
                int index = indexOfEntry(ent.id);
                if (index == -1) {
                    entries.add(ent);
                }
                else {
                    entries.set(index, ent);
                }
            }
        }
    }
    /**
     * The model argument is not read, and each item is serialized with a null item.
     */
    public String serialize(StoreModel model) {
        // add all entry serialized objects to TumlGson
        TumlGson tumlGson = new TumlGson();
        for (int i = 0; i < entries.size(); i++) {
            tumlGson.addValue(entries.get(i).serialize(null));
        }

        // serialize and return tuml
        return tumlGson.serialize();
    }

    // internal objects
    public static class EntryItem {
        public UUID id = null;
        public String label = "";
        /**
         * The default 10000 holds only for items that are never parsed or are parsed from empty
         * content.
         */
        public int priority = 10000;
        public boolean enabled = false;

        public void parse(String content) {
            // if content not empty
            if (!content.isEmpty()) {
                // parse String to TumlValues
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(content);

                // read fields from values
                id = tumlGson.getGuid("01");
                priority = tumlGson.getInt("67");
                label = tumlGson.take("02");
                enabled = tumlGson.getBool("1A");
            }
        }
        /**
         * The item argument is not read. Keys must match parse.
         */
        public String serialize(StoreModel.Entry item) {
            // add all header entries to Tuml
            TumlGson tumlGson = new TumlGson();
            // guids
            tumlGson.addUuid("01", id);
            // integers
            tumlGson.addInt("67", priority);
            // strings
            tumlGson.addEntry("02", label);
            // boolean
            tumlGson.addBool("1A", enabled);

            // serialize and return tuml
            return tumlGson.serialize();
        }
    }

}
