package app.store3;

import app.config.RuleSet;
import app.render.FormRenderer;
import datapacket.TumlGson;
import java.util.ArrayList;

/**
 * Conditional text styles of a column. The first entry whose condition holds gives the text its
 * override, size, colour level and weight.
 */
public class Rule {
    public ArrayList<RuleEntry> entries = new ArrayList<>();

    public void load(String string)
    {
        TumlGson group;
        RuleEntry entry;

        // Cleared first, so an empty string yields no entries; order follows the input.
        entries.clear();
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            for (int count = 0; count < group.values.size(); count++) {
                entry = new RuleEntry();
                entry.load(group.values.get(count));
                entries.add(entry);
            }
        }
    }

    public String save()
    {
        TumlGson group = new TumlGson();
        for (RuleEntry entry : entries) {
            group.addValue(entry.save());
        }
        return group.serialize();
    }

    public static class RuleEntry {
        // field tested; empty means the column's own field
        public String fieldName = "";
        /**
         * Comparison of RuleSet.testLogicValue: 0 greater, 1 less, 2 equal, 3 not equal, 4 the
         * ";" lists share an item.
         */
        public int operation = 2;
        public String value = "";
        public String overrideText = "";
        public boolean hasSizeOverride = false;
        public int sizeIndex = 0;
        public int level = 0;
        public boolean forceBold = false;

        // true when the form's value of the field passes the comparison with value
        public boolean matches(FormRenderer table, String columnName)
        {
            String field = fieldName.isEmpty() ? columnName : fieldName;

            return RuleSet.testLogicValue(operation, table.getString(field), value, field, "", false);
        }

        public void load(String string)
        {
            TumlGson group;

            // An empty string leaves the fields as they were.
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);

                fieldName = group.take("88");
                // The operation is written with an offset of one, so that 0 (greater) is kept.
                operation = group.getIntDef("24", 3) - 1;
                value = group.take("E1");
                overrideText = group.take("77");
                hasSizeOverride = group.getBool("0H");
                sizeIndex = group.getInt("0S");
                level = group.getInt("0L");
                forceBold = group.getBool("0B");
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();

            group.addEntry("88", fieldName);
            group.addInt("24", operation + 1);
            group.addEntry("E1", value);
            group.addEntry("77", overrideText);
            group.addBool("0H", hasSizeOverride);
            group.addInt("0S", sizeIndex);
            group.addInt("0L", level);
            group.addBool("0B", forceBold);
            return group.serialize();
        }
    }
}
