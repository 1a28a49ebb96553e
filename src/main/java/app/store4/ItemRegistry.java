/*
 * Holds a list of RegistryItem records keyed by UUID and converts between that list and Tuml text,
 * one serialized item per top-level value. load discards the current list and rebuilds it from
 * text, and serialize writes it back in list order. Each RegistryItem maps its fields to
 * two-character keys. Its nested SettingsBlock is stored as a sub-entry, and the block's verbose
 * flag has a key of its own.
 */
package app.store4;

import app.store.SettingsBlock;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class ItemRegistry {
    // internal
    public ArrayList<RegistryItem> items = new ArrayList<>();

    public int indexOfItem(UUID uuid) {
        for (int i = 0; i < items.size(); i++) {
            // A null uuid never matches, so it returns -1. In load this means items without an id
            // are always appended, never merged.
            if (uuid != null && uuid.equals(items.get(i).id)) { return i; }
        }
        return -1;
    }

    public void load(String tuml) {
        // empty ram items
        items.clear();

        // if string not empty, parse and add entries
        if (!tuml.isEmpty()) {
            // parse String to TumlValues
            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(tuml);

            // read all items, replacing duplicates
            for (int i = 0; i < tumlGson.values.size(); i++) {
                RegistryItem item = new RegistryItem();
                item.parse(tumlGson.values.get(i));
                int index = indexOfItem(item.id);
                if (index == -1) {
                    items.add(item);
                }
                else {
                    // A later duplicate replaces the earlier one in its slot. For example, values
                    // A, B, A' give the list [A', B].
                    items.set(index, item);
                }
            }
        }
    }
    public String serialize() {
        // add all registry serialized objects to TumlGson
        TumlGson tumlGson = new TumlGson();
        for (int i = 0; i < items.size(); i++) {
            // Items are written in list order, which load restores.
            tumlGson.addValue(items.get(i).serialize());
        }

        // serialize and return tuml
        return tumlGson.serialize();
    }

    // internal objects
    public static class RegistryItem {
        public UUID id = null;
        public String name = "";
        public UUID parentId = null;
        public int rank = 0;
        /**
         * The defaults of visible, locked and readOnly are true. They stay true whenever parse
         * gets empty content.
         */
        public boolean visible = true;
        public int level = 0;
        public boolean locked = true;
        public int kind = 0;
        public String text = "";
        public boolean hidden = false;
        public boolean readOnly = true;
        public UUID refId = null;
        public ArrayList<String> tags = new ArrayList<>();
        public boolean selected = false;
        public String label = "";
        public UUID refId2 = null;
        public String description = "";
        public ArrayList<String> tagList = new ArrayList<>();
        public boolean pinned = false;
        /**
         * Filled from its "9E" sub-entry; verbose is then overwritten by the separate "51" flag.
         */
        public SettingsBlock settings = new SettingsBlock();
        public String details = "";
        public int amount = 0;
        public long startTime = 0;
        public long endTime = 0;

        public int weight = 0;

        /**
         * Empty content leaves every field at its default.
         */
        public void parse(String content) {
            if (!content.isEmpty()) {
                // parse content to TumlGson
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(content);

                // parse all entries
                id = tumlGson.getGuid("01");
                name = tumlGson.take("02");
                parentId = tumlGson.getGuid("6A");
                rank = tumlGson.getInt("4Q");
                visible = tumlGson.getBool("4C");
                level = tumlGson.getInt("2S");
                locked = tumlGson.getBool("1A");
                kind = tumlGson.getInt("27");
                // if kind is not set, derive it from the flag entries
                if (this.kind == 0) {
                    // The flags are tried in a fixed order, and the first true one wins. For
                    // example, kind 0 with "22" false and both "3E" and "20" true gives kind 2. If
                    // none is true, kind stays 0.
                    if (tumlGson.getBool("22"))
                        this.kind = 1;
                    else if (tumlGson.getBool("3E"))
                        this.kind = 2;
                    else if (tumlGson.getBool("20"))
                        this.kind = 3;
                }
                text = tumlGson.take("AD");
                hidden = tumlGson.getBool("68");
                readOnly = tumlGson.getBool("F5");
                refId = tumlGson.getGuid("1L");
                tags = tumlGson.getStringList("EC");
                label = tumlGson.take("F0");
                selected = tumlGson.getBool("D0");
                refId2 = tumlGson.getGuid("14");
                description = tumlGson.take("81");
                tagList = tumlGson.getStringList("E1");
                pinned = tumlGson.getBool("3G");
                settings.parse(tumlGson.take("9E"));
                // Runs after settings.parse, so the separately stored flag replaces whatever
                // verbose value parse left.
                settings.verbose = tumlGson.getBool("51");
                details = tumlGson.take("80");
                amount = tumlGson.getInt("21");
                weight = tumlGson.getInt("03");
                startTime = tumlGson.getLong("C1");
                endTime = tumlGson.getLong("C2");
            }
        }
        public String serialize() {
            // add all props to Tuml
            TumlGson tumlGson = new TumlGson();

            // Every field is written under the key parse reads. The resolved kind goes under "27",
            // so a nonzero kind skips the flag derivation when read back.
            tumlGson.addUuid("01", id);
            tumlGson.addEntry("02", name);
            tumlGson.addUuid("6A", parentId);
            tumlGson.addInt("4Q", rank);
            tumlGson.addBool("4C", visible);
            tumlGson.addInt("2S", level);
            tumlGson.addBool("1A", locked);
            tumlGson.addInt("27", kind);
            tumlGson.addEntry("AD", text);
            tumlGson.addBool("68", hidden);
            tumlGson.addBool("F5", readOnly);
            tumlGson.addUuid("1L", refId);
            tumlGson.addStringList("EC", tags);
            tumlGson.addEntry("F0", label);
            tumlGson.addBool("D0", selected);
            tumlGson.addEntry("81", description);
            tumlGson.addUuid("14", refId2);
            tumlGson.addStringList("E1", tagList);
            tumlGson.addBool("3G", pinned);
            // verbose gets its own key, which parse applies after loading the settings sub-entry.
            tumlGson.addBool("51", settings.verbose);
            tumlGson.addEntry("9E", settings.serialize());
            tumlGson.addEntry("80", details);
            tumlGson.addInt("21", amount);
            tumlGson.addLong("C1", startTime);
            tumlGson.addLong("C2", endTime);
            tumlGson.addInt("03", weight);

            // serialize and return tuml
            return tumlGson.serialize();
        }
    }
}
