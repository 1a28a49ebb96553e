package app.data;

import datapacket.TumlGson;
import java.util.UUID;

/**
 * Reads the id of a data source from its description (an svg list record: 01 id, 02 name).
 */
public class SourceParser {
    public UUID uuid = null;
    public String name = "";

    /**
     * An empty description leaves uuid null.
     */
    public void parse(String json) {
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;
        uuid = parser.getGuid("01") ;
        name = parser.take("02") ;
    }
}
