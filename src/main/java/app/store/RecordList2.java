/*
 * Holds an in-memory list of document records keyed by uuid and moves it to and from TumlGson
 * text. load and loadAndCount merge incoming records: a record with an existing uuid replaces the
 * old one in place, and a new one is appended. removeEntries drops the records named in a list of
 * id entries. Lookups are linear scans, either by uuid through indexOf or by owner uuid.
 * updateTimestamp, loadAndCount and removeEntries write times into each record's TimedToken and
 * into Context2 updateTime.
 */
package app.store;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordList2 {
    /**
     * The list keeps insertion order: new records go to the end, replacements keep their position,
     * and nothing here sorts it.
     */
    public ArrayList<Record> records;

    public RecordList2() {
        records = new ArrayList<>();
    }

    /**
     * Scans until the first record whose details list removes the given id, then stops, so at most
     * one record changes. context2 is used only when offline is true and a match is found, so it
     * may be null otherwise.
     */
    public void updateTimestamp(UUID uuid, boolean offline, long now, Context2 context2) {
        for (int i = 0; i < this.records.size(); i++) {
            // Удалим запись из коллекции
            if (this.records.get(i).details.removeById(uuid)) {
                if (offline) {
                    this.records.get(i).meta.startTime = now;
                    context2.updateTime = this.records.get(i).meta.startTime;
                }
                break;
            }
        }
    }

    public Record findRecord(UUID uuid) {
        for (int i = 0; i < this.records.size(); i++) {
            if (this.records.get(i).uuid.equals(uuid))
                return this.records.get(i);
        }
        return null;
    }

    /**
     * Matches on ownerUuid rather than uuid and returns that record's details list, or null.
     */
    public ActionList findDataByUuid(UUID uuid) {
        for (int i = 0; i < this.records.size(); i++) {
            if (this.records.get(i).ownerUuid.equals(uuid))
                return this.records.get(i).details;
        }
        return null;
    }

    /**
     * Finds the record by uuid through indexOf, which returns -1 for a null key, and hands back
     * its details list.
     */
    public ActionList findChildren(UUID uuid) {
        int idx = indexOf(uuid);
        if (idx != -1)
            return this.records.get(idx).details;
        return null;
    }

    public Record findRecordByOwner(UUID uuid) {
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            if (record.ownerUuid.equals(uuid))
                return record;
        }
        return null;
    }

    public UUID findParentUuid(UUID uuid) {
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            if (record.uuid.equals(uuid))
                return record.parentUuid;
        }
        return null;
    }

    /**
     * Calls equals on the key rather than on the stored uuid, so records whose uuid is null are
     * skipped instead of compared.
     */
    public int indexOf(UUID key) {
        if (key == null)
            return -1;
        for (int i = 0; i < this.records.size(); i++) {
            Record record = this.records.get(i);
            if (key.equals(record.uuid))
                return i;
        }
        return -1;
    }

    /**
     * With showLoaded true the list is rebuilt from the payload. With false the payload is merged
     * in and each loaded record gets the current time as its start time. For example, records A, B
     * plus a payload A2, C, where A2 shares A's uuid, give A2, B, C when merging and A2, C when
     * rebuilding.
     */
    public void load(String payload, boolean showLoaded) {
        // Если таблица уже существует
        if (showLoaded)
            records.clear();

        if (payload.isEmpty())
            return;
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(payload);
        for (int i = 0; i < tumlGson.values.size(); i++) {
            // Загрузим элемент списка по индексу
            Record record = new Record();
            // Unlike loadAndCount, a record parsed without a uuid is not skipped: indexOf(null)
            // gives -1, so it is appended.
            record.load(tumlGson.values.get(i));

            // нет времени старта контроля
            if (!showLoaded)
                record.meta.startTime = AppUtils.nowMillis();

            // Найдем - элемент по коду
            int idx = indexOf(record.uuid);

            // Элемент не найден - вставим новый в список, иначе заменим старый
            if (idx == -1) records.add(record);
            else records.set(idx, record);
        }
    }

    /**
     * Merges like load without clearing the list first. It returns how many parsed records had a
     * uuid, counting replacements as well as additions; three values where one lacks a uuid return
     * 2.
     */
    public int loadAndCount(String payload, boolean countLoaded, long ttl, Context2 context2, UUID syncId, Callback callback1) {
        if (payload.isEmpty())
            return 0;
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(payload);
        int added = 0;

        for (int i = 0; i < tumlGson.values.size(); i++) {
            // Загрузим элемент списка по индексу
            Record item = new Record();

            // Распарсим текущий элемент списка
            item.load(tumlGson.values.get(i));
            if (item.uuid != null) {
                // Найдем - элемент по коду
                int idx = indexOf(item.uuid);

                // Элемент не найден - вставим новый в список, иначе заменим старый
                if (idx == -1) records.add(item);
                else records.set(idx, item);

                // When counting is requested, the record is tagged with syncId and ttl and
                // context2.updateTime is set to ttl, so context2 must be non-null in that case.
                if (countLoaded) {
                    String itemData = tumlGson.values.get(i);
                    item.meta.uuid = syncId;
                    item.meta.startTime = ttl;
                    context2.updateTime = ttl;
                }
                added++;
            }
        }
        return added;
    }

    /**
     * Passes countLoaded false, so the null context and sync id are not dereferenced, then reports
     * the count to the tracker.
     */
    public void loadAndReport(String payload, DirtyTracker dirtyTracker) {
        int loaded = loadAndCount(payload, false, 0, null, null, null);
        dirtyTracker.reportRecordsLoaded(loaded);
    }

    public String serialize() {
        TumlGson tumlGson = new TumlGson();
        for (Record item : records)
            tumlGson.addValue(item.serialize(null, -1));
        return tumlGson.serialize();
    }

    /**
     * Each payload value is parsed as an ExpiringIdList.Entry; entries without an id, or with an
     * id not in the list, are ignored. indexOf is recomputed for each entry, so earlier removals
     * do not shift later lookups.
     */
    public void removeEntries(String payload, ChangeFlags changeFlags, Context2 ctx, boolean applyServer, long serverTs, Callback callback) {
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(payload);
        for (int i = 0; i < tumlGson.values.size(); i++) {
            ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
            String itemData = tumlGson.values.get(i);
            entry.parse(itemData);
            UUID uuid = entry.id;
            if (uuid == null)
                continue;
            // Получим индекс в общем массиве для удаленного из коллекции элемента
            int idx = indexOf(uuid);

            // Найдено?
            if (idx != -1) {
                // Server path: stamps the entry with serverTs, adds it to changeFlags.linkFlag and
                // sets ctx.updateTime before removing the record, so changeFlags and ctx must be
                // non-null when applyServer is true.
                if (applyServer) {
                    entry.time = serverTs;
                    UUID metaUuid = this.records.get(idx).meta.uuid;
                    changeFlags.linkFlag.add(entry);
                    ctx.updateTime = serverTs;
                    records.remove(idx);
                } else {
                    // Удалим элемент из коллекции
                    records.remove(idx);
                }
            }
        }
    }

    /**
     * With applyServer false only the plain removal branch runs, so the null flags and context are
     * not used.
     */
    public void removeListed(String payload) {
        removeEntries(payload, null, null, false, 0, null);
    }

    /**
     * One document record; its uuid is the merge key that the list's load and remove methods use.
     */
    public static class Record {
        // Уникальный идентификатор документа
        public UUID uuid;
        // Наименование документа
        public String name;
        // Описание
        public String description;
        public boolean enabled;

        // Родительский идентификатор
        public UUID parentUuid;
        // Идентификатор владельца документа
        public UUID ownerUuid;

        // список участников
        public ArrayList<UUID> members;
        // список ролей
        public ArrayList<UUID> roles;
        // Коллекция строк
        public ActionList details;
        // Список настроек документа
        public NoteStore settings;

        // время актуальности документа
        public TimedToken meta;

        public UUID sourceUuid;
        public boolean locked;
        // Текст заметки документа (если есть)
        public String note;

        public Record() {
            this.uuid = null;
            this.name = "";
            this.description = "";
            this.enabled = false;
            this.parentUuid = null;
            this.ownerUuid = null;
            this.members = new ArrayList<>();
            this.roles = new ArrayList<>();
            this.details = new ActionList();
            this.settings = new NoteStore();
            this.meta = new TimedToken();
            this.sourceUuid = null;
            this.locked = false;
            this.note = "";
        }

        /**
         * An empty payload leaves every field at its constructor value, including a null uuid.
         * Otherwise every field is overwritten, and details, settings and meta are filled in place
         * on the existing objects.
         */
        public void load(String payload) {
            if (payload.isEmpty())
                return;

            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(payload);
            // Уникальный идентификатор документа
            this.uuid = tumlGson.getGuid("01");

            // Наименование документа
            this.name = tumlGson.take("02");
            // Описание
            this.description = tumlGson.take("12");

            // Родительский идентификатор и идентификатор владельца
            this.parentUuid = tumlGson.getGuid("61");
            this.ownerUuid = tumlGson.getGuid("62");

            this.enabled = tumlGson.getBool("60");
            // список участников
            this.members = tumlGson.getGuidList("A5");
            // список ролей
            this.roles = tumlGson.getGuidList("6A");

            // Коллекция строк
            this.details.loadFrom(tumlGson.take("59"));
            // Список настроек документа
            this.settings.load(tumlGson.take("0Q"));

            // Время актуальности
            this.meta.parse(tumlGson.take("DD"));

            // Идентификатор источника данных
            this.sourceUuid = tumlGson.getGuid("A7");

            this.locked = tumlGson.getBool("E9");

            // Текст заметки
            this.note = tumlGson.take("96");
        }

        /**
         * Writes the keys that load reads. Only the note goes through addTranslated with
         * localization and locale, and RecordList2.serialize passes null and -1 for them.
         */
        public String serialize(SettingsStore localization, int locale) {
            TumlGson tumlGson = new TumlGson();
            // Уникальный идентификатор документа
            tumlGson.addUuid("01", this.uuid);

            // Наименование документа
            tumlGson.addEntry("02", this.name);
            // Описание
            tumlGson.addEntry("12", this.description);


            // Родительский идентификатор и идентификатор владельца
            tumlGson.addUuid("61", this.parentUuid);
            tumlGson.addUuid("62", this.ownerUuid);

            tumlGson.addBool("60", this.enabled);

            // список участников
            tumlGson.addUuidList("A5", this.members);
            // список ролей
            tumlGson.addUuidList("6A", this.roles);

            // Коллекция строк
            tumlGson.addEntry("59", this.details.serialize());
            // Список настроек документа
            tumlGson.addEntry("0Q", this.settings.serialize());

            // Время актуальности
            tumlGson.addEntry("DD", this.meta.toToken());
            // Идентификатор источника данных
            tumlGson.addUuid("A7", this.sourceUuid);

            tumlGson.addBool("E9", this.locked);

            // Текст заметки
            tumlGson.addTranslated("96", this.note, localization, locale);

            return tumlGson.serialize();
        }
    }
}
