package account;

import app.process.AppPaths;
import app.process.AppUtils;
import app.store.UserProfile;
import app.store2.RecordStore;
import app.trip.TripList;
import datapacket.TumlGson;

import java.util.UUID;

/**
 * Учетная запись устройства: профиль пользователя, серверы компаний и поездки. Хранится в файле
 * baseDir/<deviceId>.dat, который пишет Navigator.saveSettings (serialize).
 */
public class Account {
    public final UserProfile user = new UserProfile();
    public final RecordStore servers = new RecordStore();
    public final TripList trips = new TripList();

    /**
     * Reads the account file of the given device id. A null id, an unknown base dir or a missing
     * file leave the current values in place.
     */
    public void load(UUID deviceId) {
        if (deviceId == null || AppPaths.baseDir.isEmpty()) {
            return;
        }
        String path = AppPaths.baseDir.concat("/").concat(deviceId.toString()).concat(".dat");
        // Same key as the writer, Navigator.saveSettings.
        String text = AppUtils.readFileText(path, "<PARAMS_ENCRYPTION_KEY>", false);
        if (text.isEmpty()) {
            return;
        }
        TumlGson doc = new TumlGson();
        doc.parse(text);
        String profile = doc.take("8D");
        if (!profile.isEmpty()) {
            user.load(profile);
        }
        servers.load(doc.take("0N"));
        trips.load(doc.take("0T"));
    }

    public String serialize() {
        TumlGson doc = new TumlGson();
        doc.addEntry("8D", user.serialize());
        doc.addEntry("0N", servers.serialize());
        doc.addEntry("0T", trips.serialize());
        return doc.serialize();
    }
}
