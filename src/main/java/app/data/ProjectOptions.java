package app.data;

import datapacket.TumlGson;
import java.util.ArrayList;

/**
 * Project options record (key "0K" of a Project): kept entry by entry, so a save writes back what load read.
 */
public class ProjectOptions {
    public ArrayList<String> keys = new ArrayList<>();
    public ArrayList<String> values = new ArrayList<>();

    public ProjectOptions() {
    }

    public void load(String json) {
        keys.clear() ;
        values.clear() ;
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        keys.addAll(parser.keys) ;
        values.addAll(parser.values) ;
    }

    public String save() {
        TumlGson builder = new TumlGson() ;
        for (int i = 0; i < keys.size(); i++) builder.addEntry(keys.get(i), values.get(i)) ;
        return builder.serialize() ;
    }
}
