/*
 * Holds a list of profiles together with a limit value and converts the list to and from a
 * serialized string, one value per profile. It also reports whether any profile is in use and
 * whether a value table names any profile by its details label or tag.
 */
package app.store3;

import app.config.ValueTable;
import app.config.ViewState;
import datapacket.TumlGson;
import java.util.ArrayList;

public class ProfileList {
    /**
     * Starts at 400 and is overwritten by load with the order of each loaded profile, so after a
     * load it holds the last profile's order. An empty input leaves it as it was.
     */
    public int limit = 400;
    public ArrayList<Profile> items = new ArrayList<>();

    // check whether any profile has a kind and a non-empty value
    public boolean hasActive()
    {
        for (int count = 0; count < items.size(); count++) {
            // A profile counts only when its kind is nonzero and its value string is non-empty.
            if (items.get(count).kind != 0 && !items.get(count).value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public void load(String string)
    {
        TumlGson group;
        Profile profile;

        items.clear();
        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);
            for (int count = 0; count < group.values.size(); count++) {
                profile = new Profile();
                profile.load(group.values.get(count));
                items.add(profile);
                limit = profile.order;
            }
        }
    }

    public String save()
    {
        TumlGson group = new TumlGson();
        for (Profile profile : items) {
            group.addValue(profile.save());
        }
        return group.serialize();
    }

    // check whether any entry key in the table matches a profile's label or tag
    public boolean matches(ValueTable table)
    {
        // Every entry is compared with every profile and the method returns at the first match. An
        // empty table or an empty profile list gives false.
        for (ValueTable.ValueEntry entry : table.entries)
        for (Profile profile : items) {
            if (entry.key.equals(profile.details.label) ||
                entry.key.equals(profile.details.tag)) return true;
        }
        return false;
    }

    public static class Profile {
        public int kind = 0;
        public String name = "";
        public String value = "";
        public int order = 0;
        public boolean enabled = true;
        public boolean hidden = false;
        public ViewState details = new ViewState();

        public void load(String string)
        {
            TumlGson group;

            // An empty string leaves the defaults, so a profile loaded from nothing stays enabled.
            // Each field is read under the key that save writes for it.
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);

                kind = group.getInt("03");
                name = group.take("02");
                value = group.take("EF");
                order = group.getInt("05");
                details.load(group.take("1E"));
                enabled = group.getBool("2C");
                hidden = group.getBool("1A");
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();

            group.addInt("03", kind);
            group.addEntry("02", name);
            group.addEntry("EF", value);
            group.addInt("05", order);
            group.addEntry("1E", details.serialize());
            group.addBool("2C", enabled);
            group.addBool("1A", hidden);

            return group.serialize();
        }
    }
}
