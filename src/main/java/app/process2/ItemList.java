package app.process2;

import app.actions.TagData;
import datapacket.TumlGson;
import java.util.ArrayList;

/**
 * Data of a process step: the tags of the processes linked to it, in order.
 */
public class ItemList {

    public final ArrayList<TagData> items = new ArrayList<TagData>();

    public void load(String data) {
        // Cleared even for empty data, like StepList.load.
        items.clear();
        if (!data.isEmpty()) {
            TumlGson list = new TumlGson();
            list.parse(data);
            for (int i = 0; i < list.values.size(); i++) {
                TagData tag = new TagData();
                tag.parseFrom(list.values.get(i));
                items.add(tag);
            }
        }
    }

    public String serialize() {
        TumlGson list = new TumlGson();
        for (int i = 0; i < items.size(); i++) {
            list.addValue(items.get(i).serialize());
        }
        return list.serialize();
    }

    // убирает все теги того же процесса (id и тип)
    public void remove(TagData tag) {
        int i = 0;
        while (i < items.size()) {
            if (items.get(i).sameAs(tag)) {
                items.remove(i);
                continue;
            }
            i++;
        }
    }
}
