package app.data;

import app.process.AppUtils;
import datapacket.TumlGson;

/**
 * One style slot of a SlotMap: the font/layer choices for a (style hash, variant) pair, with visibility and lock.
 */
public class Slot {
    public int hash = 0;
    public int variant = 0;
    public int base = -1;
    public int index = -1;
    public int value = -1;
    public int right = -1;
    public boolean hasIndex = false;
    public boolean hasValue = false;
    public boolean hasRight = false;
    public boolean hidden = false;
    public boolean locked = false;

    public Slot() {
    }

    /**
     * A missing index, value or right key leaves its has* flag false, so Project's lookups give -1.
     */
    public void load(String json) {
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        hash = parser.getInt("01") ;
        variant = parser.getInt("04") ;
        base = parser.getIntDef("B1", -1) ;
        String text = parser.take("B2") ;
        hasIndex = !text.isEmpty() ;
        index = hasIndex ? AppUtils.parseIntOrDefault(text, -1, "Slot") : -1 ;
        text = parser.take("B3") ;
        hasValue = !text.isEmpty() ;
        value = hasValue ? AppUtils.parseIntOrDefault(text, -1, "Slot") : -1 ;
        text = parser.take("B4") ;
        hasRight = !text.isEmpty() ;
        right = hasRight ? AppUtils.parseIntOrDefault(text, -1, "Slot") : -1 ;
        hidden = parser.getBool("1A") ;
        locked = parser.getBool("00") ;
    }

    public String save() {
        TumlGson builder = new TumlGson() ;
        builder.addInt("01", hash) ;
        builder.addInt("04", variant) ;
        builder.addEntry("B1", String.valueOf(base)) ;
        // Zero is a valid slot, so these are written as text whenever they are set.
        if (hasIndex) builder.addEntry("B2", String.valueOf(index)) ;
        if (hasValue) builder.addEntry("B3", String.valueOf(value)) ;
        if (hasRight) builder.addEntry("B4", String.valueOf(right)) ;
        builder.addBool("1A", hidden) ;
        builder.addBool("00", locked) ;
        return builder.serialize() ;
    }
}
