/*
 * Holds a list of groups, each with a level, lists of member ids and member levels, and two flags,
 * and turns the list to and from a string. The list string holds one value per group, and each
 * value is that group's own serialized record, so load and save hand every entry to Group.
 */
package app.store3;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class MemberGroupList {
    public ArrayList<Group> items = new ArrayList<>();

    /**
     * Appends copies of the other list's groups after any groups already held, since items is not
     * cleared first. Returns true only if the other list had at least one group.
     */
    public boolean copyFrom(MemberGroupList other)
    {
        Group item;

        for (int count = 0; count < other.items.size(); count++) {
            item = new Group();
            item.copyFrom(other.items.get(count));
            items.add(item);
        }
        return other.items.size() > 0;
    }

    public void load(String string)
    {
        TumlGson group;
        Group item;

        // Existing groups are dropped even when the input is empty, so loading an empty string
        // leaves an empty list.
        items.clear();
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            for (int count = 0; count < group.values.size(); count++) {
                item = new Group();
                item.load(group.values.get(count));
                items.add(item);
            }
        }
    }

    public String save()
    {
        TumlGson group = new TumlGson();
        for (Group item : items) {
            group.addValue(item.save());
        }
        return group.serialize();
    }

    public static class Group {
        public int level = 0;
        public ArrayList<UUID> memberIds = new ArrayList<>();
        public ArrayList<Integer> memberLevels = new ArrayList<>();
        public boolean muted = false;
        public boolean pinned = false;

        /**
         * Copies the elements into this group's own lists, so later changes to the other group's
         * lists do not show up here.
         */
        public void copyFrom(Group other)
        {
            level = other.level;
            memberIds.clear();
            for (int count = 0; count < other.memberIds.size(); count++) {
                memberIds.add(other.memberIds.get(count));
            }
            memberLevels.clear();
            for (int count = 0; count < other.memberLevels.size(); count++) {
                memberLevels.add(other.memberLevels.get(count));
            }
            muted = other.muted;
            pinned = other.pinned;
        }

        public void load(String string)
        {
            TumlGson obj;

            // An empty string leaves every field as it was. Otherwise each field is read under the
            // same key that save writes, so the keys in load and save must stay paired.
            if (!string.isEmpty()) {
                obj = new TumlGson();
                obj.parse(string);

                memberIds = obj.getGuidList("D7");
                memberLevels = obj.getIntList("6H");
                level = obj.getInt("03");
                muted = obj.getBool("3I");
                pinned = obj.getBool("8D");
            }
        }

        public String save()
        {
            TumlGson obj = new TumlGson();

            obj.addUuidList("D7", memberIds);
            obj.addIntList("6H", memberLevels);
            obj.addInt("03", level);
            obj.addBool("3I", muted);
            obj.addBool("8D", pinned);
            return obj.serialize();
        }
    }
}
