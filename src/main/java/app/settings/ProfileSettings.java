/*
 * Keeps layout, display and content settings and moves them to and from TumlGson text under
 * two-character keys. load and save must use the same key for each field, though they list the
 * keys in different orders; the nested ProfileData is stored as its own serialized text.
 */
package app.settings;

import app.store3.ProfileData;

import datapacket.TumlGson;

import java.util.ArrayList;

public class ProfileSettings {
    public int type = 0;
    public String title = "";
    public boolean editable = false;
    public boolean hidden = false;
    public boolean wrapText = false;
    public ArrayList<String> values = new ArrayList<String>();
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;
    public int order = 0;
    public int padding = 0;
    public int style = 0;
    public int alignment = 0;
    public boolean border = false;
    public boolean scrollable = false;
    public boolean autoSize = false;
    public float scale = 0.0f;
    public float opacity = 0.0f;
    public String description = "";
    public ProfileData data = new ProfileData();

    public boolean isDisplayMode() {
        // Types 6, 7 and 8 count as display mode; every other type returns false.
        return this.type == 6 || this.type == 7 || this.type == 8;
    }

    public void load(String text) {
        // An empty text keeps every field at its current value, including the defaults of zero,
        // false and empty.
        if (text.isEmpty())
            return;
        TumlGson parser = new TumlGson();
        parser.parse(text);
        type = parser.getInt("03");
        title = parser.take("77");
        editable = parser.getBool("1A");
        values = parser.getStringList("1E");
        order = parser.getInt("39");
        left = parser.getInt("04");
        top = parser.getInt("05");
        padding = parser.getInt("3A");
        hidden = parser.getBool("2C");
        wrapText = parser.getBool("D1");
        style = parser.getInt("B8");
        border = parser.getBool("CA");
        // data is not replaced; it loads its own fields from the text stored under D0.
        data.load(parser.take("D0"));
        width = parser.getInt("28");
        height = parser.getInt("29");
        scrollable = parser.getBool("5D");
        alignment = parser.getInt("34");
        autoSize = parser.getBool("3S");
        // scale and opacity are the only float fields, read with getFloat and written with
        // addFloat.
        scale = parser.getFloat("E1");
        description = parser.take("78");
        opacity = parser.getFloat("7E");
    }

    public String save() {
        TumlGson parser = new TumlGson();
        parser.addInt("03", type);
        parser.addEntry("77", title);
        parser.addBool("1A", editable);
        parser.addBool("2C", hidden);
        parser.addStringList("1E", values);
        parser.addInt("39", order);
        parser.addInt("04", left);
        parser.addInt("05", top);
        parser.addInt("28", width);
        parser.addInt("29", height);
        parser.addInt("3A", padding);
        parser.addBool("D1", wrapText);
        parser.addInt("B8", style);
        // ProfileData.serialize produces the text that data.load reads back in load.
        parser.addEntry("D0", data.serialize());
        parser.addBool("3S", autoSize);
        parser.addFloat("E1", scale);
        parser.addEntry("78", description);
        parser.addBool("5D", scrollable);
        parser.addInt("34", alignment);
        parser.addBool("CA", border);
        parser.addFloat("7E", opacity);

        return parser.serialize();
    }
}
