package app.store4;

import datapacket.TumlGson;
import java.util.ArrayList;

/** A list of label items */
public class LabelList {
    // internal
    public ArrayList<LabelItem> labels = new ArrayList<>();

    /**
     * Unlike EntryList, empty text or text with no values keeps the existing labels. Labels have
     * no id, so duplicates are all kept.
     */
    public void load(String tuml) {
        // if string not empty, parse and add entries
        if (!tuml.isEmpty()) {
            // parse String to TumlValues
            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(tuml);

            // clear if necessary
            if (tumlGson.values.size() > 0) { labels.clear(); }

            // read and add all label items
            for (String val: tumlGson.values) {
                LabelItem item = new LabelItem();
                item.parse(val);
                labels.add(item);
            }
        }
    }
    public String serialize() {
        // add all label serialized objects to TumlGson
        TumlGson tumlGson = new TumlGson();
        for (int i = 0; i < labels.size(); i++) {
            tumlGson.addValue(labels.get(i).serialize());
        }

        // serialize and return tuml
        return tumlGson.serialize();
    }

    // label item
    public static class LabelItem {
        public String code = "";
        public String title = "";
        public String address = "";
        public String memo = "";
        public String tag = "";
        public String owner = "";
        public int count = 0;
        public boolean flagged = false;

        /**
         * Empty text leaves every field unchanged.
         */
        public void parse(String tuml) {
            // if string not empty, parse fields
            if (!tuml.isEmpty()) {
                // parse String to TumlValues
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(tuml);

                // read label item fields
                code = tumlGson.take("77");
                title = tumlGson.take("78");
                address = tumlGson.take("7E");
                tag = tumlGson.take("40");
                owner = tumlGson.take("3Y");
                count = tumlGson.getInt("03");
                memo = tumlGson.take("2D");
                flagged = tumlGson.getBool("F7");
            }
        }
        /**
         * Keys must match parse. They only need to be unique within this item's own document.
         */
        public String serialize() {
            // add all label fields to Tuml
            TumlGson tumlGson = new TumlGson();

            // entries
            tumlGson.addEntry("77", code);
            tumlGson.addEntry("78", title);
            tumlGson.addEntry("7E", address);
            tumlGson.addEntry("40", tag);
            tumlGson.addEntry("3Y", owner);
            tumlGson.addInt("03", count);
            tumlGson.addEntry("2D", memo);
            tumlGson.addBool("F7", flagged);

            // serialize and return tuml
            return tumlGson.serialize();
        }
    }
}
