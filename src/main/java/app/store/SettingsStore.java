/*
 * Keeps a table of named strings with variants per language code and resolves a name to the
 * variant for a requested code. Each SettingEntry holds a name and a list of SettingValue pairs of
 * code and text. addEntry builds an entry from three strings, and load and serialize move the
 * whole table through TumlGson with the entries nested under one key. resolve looks the name up
 * and returns the name itself whenever no variant applies.
 */
package app.store;

import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;

public class SettingsStore {
    /**
     * Read by load; resolve treats a requested locale equal to this value like -1 and returns the
     * name unchanged.
     */
    public int revision;
    public ArrayList<SettingEntry> entries;
    public long timestamp;

    /**
     * The creation time is recorded only when AppController.isComOrProc() is true; otherwise it
     * stays 0 until load reads one.
     */
    public SettingsStore() {
        revision = 0;
        entries = new ArrayList<>();
        if (AppController.isComOrProc()) {
            // Запишем время создания информации
            timestamp = AppUtils.nowMillis();
        } else timestamp = 0;
    }

    /**
     * Returns the first entry with that name, so if addEntry is called twice with the same name,
     * the later entry is never found.
     */
    private int findEntryIndex(String name) {
        for (int i = 0; i < entries.size(); i++) {
            SettingEntry entry = entries.get(i);
            if (entry.name.equals(name))
                return i;
        }
        return -1;
    }

    /**
     * Empty strings are left out, so an entry may end up with no values at all. The three strings
     * get codes 1, 2 and 9 in that order; for example addEntry("k", "a", "", "c") stores (1, "a")
     * and (9, "c").
     */
    public void addEntry(String name, String langEn, String langFr, String langRu) {
        if (name.isEmpty())
            return;

        SettingEntry entry = new SettingEntry();
        entry.name = name;
        if (!langEn.isEmpty()) {
            SettingValue value = new SettingValue();
            value.type = 1;
            value.value = langEn;
            entry.values.add(value);
        }
        if (!langFr.isEmpty()) {
            SettingValue value = new SettingValue();
            value.type = 2;
            value.value = langFr;
            entry.values.add(value);
        }
        if (!langRu.isEmpty()) {
            SettingValue value = new SettingValue();
            value.type = 9;
            value.value = langRu;
            entry.values.add(value);
        }
        entries.add(entry);
    }

    /**
     * Clears the entries before reading, so an empty payload leaves an empty table while revision
     * and timestamp keep their old values.
     */
    public void load(String payload) {
        entries.clear();
        if (payload.isEmpty())
            return;

        TumlGson tumlGson = new TumlGson();
        TumlGson tumlList = new TumlGson();

        tumlGson.parse(payload);
        // версия таблицы локализации
        revision = tumlGson.getInt("01");
        // Время записи информации
        timestamp = tumlGson.getLong("DD");

        tumlList.parse(tumlGson.take("40"));
        for (int i = 0; i < tumlList.values.size(); i++) {
            // Распарсим текущий элемент списка
            SettingEntry entry = new SettingEntry();
            entry.load(tumlList.values.get(i));

            // Добавим распарсенный объект в список
            entries.add(entry);
        }
    }

    public String serialize() {
        TumlGson tumlGson = new TumlGson();
        TumlGson tumlList = new TumlGson();
        for (int i = 0; i < entries.size(); i++)
            tumlList.addValue(entries.get(i).serialize());

        tumlGson.addEntry("40", tumlList.serialize());
        // версия таблицы локализации
        tumlGson.addInt("01", this.revision);
        // Время записи информации
        tumlGson.addLong("DD", this.timestamp);

        return tumlGson.serialize();
    }

    /**
     * With revision 0 and entry "k" holding (1, "a") and (9, "c"): resolve("k", 9) gives "c",
     * resolve("k", 2) gives "k" through the fallback, and resolve("k", 0) or resolve("k", -1)
     * returns "k" without a lookup.
     */
    public String resolve(String name, int locale) {
        // Ничего не задано, выйдем
        if (locale == -1 || locale == this.revision)
            return name;

        int idx = findEntryIndex(name);
        if (idx == -1)
            return name;

        SettingEntry entry = entries.get(idx);

        // Если перевода для языка нет, вернём исходную строку
        return entry.valueFor(locale, name);
    }

    private static class SettingValue {
        private int type;
        private String value;

        public SettingValue() {
            // -1 means no language code. resolve returns before any lookup when the locale is -1,
            // so a value with this code is not matched through it.
            this.type = -1;
            this.value = "";
        }

        private void load(String payload) {
            if (payload.isEmpty())
                return;

            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(payload);

            this.type = tumlGson.getInt("01");
            this.value = tumlGson.take("02");
        }

        private String serialize() {
            TumlGson tumlGson = new TumlGson();

            tumlGson.addInt("01", this.type);
            tumlGson.addEntry("02", this.value);

            return tumlGson.serialize();
        }
    }

    private static class SettingEntry {
        private String name;
        private final ArrayList<SettingValue> values;

        public SettingEntry() {
            this.name = "";
            this.values = new ArrayList<>();
        }

        private String valueFor(int locale, String fallback) {
            for (SettingValue value : values) {
                if (value.type == locale)
                    return value.value;
            }
            return fallback;
        }

        /**
         * Clears the values but keeps the old name when the payload is empty.
         */
        private void load(String payload) {
            values.clear();
            if (payload.isEmpty())
                return;

            TumlGson tumlGson = new TumlGson();
            TumlGson tumlList = new TumlGson();

            tumlGson.parse(payload);
            // наименование таблицы
            this.name = tumlGson.take("02");

            tumlList.parse(tumlGson.take("40"));
            for (int i = 0; i < tumlList.values.size(); i++) {
                // Загрузим элемент списка по индексу
                SettingValue item = new SettingValue();

                // Распарсим текущий элемент списка
                item.load(tumlList.values.get(i));

                // Добавим распарсенный объект в список
                values.add(item);
            }

        }

        private String serialize() {
            TumlGson tumlGson = new TumlGson();
            TumlGson tumlList = new TumlGson();

            for (SettingValue value: values) tumlList.addValue(value.serialize());

            tumlGson.addEntry("40", tumlList.serialize());
            // наименование таблицы
            tumlGson.addEntry("02", this.name);

            return tumlGson.serialize();
        }
    }
}
