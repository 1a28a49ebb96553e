/*
 * Carries one request's fields and turns them into a keyed TumlGson state string, or back from
 * one. A single store is reused by both directions and cleared around each use, so parsed entries
 * never leak into the next output.
 */
package app.alvodor;

import app.process.AppController;
import datapacket.TumlGson;

import java.util.UUID;

public class BlobRequest {
    public int limit;
    public int command;
    public UUID requestId;
    public UUID userId;
    public int mode;
    public int result;
    public String payload;
    public boolean enabled;

    private final TumlGson store;

    public BlobRequest(){
        // Com and proc modes start with limit 0; other modes start with 999999.
        if( AppController.isComOrProc() )
            limit = 0;
        else
            limit = 999999;

        command = 0;
        requestId = null;
        userId = null;
        mode = 0;
        result = 0;
        payload = "";
        enabled = false;

        store = new TumlGson();
    }

    public void parseState(String state){
        // An empty state leaves every field at its current value.
        if(!state.isEmpty()) {
            store.parse(state);
            limit = store.getInt("13");
            command = store.getInt("8F");
            requestId = store.getGuid("8D");
            userId = store.getGuid("A7");
            mode = store.getInt("01");
            result = store.getInt("9E");
            payload = store.take("27");
            enabled = store.getBool("E5");
            store.clear();
        }
    }

    public String toStateString(){
        store.clear();

        // Command 98 is sent without a limit entry.
        if( command != 98 )
            store.addInt("13", limit);

        store.addInt("8F", command);

        store.addUuid("8D", requestId);
        store.addUuid("A7", userId);
        store.addInt("01", mode);
        store.addInt("9E", result);
        store.addEntry("27", payload);
        store.addBool("E5", enabled);

        String state = store.serialize();

        store.clear();
        return state;
    }

}
