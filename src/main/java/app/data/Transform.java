package app.data;

import datapacket.TumlGson;

/**
 * Offset, scale and rotation of a scene, frame or gradient fill; empty until a non-empty record is loaded.
 */
public class Transform {
    public float x = 0;
    public float y = 0;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float rotation = 0;
    /**
     * True while nothing is stored; Fill.hasContent reads it for gradient fills.
     */
    public boolean empty = true;

    public Transform() {
    }

    /**
     * Replaces every field. An empty string resets to the identity and marks the transform empty.
     */
    public void load(String json) {
        x = 0;
        y = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;
        rotation = 0;
        empty = json.isEmpty();
        if (empty) return;

        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        x = parser.getFloat("38") ;
        y = parser.getFloat("1S") ;
        scaleX = parser.getFloatDef("3X", 1.0f) ;
        scaleY = parser.getFloatDef("3Y", 1.0f) ;
        rotation = parser.getFloat("1R") ;
    }

    /**
     * An empty transform saves as "", so load marks it empty again.
     */
    public String save() {
        if (empty) return "";

        TumlGson builder = new TumlGson() ;
        builder.addFloat("38", x) ;
        builder.addFloat("1S", y) ;
        if (scaleX != 1.0f) builder.addFloat("3X", scaleX) ;
        if (scaleY != 1.0f) builder.addFloat("3Y", scaleY) ;
        builder.addFloat("1R", rotation) ;
        String result = builder.serialize() ;
        // An identity transform writes no entry; a marker keeps it non-empty after reload.
        if (result.isEmpty()) {
            builder.addInt("3Z", 1) ;
            result = builder.serialize() ;
        }
        return result ;
    }
}
