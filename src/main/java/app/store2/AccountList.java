package app.store2;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Сводки учётных записей сессии (SyncSession.digest, ключ 63), по одной на id.
 */
public class AccountList {
    public ArrayList<AccountSummary> items = new ArrayList<>();

    public int indexOfId(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < items.size(); idx++) {
                if (id.equals(items.get(idx).id)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the list. A repeated id keeps the later summary at the earlier position; summaries
     * without an id are appended.
     */
    public void parse(String input) {
        items.clear();
        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (String value : gson.values) {
            AccountSummary item = new AccountSummary();
            item.parse(value);
            int index = indexOfId(item.id);
            if (index == -1) {
                items.add(item);
            } else {
                items.set(index, item);
            }
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < items.size(); idx++) {
            gson.addValue(items.get(idx).serialize());
        }
        return gson.serialize();
    }
}
