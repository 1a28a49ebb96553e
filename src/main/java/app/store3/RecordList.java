/*
 * Holds a list of records and converts it to and from a serialized string, one value per record.
 * Besides lookups by UUID, by order and status, and by type and status, it picks a primary record
 * id from the record types and finds the next record of type 5, 6 or 7 by order. Lookups scan the
 * list from the start each time and return the first match, so with duplicates the earliest record
 * wins.
 */
package app.store3;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordList {
    public ArrayList<Record> records = new ArrayList<>();

    // find a record by its UUID
    public Record findByUuid(UUID uuid)
    {
        int index = indexOfUuid(uuid);
        return index != -1 ? records.get(index) : null;
    }

    // a type 9 record wins; otherwise a type 2 record found before any other type, else the first other record
    public UUID getPrimaryUuid()
    {
        // Type 2 records keep overwriting recordId until the first record of another type fills
        // pinnedId; after that only type 9 is still checked. Traced by type: 2a, 2b, 5, 2c gives
        // 2b; 2a, 5, 9 gives the type 9 record; 5, 6 gives the type 5 record; an empty list gives
        // null.
        UUID recordId = null;
        UUID pinnedId = null;
        for (int index = 0; index < records.size(); index++) {
            if (records.get(index).type == 9) {
                // a type 9 record wins outright
                return records.get(index).uuid;
            }
            if (pinnedId != null) {
                continue;
            }
            if (records.get(index).type == 2) {
                recordId = records.get(index).uuid;
            } else {
                pinnedId = records.get(index).uuid;
            }
        }
        if (recordId != null) {
            return recordId;
        } else {
            return pinnedId;
        }
    }

    // find a record with a given order and status
    public Record findByCodeAndFlag(int code, int status)
    {
        for (Record record : records) {
            if (record.order == code && record.status == status) return record;
        }
        return null;
    }

    // find a record with a given type and status
    public Record findByTypeAndFlag(int type, int status)
    {
        for (Record record : records) {
            if (record.type == type && record.status == status) return record;
        }
        return null;
    }

    // find the type 5, 6 or 7 record with the lowest order after the given record's order
    public int findNextIndex(UUID uuid, int status, boolean keepCurrent)
    {
        // Returns a position in the list rather than an order, or -1 when nothing qualifies.
        // startIndex holds the current record's order, or -1 when the UUID is not found, and a
        // status of 0 matches any status.
        int startIndex = -1;
        int currentIndex = indexOfUuid(uuid);
        if (currentIndex != -1) {
            startIndex = records.get(currentIndex).order;
        }
        int nextIndex = -1;
        int nextOrder = 1000000;
        for (int index = 0; index < records.size(); index++) {
            // A record is skipped when its order is below startIndex, or equal to it without
            // keepCurrent; when its order is not below the best so far, so ties keep the earliest
            // record and orders of 1000000 or more are never picked; or when its type is not 5, 6
            // or 7. Example: with a current order of 3 and type 5 records of orders 3 and 5, the
            // order 5 record is picked, or the order 3 one with keepCurrent, which can be the
            // current record itself.
            if ((status != 0 && records.get(index).status != status) ||
                (records.get(index).order <= startIndex &&
                    (!keepCurrent || startIndex != records.get(index).order)) ||
                nextOrder <= records.get(index).order ||
                records.get(index).type != 5 && records.get(index).type != 6 &&
                    records.get(index).type != 7) continue;
            nextOrder = records.get(index).order;
            nextIndex = index;
        }
        return nextIndex;
    }

    // find the position of a record from its UUID
    public int indexOfUuid(UUID uuid)
    {
        // A null UUID finds nothing, rather than matching records whose uuid is null.
        if (uuid != null) {
            for (int count = 0; count < records.size(); count++) {
                if (uuid.equals(records.get(count).uuid)) return count;
            }
        }
        return -1;
    }

    public void load(String string)
    {
        TumlGson group;

        // The old records are dropped even when the input is empty.
        records.clear();
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            for (int count = 0; count < group.values.size(); count++) {
                Record record = new Record();
                record.load(group.values.get(count));
                records.add(record);
            }
        }
    }

    public String save()
    {
        TumlGson group = new TumlGson();

        for (Record record : records) {
            group.addValue(record.save());
        }
        return group.serialize();
    }

    // a single record in the list
    public static class Record {
        public UUID uuid = null;
        public int type = 0;
        public int order = 0;
        public String text = "";
        public UUID parentUuid = null;
        public int status = 0;
        public int level = 0;
        public boolean flagged = false;
        public boolean pinned = false;
        public int count = 0;
        public ArrayList<String> tags = new ArrayList<>();
        public boolean muted = false;
        public boolean hidden = false;

        // check whether the record has type 1, 2, 3, 4 or 9
        public boolean isActiveType()
        {
            return type == 1 || type == 2 || type == 3 || type == 4 || type == 9;
        }

        public void load(String string)
        {
            TumlGson group;

            // An empty string leaves the defaults. Load and save use the same key for each field,
            // so the two methods must change together.
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);

                uuid = group.getGuid("01");
                type = group.getInt("03");
                order = group.getInt("43");
                text = group.take("02");
                parentUuid = group.getGuid("A5");
                status = group.getInt("6H");
                level = group.getInt("6I");
                flagged = group.getBool("4J");
                pinned = group.getBool("87");
                count = group.getInt("4R");
                tags = group.getStringList("4S");
                muted = group.getBool("E9");
                hidden = group.getBool("97");
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();

            group.addUuid("01", uuid);
            group.addInt("03", type);
            group.addInt("43", order);
            group.addEntry("02", text);
            group.addUuid("A5", parentUuid);
            group.addInt("6H", status);
            group.addInt("6I", level);
            group.addBool("4J", flagged);
            group.addBool("87", pinned);
            group.addInt("4R", count);
            group.addStringList("4S", tags);
            group.addBool("E9", muted);
            group.addBool("97", hidden);
            return group.serialize();
        }
    }
}
