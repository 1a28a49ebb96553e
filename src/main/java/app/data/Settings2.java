package app.data;

import datapacket.TumlGson;

public class Settings2 {
    /**
     * These defaults hold when load gets an empty string. undoLimit 1000, zoomPercent 100 and
     * smoothing true are the non-zero ones.
     */
    public int undoLimit = 1000 ;
    public int gridSize = 0 ;
    public int snapSize = 0 ;
    public int exportQuality = 0 ;
    public int zoom = 0 ;
    public int defaultWidth = 0 ;
    public boolean showGrid = false ;
    public boolean showRulers = false ;
    public boolean snapToGrid = false ;
    public boolean antialias = false ;
    public int rotation = 0 ;
    public boolean invert = false ;
    public int defaultHeight = 0 ;
    public int zoomPercent = 100 ;
    public boolean autoSave = false ;
    public boolean smoothing = true ;
    public boolean lockAspect = false ;
    public Fill fill = new Fill() ;

    public Settings2() {
    }

    public void load(String json)
    {
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;

        // Non-empty input overwrites every field from its key, including the non-zero defaults.
        // Keys are local to this object, since "04" and "05" mean other things in Fill and Group.
        undoLimit = parser.getInt("5A") ;
        gridSize = parser.getInt("04") ;
        snapSize = parser.getInt("05") ;
        zoom = parser.getInt("2A") ;
        defaultWidth = parser.getInt("B1") ;
        defaultHeight = parser.getInt("B2") ;
        showGrid = parser.getBool("34") ;
        showRulers = parser.getBool("30") ;
        snapToGrid = parser.getBool("31") ;
        antialias = parser.getBool("06") ;
        zoomPercent = parser.getInt("32") ;
        autoSave = parser.getBool("D5") ;
        smoothing = parser.getBool("2C") ;
        lockAspect = parser.getBool("AC") ;
        invert = parser.getBool("D0") ;
        rotation = parser.getInt("35") ;
        fill.load(parser.take("40")) ;
        exportQuality = parser.getInt("C5") ;
    }

    /**
     * Write order differs from load, and load reads entries by key. A new field needs the same key
     * in both methods.
     */
    public String save()
    {
        TumlGson builder = new TumlGson() ;

        builder.addInt("5A",undoLimit) ;
        builder.addInt("04",gridSize) ;
        builder.addInt("05",snapSize) ;
        builder.addInt("2A",zoom) ;
        builder.addInt("B1",defaultWidth) ;
        builder.addInt("B2",defaultHeight) ;
        builder.addBool("34",showGrid) ;
        builder.addBool("30",showRulers) ;
        builder.addBool("31",snapToGrid) ;
        builder.addBool("06",antialias) ;
        builder.addInt("32",zoomPercent) ;
        builder.addBool("D5",autoSave) ;
        builder.addBool("2C",smoothing) ;
        builder.addBool("AC",lockAspect) ;
        builder.addBool("D0",invert) ;
        builder.addInt("35",rotation) ;
        builder.addInt("C5",exportQuality) ;
        builder.addEntry("40", fill.save()) ;

        return builder.serialize() ;
    }
}
