/*
 * Holds plain contact-style records keyed by UUID and converts them to and from TumlGson text, one
 * nested value per record. load always rebuilds the list from scratch, merging duplicate UUIDs
 * within the input, and save writes the list back in order.
 */
package app.store;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordList {
    // label, email, phone, flags, address, note, rank
    public static class RecordEntry {
        public UUID uuid = null;
        public String label = "";
        public String email = "";
        public String phone = "";
        public int flags = 0;
        public String address = "";
        public String note = "";
        public int rank = 0;

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addUuid("01", uuid);
            gson.addEntry("02", label);
            gson.addEntry("80", email);
            gson.addEntry("96", phone);
            gson.addInt("21", flags);
            gson.addEntry("8D", address);
            gson.addEntry("97", note);
            gson.addInt("03", rank);
            return gson.serialize();
        }

        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            uuid = gson.getGuid("01");
            label = gson.take("02");
            email = gson.take("80");
            phone = gson.take("96");
            flags = gson.getInt("21");
            address = gson.take("8D");
            note = gson.take("97");
            rank = gson.getInt("03");
        }
    }

    public ArrayList<RecordEntry> entries = new ArrayList<RecordEntry>();

    /**
     * Returns the first index whose uuid equals id, or -1 for a null or unknown id.
     */
    public int indexOfUuid(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (id.equals(entries.get(idx).uuid)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * The list is emptied before the empty-input check, so load("") leaves no records. A record
     * without a uuid is always appended. If two values share a uuid, the later one replaces the
     * earlier one in its position: values A, B, A' load as A', B.
     */
    public void load(String input) {
        entries.clear();
        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (String raw : gson.values) {
            RecordEntry item = new RecordEntry();
            item.parse(raw);
            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }
        }
    }

    /**
     * Writes one value per record, in list order.
     */
    public String save() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < entries.size(); idx++) {
            RecordEntry item = entries.get(idx);
            gson.addValue(item.serialize());
        }
        return gson.serialize();
    }
}
