package app.data;

import datapacket.TumlGson;
import java.util.UUID;

/**
 * Reads the id of a data source from its description (an svg list record, id under 01).
 */
public class SourceParser {
    public UUID uuid = null;

    /**
     * An empty description leaves uuid null.
     */
    public void parse(String json) {
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;
        uuid = parser.getGuid("01") ;
    }
}
