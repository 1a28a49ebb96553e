/*
 * Stores one saved tag-info with its save time and converts it to and from TumlGson text. toText
 * writes the tag's serialized form under key 01 and the time under C1, and parse reads the same
 * two keys back.
 */
package app.actions;

import datapacket.TumlGson;

/** Один сохраненный тегинфо */
public class Record {
    /** Тегинфо */
    public TagData data = new TagData();
    /** Время сохранения */
    public long timestamp = 0;

    /**
     * An empty string leaves both data and timestamp unchanged.
     */
    public void parse(String ser) {
        if (!ser.isEmpty()) {
            TumlGson sd = new TumlGson();
            sd.parse(ser);
            data.parseFrom(sd.take("01"));
            timestamp = sd.getLong("C1");
        }
    }

    public String toText() {
        TumlGson sd=new TumlGson();
        sd.addEntry("01", data.serialize());
        sd.addLong("C1", timestamp);
        return sd.serialize();
    }

}
