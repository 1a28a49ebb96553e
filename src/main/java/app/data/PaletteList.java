/*
 * Keeps an ordered list of palettes and converts it to and from a TumlGson list whose values are
 * per-palette strings, clearing the list before load so it holds only the decoded palettes, in
 * payload order.
 */
package app.data;

import datapacket.TumlGson;
import java.util.ArrayList;

public class PaletteList {
    public ArrayList<Palette> palettes = new ArrayList<>();

    public void load(String json)
    {
        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        palettes.clear() ;
        Palette palette ;

        for (int i = 0; i < parser.values.size(); i++)
        {
            palette = new Palette() ;
            palette.load(parser.values.get(i)) ;
            palettes.add(palette);
        }
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;
        for (int i = 0; i < palettes.size(); i++) builder.addValue(palettes.get(i).save());
        return builder.serialize();
    }
}
