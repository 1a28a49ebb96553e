/*
 * Stores one key/value string pair and round-trips it through a TumlGson record under keys "B1"
 * and "02"; an empty string on load leaves both fields unchanged.
 */
package app.data;

import datapacket.TumlGson;

public class Label {
    public String key ;

    public String value ;

    public Label() {
        key = "" ;
        value = "" ;
    }

    /**
     * Copies both strings from the given label.
     */
    public Label(Label label) {
        key = label.key ;
        value = label.value ;
    }

    public void load(String json) {
        if (json.isEmpty()) return ;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;
        key = parser.take("B1") ;
        value = parser.take("02") ;
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;

        builder.addEntry("B1", key) ;
        builder.addEntry("02", value) ;

        return builder.serialize() ;
    }
}
