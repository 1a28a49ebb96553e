package app.stats;

import app.config.ValueTable;

/**
 * Named statistic values of an entity, kept as a key/value table (EntityStore key 0K).
 */
public class Stats {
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
