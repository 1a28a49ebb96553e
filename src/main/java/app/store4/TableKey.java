/*
 * Holds a table's uuid and the counter that hands out row ids, stored with TumlGson under "03" and
 * "01".
 */
package app.store4;

import datapacket.TumlGson;
import java.util.UUID;

public class TableKey {
    public UUID uuid;
    private int counter;

    public TableKey(UUID uuid) {
        this.uuid = uuid;
        this.counter = 0;
    }

    public TableKey(String gs) {
        uuid = null;
        counter = 0;
        this.load(gs);
    }

    private void load(String gs) {
        TumlGson gs1 = new TumlGson();
        gs1.parse(gs);

        uuid = gs1.getGuid("03");
        counter = gs1.getInt("01");
    }

    /**
     * Returns the next id, starting at 1; once the counter reaches Integer.MAX_VALUE the call
     * returns 0, and the following call returns 1 again.
     */
    public int nextCounter(){
        int value;
        if (counter == Integer.MAX_VALUE) value = 0;
        else {
            ++counter;
            value = counter;
        }
        counter = value;
        return value;
    }
    public String serialize(){
        TumlGson gs = new TumlGson();
        gs.addUuid("03", this.uuid);
        gs. addInt("01", this.counter);

        return gs.serialize();
    }
}
