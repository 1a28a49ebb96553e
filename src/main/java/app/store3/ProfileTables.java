package app.store3;

import app.config.FlagTable;
import app.store.SettingsStore;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The views of a process type with its field flags and field types (Node key 0A).
 */
public class ProfileTables {
    public ArrayList<TableDef> tables = new ArrayList<>();
    public FlagTable flags = new FlagTable();
    public FieldList fields = new FieldList();

    // return the view with a given id, or null
    public TableDef findTable(UUID id)
    {
        if (id != null) {
            for (TableDef table : tables) {
                if (id.equals(table.id)) return table;
            }
        }
        return null;
    }

    public void load(String string)
    {
        TumlGson group;
        TumlGson list;
        TableDef table;

        // An empty string leaves the current views, flags and fields.
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);

            tables.clear();
            list = new TumlGson();
            list.parse(group.take("0V"));
            for (String value : list.values) {
                table = new TableDef();
                table.load(value);
                tables.add(table);
            }
            flags.clear();
            flags.load(group.take("1E"));
            fields.load(group.take("0F"));
        }
    }

    /**
     * With full false only the enabled views are written. Display texts go through the settings
     * store for the given language.
     */
    public String save(SettingsStore settings, int view, boolean full)
    {
        TumlGson group = new TumlGson();
        TumlGson list = new TumlGson();

        for (TableDef table : tables) {
            if (full || table.enabled) {
                list.addValue(table.save(settings, view));
            }
        }
        group.addEntry("0V", list.serialize());
        group.addEntry("1E", flags.serialize());
        group.addEntry("0F", fields.save());
        return group.serialize();
    }

    /**
     * Declared fields of the process type's data with their value types.
     */
    public static class FieldList {
        public ArrayList<Field> entries = new ArrayList<>();

        /**
         * Spaces count as underscores, as in ValueTable keys. Returns -1 when no field matches.
         */
        public int indexOfName(String name)
        {
            String target = name.replace(" ", "_");

            for (int count = 0; count < entries.size(); count++) {
                if (entries.get(count).key.replace(" ", "_").equals(target)) return count;
            }
            return -1;
        }

        // value type of a field: 1 number, 2 date or time, 0 text or unknown
        public int typeOf(String name)
        {
            int index = indexOfName(name);

            return index != -1 ? entries.get(index).kind : 0;
        }

        public void load(String string)
        {
            TumlGson group;
            Field field;

            entries.clear();
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);
                for (String value : group.values) {
                    field = new Field();
                    field.load(value);
                    entries.add(field);
                }
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();
            for (Field field : entries) {
                group.addValue(field.save());
            }
            return group.serialize();
        }
    }

    public static class Field {
        // key of the value in the process data
        public String key = "";
        // 1 number, 2 date or time, anything else text
        public int kind = 0;

        public void load(String string)
        {
            TumlGson group;

            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);
                key = group.take("02");
                kind = group.getInt("03");
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();

            group.addEntry("02", key);
            group.addInt("03", kind);
            return group.serialize();
        }
    }
}
