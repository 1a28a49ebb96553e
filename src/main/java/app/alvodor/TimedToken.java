/*
 * Carries an id with a start time and an offset, serialized to and from a keyed TumlGson string.
 */
package app.alvodor;

import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.UUID;

public class TimedToken {

    public UUID uuid;
    public long startTime;
    public long offset;

    public TimedToken(){
        uuid = null;

        // Com and proc modes stamp the current time; other modes start at 0.
        if(AppController.isComOrProc())
            startTime = AppUtils.nowMillis();
        else
            startTime = 0;

        offset = 0;
    }

    public void copyFrom(TimedToken token){
        uuid = token.uuid;
        startTime = token.startTime;
        offset = token.offset;
    }

    public void parse(String state) {
        // An empty state leaves the fields unchanged.
        if(!state.isEmpty()){
            TumlGson doc = new TumlGson();
            doc.parse(state);
            uuid = doc.getGuid("8D");
            startTime = doc.getLong("C1");
            offset = doc.getLong("CE");
        }
    }

    public String toToken() {
        TumlGson doc = new TumlGson();
        doc.addUuid("8D", uuid);
        doc.addLong("C1", startTime);
        doc.addLong("CE", offset);

        return doc.serialize();
    }

}
