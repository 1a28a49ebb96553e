/*
 * Holds a set of integer values and boolean flags plus a nested Fill, and round-trips them through
 * a TumlGson record keyed by short codes. load overwrites every field from the parsed record and
 * hands the "40" string to Fill.load, while save writes each field back under the same key, so a
 * load followed by a save keeps the same set of keys.
 */
package app.data;

import datapacket.TumlGson;

public class Settings2 {
    /**
     * These defaults hold when load gets an empty string. duration 1000, zoomPercent 100 and
     * smoothing true are the non-zero ones.
     */
    public int duration = 1000 ;
    public int x = 0 ;
    public int y = 0 ;
    public int positionMode = 0 ;
    public int angle = 0 ;
    public int scale = 0 ;
    public boolean setsScale = false ;
    public boolean rotationPlus2 = false ;
    public boolean rotationMinus2 = false ;
    public boolean setsRotation = false ;
    public int linkedIndex = 0 ;
    public boolean setsLink = false ;
    public int rotation = 0 ;
    public int zoomPercent = 100 ;
    public boolean absoluteAngle = false ;
    public boolean smoothing = true ;
    public boolean lockAspect = false ;
    public Fill fill = new Fill() ;

    public Settings2() {
    }

    public void load(String json)
    {
        // Returning early keeps the field defaults, including a Fill left at its own defaults.
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;

        duration = parser.getInt("5A") ;
        x = parser.getInt("04") ;
        y = parser.getInt("05") ;
        angle = parser.getInt("2A") ;
        scale = parser.getInt("B1") ;
        rotation = parser.getInt("B2") ;
        setsScale = parser.getBool("34") ;
        rotationPlus2 = parser.getBool("30") ;
        rotationMinus2 = parser.getBool("31") ;
        setsRotation = parser.getBool("06") ;
        zoomPercent = parser.getInt("32") ;
        absoluteAngle = parser.getBool("D5") ;
        smoothing = parser.getBool("2C") ;
        lockAspect = parser.getBool("AC") ;
        setsLink = parser.getBool("D0") ;
        linkedIndex = parser.getInt("35") ;
        // The fill arrives as a nested serialized string, and Fill.load leaves the current fill as
        // it is when that string is empty.
        fill.load(parser.take("40")) ;
        positionMode = parser.getInt("C5") ;
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;

        builder.addInt("5A",duration) ;
        builder.addInt("04",x) ;
        builder.addInt("05",y) ;
        builder.addInt("2A",angle) ;
        builder.addInt("B1",scale) ;
        builder.addInt("B2",rotation) ;
        builder.addBool("34",setsScale) ;
        builder.addBool("30",rotationPlus2) ;
        builder.addBool("31",rotationMinus2) ;
        builder.addBool("06",setsRotation) ;
        builder.addInt("32",zoomPercent) ;
        builder.addBool("D5",absoluteAngle) ;
        builder.addBool("2C",smoothing) ;
        builder.addBool("AC",lockAspect) ;
        builder.addBool("D0",setsLink) ;
        builder.addInt("35",linkedIndex) ;
        builder.addInt("C5",positionMode) ;
        // Fill.save writes either its source or its gradient under its own key, chosen by its
        // type.
        builder.addEntry("40", fill.save()) ;

        return builder.serialize() ;
    }
}
