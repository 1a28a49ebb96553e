/*
 * Keeps the project's groups together with a tag list and serializes both into one TumlGson
 * record, with the groups under key "40" and the tags under "D6". Groups are matched by UUID
 * through a linear search that findGroup shares with load, which uses it to merge incoming groups
 * by id. Each Group stores display flags, an origin, an opacity and an ordered list of Settings2
 * items that are nested as their own serialized strings.
 */
package app.data;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class GroupList {
    public ArrayList<Group> groups = new ArrayList<>();
    public TagList tags = new TagList();

    public Group findGroup(UUID groupId) {
        if (groupId == null) return null;
        int groupIndex = indexOfGroup(groupId);
        if (groupIndex != -1) return groups.get(groupIndex);
        return null;
    }

    /**
     * Linear scan comparing ids with equals; a null id never matches, so it returns -1 without
     * scanning.
     */
    public int indexOfGroup(UUID groupId) {
        if (groupId == null) return -1;
        for (int i = 0; i < groups.size(); i++)
            if (groupId.equals(groups.get(i).id)) return i;
        return -1;
    }

    public void load(String json) {
        // An empty string leaves both the groups and the tags untouched.
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson();

        parser.parse(json);
        tags.load(parser.take("D6"));
        // The same parser is reused for the group list; the "40" string is taken before parse is
        // called on it.
        parser.parse(parser.take("40"));

        // Existing groups are dropped only when the payload has at least one group, so an empty
        // group list keeps the current ones.
        if (parser.values.size() > 0) groups.clear();

        int groupIndex;
        Group group;

        for (int i = 0; i < parser.values.size(); i++) {
            group = new Group();
            group.load(parser.values.get(i));
            groupIndex = indexOfGroup(group.id);

            // A repeated id replaces the earlier entry in place: ids A, B, A give [second A, B].
            // Groups with a null id are always appended.
            if (groupIndex == -1) groups.add(group);
            else groups.set(groupIndex, group);
        }
    }

    public String save() {
        TumlGson builder = new TumlGson();
        for (Group group: groups) builder.addValue(group.save());
        builder.addEntry("40", builder.serialize());
        builder.addEntry("D6", tags.save());

        return builder.serialize();
    }

    public static class Group {
        public UUID id = null;
        public String name = "";
        public boolean visible = true;
        public int order = 0;
        public boolean locked = false;
        public boolean collapsed = false;
        public int originX = 0;
        public int originY = 0;
        public ArrayList<Settings2> items = new ArrayList<>();
        public float opacity = 1.0f;

        public Group() {
        }

        public void load(String json) {
            if (json.isEmpty()) return;

            TumlGson parser = new TumlGson();
            TumlGson itemsParser = new TumlGson();

            parser.parse(json);
            id = parser.getGuid("01");
            name = parser.take("02");
            visible = parser.getBool("95");
            opacity = parser.getFloat("17");
            order = parser.getInt("13");
            locked = parser.getBool("A2");
            originX = parser.getInt("04");
            originY = parser.getInt("05");
            collapsed = parser.getBool("C8");
            itemsParser.parse(parser.take("40"));

            Settings2 item;

            // Items are appended to the items list in payload order.
            for (int i = 0; i < itemsParser.values.size(); i++) {
                item = new Settings2();
                item.load(itemsParser.values.get(i));
                items.add(item);
            }
        }

        public String save() {
            TumlGson builder = new TumlGson();
            TumlGson itemsBuilder = new TumlGson();

            builder.addUuid("01", id);
            builder.addEntry("02", name);
            builder.addBool("95", visible);
            builder.addFloat("17", opacity);
            builder.addInt("13", order);
            builder.addBool("A2", locked);
            builder.addInt("04", originX);
            builder.addInt("05", originY);
            builder.addBool("C8", collapsed);

            for (int i = 0; i < items.size(); i++)
                itemsBuilder.addValue(items.get(i).save());

            builder.addEntry("40", itemsBuilder.serialize());

            return builder.serialize();
        }
    }
}
