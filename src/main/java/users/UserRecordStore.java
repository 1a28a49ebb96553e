package users;

import app.process.AppUtils;
import app.sync2.KeyedTimedList;
import app.sync2.SyncSession;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** User records (SyncSession.userRecords, key 55): a rank and time per (id, key) pair. */
public class UserRecordStore {
    public ArrayList<KeyedTimedList.KeyedEntry> records = new ArrayList<>();

    /**
     * Identity is the (id, key) pair; a null id or key matches only null.
     */
    public int indexOf(UUID id, UUID key) {
        for (int idx = 0; idx < records.size(); idx++) {
            KeyedTimedList.KeyedEntry record = records.get(idx);
            if (sameId(record.id, id) && sameId(record.key, key)) {
                return idx;
            }
        }
        return -1;
    }

    private static boolean sameId(UUID a, UUID b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * When reset is true, the list is replaced and stored times are kept. When false, records
     * are merged by (id, key) and stamped with the current time.
     */
    public void load(String input, boolean reset) {
        if (reset) {
            records.clear();
        }

        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (String value : gson.values) {
            KeyedTimedList.KeyedEntry record = new KeyedTimedList.KeyedEntry();
            record.parse(value);
            if (!reset) {
                record.time = AppUtils.nowMillis();
            }

            int index = indexOf(record.id, record.key);
            if (index == -1) {
                records.add(record);
            } else {
                records.set(index, record);
            }
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < records.size(); idx++) {
            gson.addValue(records.get(idx).serialize());
        }
        return gson.serialize();
    }

    /**
     * Applies the list the server sends under 0P/55 for this session: each entry adds its (id,
     * key) record or replaces a stored one that is not newer. Entries with neither id nor key are
     * skipped.
     */
    public void importFrom(String input, SyncSession session) {
        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (String value : gson.values) {
            KeyedTimedList.KeyedEntry record = new KeyedTimedList.KeyedEntry();
            record.parse(value);
            if (record.id == null && record.key == null) {
                continue;
            }

            int index = indexOf(record.id, record.key);
            if (index == -1) {
                records.add(record);
            } else if (records.get(index).time <= record.time) {
                records.set(index, record);
            }
        }
    }
}
