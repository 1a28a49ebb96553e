/*
 * Holds one user's profile fields and converts them to and from TumlGson text. The constructor
 * picks the initial id and sync time by platform, and load overwrites fields from a payload.
 * applyUpdate wraps load, keeps a sync entry's time in step with the context, and flags the
 * tracker when that time changes.
 */
package app.store;

import app.desk.DirtyTracker;
import localization.Translations;
import app.process.AppController;
import app.process.AppUtils;
import app.sync.SyncList;
import app.sync2.Context2;
import datapacket.TumlGson;
import java.util.UUID;

public class UserProfile {
    public boolean active;
    public UUID uuid;
    public String nickname;
    public String lastName;
    public String firstName;
    public String middleName;
    public String birthDate;
    public String country;
    public String email;
    public String phone;
    public int level;
    public int score;
    public long lastSeen;
    public long lastSyncTime;

    /**
     * On mobile or desktop the id and sync time start empty and come from a later load; elsewhere
     * a fresh uuid and the current time are assigned.
     */
    public UserProfile() {
        // Если это не сервер, то где-нибудь - на компьютере или телефоне
        if (AppController.isMobileOrDesk()) {
            lastSyncTime = 0;
            this.uuid = null;
        } else {
            // Если это сервер...
            lastSyncTime = AppUtils.nowMillis();
            this.uuid = AppUtils.newUuid();
        }

        active = false;
        nickname = "";
        email = "";
        phone = "";
        lastName = "";
        firstName = "";
        middleName = "";
        birthDate = "";
        country = "";
        level = 0;
        score = 0;
        lastSeen = 0;

    }

    /**
     * A payload without an id keeps the current uuid, but every other field read here is replaced.
     * The language level is also passed to Translations.setLanguage, so loading a profile changes
     * the state that Translations holds.
     */
    public void load(String ap) {
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(ap);

        // uuid профиля
        UUID uuid = tumlGson.getGuid("91");
        if (uuid != null)
            this.uuid = uuid;

        this.active = tumlGson.getBool("0M");
        this.lastName = tumlGson.take("9B");
        this.firstName = tumlGson.take("02");
        this.middleName = tumlGson.take("96");
        this.birthDate = tumlGson.take("98");
        this.nickname = tumlGson.take("76");

        country = tumlGson.take("99");
        email = tumlGson.take("97");
        phone = tumlGson.take("94");

        level = tumlGson.getInt("43");
        Translations.setLanguage(level);
        lastSyncTime = tumlGson.getLong("C1");
    }

    /**
     * An empty payload is ignored. The tracker is marked dirty only when the entry time differs
     * from context2.timestamp, so a second update with the same context timestamp reloads the
     * fields without marking again.
     */
    public void applyUpdate(String payload, Context2 context2, SyncList.Entry entry, DirtyTracker dirtyTracker) {
        if (payload.isEmpty())
            return;
        load(payload);
        if (entry.time != context2.timestamp) {
            entry.time = context2.timestamp;
            dirtyTracker.markDirty();
        }
    }

    /**
     * score and lastSeen are not written, and load does not read them, so they keep their
     * in-memory values.
     */
    public String serialize() {
        TumlGson tumlGson = new TumlGson();
        // Флаг активности пользователя
        tumlGson.addBool("0M", this.active);
        // идентификатор пользователя
        tumlGson.addUuid("91", this.uuid);
        // ник пользователя
        tumlGson.addEntry("76", this.nickname);
        // фамилия, имя, отчество пользователя
        tumlGson.addEntry("9B", this.lastName);
        tumlGson.addEntry("02", this.firstName);
        tumlGson.addEntry("96", this.middleName);
        // день рождения
        tumlGson.addEntry("98", this.birthDate);
        // страна пользователя
        tumlGson.addEntry("99", country);
        // email, телефон
        tumlGson.addEntry("97", email);
        tumlGson.addEntry("94", phone);
        // язык
        tumlGson.addInt("43", level);
        // Время последней синхронизации
        tumlGson.addLong("C1", lastSyncTime);

        return tumlGson.serialize();
    }
}
