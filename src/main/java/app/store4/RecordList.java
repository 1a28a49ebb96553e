/*
 * Keeps an ordered list of records, each with a uuid, name, key, separator and update time.
 * Records are found by uuid or key. The list round-trips through TumlGson, with each record nested
 * as one serialized value.
 */
package app.store4;

import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordList {
    // === Структура ===
    public ArrayList<RecordEntry> records = new ArrayList<>();

    public static class RecordEntry {
        public UUID uuid = null;
        public String name = "";
        public String key = "";
        public String separator = "-";
        public long updated = AppUtils.nowMillis();

        private RecordEntry() {
        }

        /**
         * An empty string leaves every default in place.
         */
        private void parse(String gs) {
            if (!gs.isEmpty()) {
                TumlGson gs1 = new TumlGson();
                gs1.parse(gs);
                uuid = gs1.getGuid("01");
                name = gs1.take("27");
                key = gs1.take("F6");
                separator = gs1.take("3R");
                updated = gs1.getLong("DD");
            }
        }

        /**
         * With all false only uuid and separator are written.
         */
        private String toText(boolean all) {
            TumlGson gs = new TumlGson();
            gs.addUuid("01", uuid);
            gs.addEntry("3R", separator);
            if (all) {
                gs.addEntry("27", name);
                gs.addEntry("F6", key);
                gs.addLong("DD", updated);
            }
            return gs.serialize();
        }
    }

    /**
     * Updates the record with this uuid or appends a new one with a fresh uuid when none is given;
     * value becomes name and size becomes separator, and only an existing record gets its update
     * time refreshed.
     */
    public RecordEntry upsert(UUID uuid, String value, String size, String key) {
        int idx = indexOfUuid(uuid);
        RecordEntry rec;
        if (idx == -1) {
            rec = new RecordEntry();
            rec.uuid = uuid != null ? uuid : AppUtils.newUuid();
            records.add(rec);
        } else {
            rec = records.get(idx);
            rec.updated = AppUtils.nowMillis();
        }
        rec.key = key;
        rec.name = value;
        rec.separator = size;
        return rec;
    }


    // === Поиск ===
    public int indexOfUuid(UUID uuid) {
        // A null uuid returns -1 without scanning.
        if (uuid != null) {
            for (int i = 0; i < records.size(); i++)
                if (records.get(i).uuid.equals(uuid)) return i;
        }
        return -1;
    }

    public int indexOfKey(String key) {
        // An empty key never matches, so addByKey with an empty key always appends a new record.
        if (!key.isEmpty()) {
            for (int i = 0; i < records.size(); i++)
                if (records.get(i).key.equals(key)) return i;
        }
        return -1;
    }


    // === Сериализация ===
    public void load(String serialized) {
        // Replaces the whole list; an empty string leaves it empty.
        records.clear();
        if (!serialized.isEmpty()) {
            TumlGson gs = new TumlGson();
            gs.parse(serialized);
            for (String line : gs.values) {
                RecordEntry rec = new RecordEntry();
                rec.parse(line);
                records.add(rec);
            }
        }
    }

    public String serialize() {
        TumlGson gs = new TumlGson();
        for (int i = 0; i < records.size(); i++) {
            gs.addValue(records.get(i).toText(true));
        }
        return gs.serialize();
    }

    /**
     * Reuses the uuid of the first record with this key, so an existing record is updated in
     * place, while a new key adds one with separator "-".
     */
    public  void addByKey (String status, String key) {
        int index = indexOfKey(key);
        UUID recUuid = index == -1 ? null : records.get(index).uuid;
        upsert(recUuid, status, "-", key);
    }
}
