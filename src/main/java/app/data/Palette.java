/*
 * Holds a named list of integer colors, serialized under "02" and "B1", and looks colors up by
 * index with wrap-around.
 */
package app.data;

import datapacket.TumlGson;
import java.util.ArrayList;

public class Palette {
    public String name = "";
    public ArrayList<Integer> colors = new ArrayList<>();

    public int colorAt(int index) {
        // Indices past the end wrap, so with 5 colors index 7 reads color 2. A negative index or
        // an empty list gives 0 before normalizing.
        if (!colors.isEmpty() && index >= colors.size()) index = index % colors.size();
        int color = (index < 0 || index >= colors.size()) ? 0 : colors.get(index);
        return Scene.normalizeArgb(color);
    }

    public void load(String json) {
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;
        name = parser.take("02") ;
        colors = parser.getIntList("B1") ;
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;
        builder.addEntry("02", name) ;
        builder.addIntList("B1", colors) ;
        return builder.serialize();
    }
}
