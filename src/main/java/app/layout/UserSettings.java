/*
 * Stores per-device preferences and state, reads them from params.dat under the app's base
 * directory, and writes them back as TumlGson text under fixed keys. The constructor creates the
 * session storage and the history index. load reads the file and hands its text to parse, which
 * fills the fields and then refreshes the storage.
 */
package app.layout;

import app.map.CountryIndex;
import app.process.AppPaths;
import app.process.AppUtils;
import app.session.SessionStorage;
import datapacket.TumlGson;
import java.util.Date;
import java.util.UUID;

public class UserSettings {
    public UUID deviceId = null;
    public boolean darkMode = false;
    public int level = 0;
    public int rating = 0;
    public boolean vibrate = false;
    public Date lastSeen = new Date();
    public Date lastSync = new Date();
    public final SessionStorage storage;
    public final CountryIndex history;
    public int maxItems;
    public int selectedId;
    public int selectedSubId;

    /**
     * These defaults hold until parse runs: ten items and no selection, shown as -1.
     */
    public UserSettings(String deviceId) {
        storage = new SessionStorage(deviceId, AppPaths.baseDir, false);
        history = new CountryIndex();
        maxItems = 10;
        selectedId = -1;
        selectedSubId = -1;
    }

    public void load() {
        // An empty result skips parsing, so every field keeps its current value.
        String mLocalDoc = AppUtils.readFileText(AppPaths.baseDir.concat("/params.dat"),"<PARAMS_ENCRYPTION_KEY>", true);
        if (!mLocalDoc.isEmpty()) {
            parse(mLocalDoc);
        }
    }

    public void parse(String input) {
        if (!input.isEmpty()) {
            TumlGson doc = new TumlGson();
            doc.parse(input);
            vibrate = doc.getBool("F3");
            darkMode = doc.getBool("E5");
            // Dates are stored as epoch milliseconds, and the existing Date objects are updated in
            // place.
            lastSeen.setTime(doc.getLong("8C"));
            lastSync.setTime(doc.getLong("EB"));
            deviceId = doc.getGuid("8D");
            level = doc.getInt("01");
            rating = doc.getInt("26");
            history.load(doc.take("0I"), true);
            maxItems = doc.getInt("2B");
            selectedId = doc.getInt("04");
            selectedSubId = doc.getInt("05");
            // Storage is refreshed only after a non-empty document has been parsed.
            storage.refresh();
       }
    }

    /**
     * Uses the same keys as parse, and writes the history index with the same true flag it is
     * loaded with.
     */
    public String serialize() {
        TumlGson doc = new TumlGson();
        doc.addBool("F3", vibrate);
        doc.addBool("E5", darkMode);
        doc.addLong("8C", lastSeen.getTime());
        doc.addLong("EB", lastSync.getTime());
        doc.addUuid("8D", deviceId);
        doc.addInt("01", level);
        doc.addInt("26", rating);
        doc.addEntry("0I", history.serialize(true));
        doc.addInt("2B", maxItems);
        doc.addInt("04", selectedId);
        doc.addInt("05", selectedSubId);
        return doc.serialize();
    }


}
