package app.store3;

import app.config.ValueTable;

/**
 * Extra named values of a control descriptor, kept as a key/value table (ProfileSettings key D0).
 */
public class ProfileData {
    private final ValueTable values = new ValueTable();

    // replace the values with those of a serialized list; an empty string leaves none
    public void load(String string)
    {
        values.clearAll();
        values.loadEntries(string, false);
    }

    public String serialize()
    {
        return values.serialize();
    }
}
