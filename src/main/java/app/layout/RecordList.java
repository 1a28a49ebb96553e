/*
 * Keeps an ordered list of records keyed by TagData and converts it to and from TumlGson text.
 * Each record is serialized as its own nested document and stored as one value of the outer
 * document. Lookups go through indexOfKey, which compares keys with sameAs.
 */
package app.layout;

import app.actions.TagData;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordList {
    public ArrayList<Record> records = new ArrayList<>();

    /**
     * Toggles membership. A key with no matching record is appended with the given fields,
     * returning true; a matching key removes that record and returns false. status and pathId of a
     * new record keep their defaults.
     */
    public boolean addOrRemove(TagData key, int count, int txId, int flags, UUID logicUuid, int itemPosition) {
        int index = indexOfKey(key);

        if (index == -1) {
            Record record = new Record();
            record.key = key;
            record.count = count;
            record.tag = txId;
            record.flags = flags;
            record.ownerId = logicUuid;
            record.order = itemPosition;

            records.add(record);
            return true;
        } else {
            records.remove(index);
            return false;
        }
    }

    /**
     * Returns the index of the first record whose key is sameAs the argument, or -1.
     */
    public int indexOfKey(TagData key) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).key.sameAs(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the whole list; empty input leaves it empty. One Record is built for each value of
     * the parsed document, in order.
     */
    public void load(String input) {
        records.clear();

        if (!input.isEmpty()) {
            TumlGson doc = new TumlGson();
            doc.parse(input);

            for (int i = 0; i < doc.values.size(); i++) {
                Record record = new Record();
                record.load(doc.values.get(i));
                records.add(record);
            }
        }
    }

    /**
     * Mirrors load: each record's text becomes one value, keeping list order.
     */
    public String serialize() {
        TumlGson doc = new TumlGson();

        for (int i = 0; i < records.size(); i++) {
            doc.addValue(records.get(i).serialize());
        }

        return doc.serialize();
    }

    public static class Record {
        public TagData key = new TagData();
        public int count = -1;
        public int tag = -1;
        public UUID ownerId = null;
        public int status = 0;
        public int flags = 0;
        public UUID pathId = null;
        public int order = 0;

        public void load(String input) {
            // Empty input leaves the current values, which for a new record are count and tag -1
            // and null ids.
            if (!input.isEmpty()) {
                TumlGson doc = new TumlGson();
                doc.parse(input);
                key.parseFrom(doc.take("01"));
                pathId = doc.getGuid("A7");
                count = doc.getInt("04");
                tag = doc.getInt("05");
                flags = doc.getInt("3C");
                status = doc.getInt("43");
                ownerId = doc.getGuid("A5");
                order = doc.getInt("6H");
            }
        }

        /**
         * Uses the same keys that load reads.
         */
        public String serialize() {
            TumlGson doc = new TumlGson();
            doc.addEntry("01", key.serialize());
            doc.addInt("04", count);
            doc.addInt("05", tag);
            doc.addUuid("A7", pathId);
            doc.addInt("3C", flags);
            doc.addInt("43", status);
            doc.addUuid("A5", ownerId);
            doc.addInt("6H", order);
            return doc.serialize();
        }

    }

}
