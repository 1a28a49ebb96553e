/*
 * Holds a small settings record (two version numbers, a list of strings and two switches) and
 * converts it to and from TumlGson text under fixed keys.
 */
package app.store;

import datapacket.TumlGson;
import java.util.ArrayList;

public class SettingsBlock {
    public ArrayList<String> values = new ArrayList<String>();
    public int major = 0;
    public int minor = 0;
    public boolean enabled = true;
    public boolean verbose = false;

    public String serialize() {
        TumlGson gson = new TumlGson();
        gson.addInt("E2", major);
        gson.addInt("0R", minor);
        gson.addStringList("9E", values);
        gson.addBool("F7", enabled);
        gson.addBool("51", verbose);
        return gson.serialize();
    }

    /**
     * An empty input keeps the defaults, including enabled true; otherwise every field, the values
     * list among them, is replaced.
     */
    public void parse(String input) {
        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        major = gson.getInt("E2");
        minor = gson.getInt("0R");
        values = gson.getStringList("9E");
        enabled = gson.getBool("F7");
        verbose = gson.getBool("51");
    }
}
