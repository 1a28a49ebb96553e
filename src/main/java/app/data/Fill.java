/*
 * Holds one fill as either a source string with a brush config built from it (type 0) or a
 * gradient transform (any other type), plus alpha and tint, and round-trips it through a TumlGson
 * record in which key "27" carries whichever payload the type selects.
 */
package app.data;

import app.draw.ConfigFlags;
import datapacket.TumlGson;

public class Fill {
    public String source = "";

    public Transform gradient = new Transform();

    public int type = 0;
    public int alpha = 0;
    public int tint = 0;
    public ConfigFlags brush = null ;

    public Fill() {
    }

    public void load(String json)
    {
        // An empty string leaves every field at its current value.
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        type = parser.getInt("03");

        if (type == 0) {
            source = parser.take("27") ;
            // brush stays null until a type-0 payload has been loaded.
            brush = new ConfigFlags(false) ;
            brush.load(source) ;
        }
        else gradient.load(parser.take("27"));

        alpha = parser.getInt("04") ;
        tint = parser.getInt("05") ;
    }

    public String save() {
        TumlGson builder = new TumlGson() ;
        builder.addInt("03", type);
        builder.addEntry("27", (type == 0) ? source : gradient.save()) ;
        builder.addInt("04", alpha) ;
        builder.addInt("05", tint) ;

        return builder.serialize() ;
    }

    public boolean hasContent() {
        return (type == 0) ? !source.isEmpty() : !gradient.empty;
    }
}
