package app.store2;

import datapacket.TumlGson;
import java.util.UUID;

/**
 * Сводка по учётной записи (элемент AccountList): id учётной записи и её текст сводки.
 */
public class AccountSummary {
    public UUID id = null;
    public String value = "";

    /**
     * The summary text sent with a status request.
     */
    public String getValue() {
        return value;
    }

    public void parse(String input) {
        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        id = gson.getGuid("01");
        value = gson.take("27");
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        gson.addUuid("01", id);
        gson.addEntry("27", value);
        return gson.serialize();
    }
}
