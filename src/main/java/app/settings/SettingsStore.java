/*
 * Holds list-editing settings loaded from and saved to TumlGson text, and updateList edits a
 * ';'-separated list according to those settings and a mode. index picks the entry that the
 * replace and delete modes act on.
 */
package app.settings;

import app.process.AppUtils;

import datapacket.TumlGson;

import java.util.ArrayList;

public class SettingsStore {
    public boolean enabled = false;
    public boolean strict = false;
    public String fieldName = "";
    public ArrayList<String> items = new ArrayList<String>();
    public final int limit = 0x186A0;
    /**
     * index is neither loaded nor saved, so callers set it before calling updateList.
     */
    public int index = 0;

    public int getMaxSize() {
        return 768;
    }

    public int getBufferSize() {
        return 1024;
    }

    public void load(String text) {
        if (text.isEmpty())
            return;
        TumlGson parser = new TumlGson();
        parser.parse(text);
        enabled = parser.getBool("3G");
        strict = parser.getBool("37");
        fieldName = parser.take("88");
        items = parser.getStringList("AD");
    }

    // Updates list content by add, replace, or delete.
    public String updateList(String value, String oldList, int mode) {
        // When disabled or when there is no old list, the new value is returned unchanged.
        if (!enabled)
            return value;
        if (oldList.isEmpty())
            return value;

        ArrayList<String> parts = AppUtils.splitString(oldList, ";");
        if (mode != 1) {
            if (mode == 2) {
                // Mode 2 deletes and mode 1 replaces the entry at index; with parts "a;b;c" and
                // index 1 they give "a;c" and, for value "x", "a;x;c". An index past the end falls
                // through and returns value.
                if (parts.size() > index) {
                    parts.remove(index);
                    return AppUtils.joinStrings(";", parts);
                }
            }
            else if (mode == 0) {
                // Mode 0 appends a missing value: oldList "a;b" and value "c" give "a;b;c".
                if (!parts.contains(value))
                    value = oldList + ";" + value;
            }
        }
        else {
            if (parts.size() > index) {
                parts.set(index, value);
                return AppUtils.joinStrings(";", parts);
            }
        }

        return value;
    }

    public String save() {
        TumlGson parser = new TumlGson();

        parser.addBool("3G", enabled);
        parser.addBool("37", strict);
        parser.addEntry("88", fieldName);
        parser.addStringList("AD", items);

        return parser.serialize();
    }
}
