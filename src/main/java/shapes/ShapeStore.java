package shapes;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.process.AppUtils;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Shapes (SyncSession.shapeStore, key 5L, type code 27) keyed by uuid, kept like app.store.ItemList's. */
public class ShapeStore {
    //  uuid (01), name (02), actions (59), counter (DD); other fields are kept as they came
    public static class Shape {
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

    public ArrayList<Shape> shapes = new ArrayList<Shape>();

    public int indexOfUuid(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < shapes.size(); idx++) {
                if (id.equals(shapes.get(idx).uuid)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Only the first shape whose actions held the step is changed. context is dereferenced only
     * when isActive is true.
     */
    public void updateTime(UUID id, boolean isActive, long time, Context2 context) {
        for (int idx = 0; idx < shapes.size(); idx++) {
            if (shapes.get(idx).actions.removeById(id)) {
                if (isActive) {
                    shapes.get(idx).timeStamp.startTime = time;
                    context.shapeTime = shapes.get(idx).timeStamp.startTime;
                }
                break;
            }
        }
    }

    /**
     * When reset is true, the list is replaced and stored timestamps are kept. When false,
     * shapes are merged by uuid and stamped with the current time.
     */
    public void load(String input, boolean reset) {
        if (reset) {
            shapes.clear();
        }

        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            Shape item = new Shape();
            item.parse(gson.values.get(idx));
            if (!reset) {
                item.timeStamp.startTime = AppUtils.nowMillis();
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                shapes.add(item);
            } else {
                shapes.set(index, item);
            }
        }
    }

    public String serialize() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < shapes.size(); idx++) {
            gson.addValue(shapes.get(idx).serialize());
        }
        return gson.serialize();
    }

    /**
     * Each value is parsed as an ExpiringIdList.Entry; values without an id and unknown ids are
     * skipped.
     */
    public void removeEntries(String input) {
        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
            entry.parse(gson.values.get(idx));
            if (entry.id == null) {
                continue;
            }

            int index = indexOfUuid(entry.id);
            if (index != -1) {
                shapes.remove(index);
            }
        }
    }
}
