/*
 * Holds a view's display settings and a numeric kind that the predicates read: 9 counts as done, 6
 * as pending, 8 as failed, and any kind other than 0 or 9 as active, so pending and failed views
 * are active too. The kind can be read but is set only by load, which reads the same eight fields
 * that serialize writes.
 */
package app.config;

import datapacket.TumlGson;

public class ViewState  {
    private int kind = 0;
    
    public boolean enabled = false;
    public String label = "";
    public String name = "";
    public int order = 0;
    public String tag = "";
    public boolean required = false;
    public String comment = "";
    public int getKind() { return kind; }
    public boolean isDone() { return kind == 9; }
    public boolean isPending() { return kind == 6; }
    public boolean isFailed() { return kind == 8; }
    public boolean isActive() { return kind != 0 && kind != 9; }
    
    public void load(String serializedData) {
        // Empty text leaves every field unchanged.
        if (!serializedData.isEmpty()) {
            TumlGson g = new TumlGson();
            g.parse(serializedData);
            name = g.take("E1");
            tag = g.take("88");
            order = g.getInt("79");
            label = g.take("5K");
            kind = g.getInt("03");
            required = g.getBool("4D");
            enabled = g.getBool("1A");
            comment = g.take("06");
        }
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        g.addEntry("E1", name);
        g.addEntry("88", tag);
        g.addInt("79", order);
        g.addEntry("5K", label);
        g.addInt("03", kind);
        g.addBool("4D", required);
        g.addBool("1A", enabled);
        g.addEntry("06", comment);
        return g.serialize();
    }
    
}
