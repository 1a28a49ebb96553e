package app.store2;

import app.alvodor.PeerAddress;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Список компаний пользователя с адресами их серверов (account.servers, ключ 0N).
 */
public class RecordStore {
    public ArrayList<EntryRef> entries = new ArrayList<>();

    /**
     * Linear search by company id. A null id or no match gives -1.
     */
    public int indexOfId(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (id.equals(entries.get(idx).item.id)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the whole list. Entries without a company id are skipped; a repeated id keeps the
     * later entry at the earlier position.
     */
    public void load(String data) {
        entries.clear();
        if (data.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(data);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            EntryRef ref = new EntryRef();
            ref.parse(gson.values.get(idx));
            if (ref.item.id == null) {
                continue;
            }

            int index = indexOfId(ref.item.id);
            if (index == -1) {
                entries.add(ref);
            } else {
                entries.set(index, ref);
            }
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < entries.size(); idx++) {
            gson.addValue(entries.get(idx).serialize());
        }
        return gson.serialize();
    }

    // company (id 01, name 02, address AD)
    public static class EntryRef {
        public Company item = new Company();

        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            item.id = gson.getGuid("01");
            item.name = gson.take("02");
            item.address.parseFrom(gson.take("AD"));
        }

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addUuid("01", item.id);
            gson.addEntry("02", item.name);
            gson.addEntry("AD", item.address.toText());
            return gson.serialize();
        }
    }

    /**
     * Компания: идентификатор, название и адрес её сервера.
     */
    public static class Company {
        public UUID id = null;
        public String name = "";
        public PeerAddress address = new PeerAddress("", "", 0);

        /**
         * The company name between prefix and suffix, for log lines.
         */
        public String label(String prefix, String suffix) {
            return prefix + name + suffix;
        }
    }
}
