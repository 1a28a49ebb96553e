/*
 * Holds a list of tags and converts it to and from a serialized string, with each tag stored as
 * its own serialized value in list order.
 */
package app.store3;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class TagList {
    public ArrayList<Tag> items = new ArrayList<>();

    public void load(String string)
    {
        TumlGson group;
        Tag tag;

        // Existing tags are dropped before parsing, so an empty string yields an empty list.
        items.clear();
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            for (int count = 0; count < group.values.size(); count++) {
                tag = new Tag();
                tag.load(group.values.get(count));
                items.add(tag);
            }
        }
    }

    public String save()
    {
        TumlGson group = new TumlGson();
        for (int count = 0; count < items.size(); count++) {
            group.addValue(items.get(count).save());
        }
        return group.serialize();
    }

    public static class Tag {
        public UUID id = null;
        public int type = 0;
        public boolean flag = false;
        public String title = "";
        public String subtitle = "";
        public String label = "";
        public UUID parentId = null;
        public boolean enabled = true;
        public int priority = 0;

        public void load(String string)
        {
            TumlGson group;
            // An empty string leaves the defaults, so such a tag stays enabled with a null id.
            // Each field is read under the key that save writes for it, so the keys must stay
            // paired between the two methods.
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);

                id = group.getGuid("01");
                type = group.getInt("03");
                flag = group.getBool("7E");
                title = group.take("E1");
                subtitle = group.take("88");
                parentId = group.getGuid("D2");
                enabled = group.getBool("1A");
                priority = group.getInt("AB");
                label = group.take("77");
            }
        }

        public String save()
        {
            // The result is one tag's value inside the list string that TagList.save builds.
            TumlGson group = new TumlGson();

            group.addUuid("01", id);
            group.addInt("03", type);
            group.addBool("7E", flag);
            group.addEntry("E1", title);
            group.addEntry("88", subtitle);
            group.addUuid("D2", parentId);
            group.addBool("1A", enabled);
            group.addInt("AB", priority);
            group.addEntry("77", label);
            return group.serialize();
        }
    }
}
