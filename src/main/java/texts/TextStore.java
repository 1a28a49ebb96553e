package texts;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.sync2.Context2;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Texts (SyncSession.textStore, key F9, type code 28) keyed by uuid. */
public class TextStore {
    //  uuid (01), name (02), actions (59), counter (DD); other fields are kept as they came
    public static class Text {
        public UUID uuid = null;
        public String name = "";
        public ActionList actions = new ActionList();
        public TimedToken timeStamp = new TimedToken();
        /**
         * The record's other fields, untouched, so that a save writes them back.
         */
        public String fields = "";

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.parse(fields);
            gson.addUuid("01", uuid);
            gson.addEntry("02", name);
            gson.addEntry("59", actions.serialize());
            gson.addEntry("DD", timeStamp.toToken());
            return gson.serialize();
        }

        /**
         * Empty input returns early and leaves all fields unchanged.
         */
        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            uuid = gson.getGuid("01");
            name = gson.take("02");
            actions.loadFrom(gson.take("59"));
            timeStamp.parse(gson.take("DD"));
            fields = gson.serialize();
        }
    }

    public ArrayList<Text> texts = new ArrayList<Text>();

    public int indexOfUuid(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < texts.size(); idx++) {
                if (id.equals(texts.get(idx).uuid)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Only the first text whose actions held the step is changed. context is dereferenced only
     * when isActive is true.
     */
    public void updateTime(UUID id, boolean isActive, long time, Context2 context) {
        for (int idx = 0; idx < texts.size(); idx++) {
            if (texts.get(idx).actions.removeById(id)) {
                if (isActive) {
                    texts.get(idx).timeStamp.startTime = time;
                    context.textTime = texts.get(idx).timeStamp.startTime;
                }
                break;
            }
        }
    }

    /**
     * Replaces the list and keeps the stored timestamps. A repeated uuid keeps the later text at
     * the earlier position.
     */
    public void load(String input) {
        texts.clear();
        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            Text item = new Text();
            item.parse(gson.values.get(idx));

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                texts.add(item);
            } else {
                texts.set(index, item);
            }
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < texts.size(); idx++) {
            gson.addValue(texts.get(idx).serialize());
        }
        return gson.serialize();
    }
}
