package app.store;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class GroupState {
    // Коллекция пользователей чата
    public ArrayList<GroupMember> members;
    // признаки пользователя
    public ArrayList<String> tags;
    // Ревизия обновлений таблицы
    public int revision;
    // Заблокирован ли чат?
    public boolean locked;
    // Признак, что чат является корпоративным
    public boolean shared;
    // Заголовок и подвал
    public String header, footer;
    // список меток для классификации групп
    public ArrayList<String> labels;
    // признак архивности
    public boolean archived;

    /**
     * revision starts at -1 and is set only by a non-empty load.
     */
    public GroupState() {
        this.footer = "";
        this.header = "";
        revision = -1;
        this.locked = false;
        members = new ArrayList<>();
        tags = new ArrayList<>();
        shared = false;
        labels = new ArrayList<>();
        archived = false;
    }

    public void load(String payload) {
        // Members are cleared before the empty check. The other fields keep their previous values
        // when the payload is empty.
        members.clear();
        if (payload.isEmpty())
            return;
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(payload);
        // Ревизия таблицы
        revision = tumlGson.getInt("21");
        // Флаг блокировки чата
        this.locked = tumlGson.getBool("1A");
        // список тегов
        tags = tumlGson.getStringList("80");
        // Признак, что чат является корпоративным
        shared = tumlGson.getBool("20");
        // Список меток для классификации групп
        labels = tumlGson.getStringList("0C");
        // признак архивности
        archived = tumlGson.getBool("CA");
        // Заголовок и подвал сообщения
        this.header = tumlGson.take("BD");
        this.footer = tumlGson.take("AD");

        // All top-level keys are read before this point. The same instance is then parsed with the
        // nested member list, and only its values are used below.
        tumlGson.parse(tumlGson.take("40"));
        for (String memberData : tumlGson.values) {
            // Загрузим элемент списка по индексу
            if (memberData.isEmpty())
                continue;
            GroupMember member = new GroupMember();

            // Распарсим текущий элемент списка
            member.load(memberData);

            // Добавим распарсенный объект в список
            members.add(member);
        }

    }

    public String serialize() {
        TumlGson tumlGson = new TumlGson();
        // Участники пишутся в тот же объект, а затем их список сохраняется под ключом "40"
        for (int i = 0; i < members.size(); i++) tumlGson.addValue(members.get(i).serialize());

        tumlGson.addEntry("40", tumlGson.serialize());
        // Ревизия таблицы
        tumlGson.addInt("21", revision);
        // Флаг блокировки чата
        tumlGson.addBool("1A", locked);
        // список меток
        tumlGson.addStringList("0C", labels);
        // признак архивности
        tumlGson.addBool("CA", archived);
        // Заголовок и подвал сообщения
        tumlGson.addEntry("BD", this.header);
        tumlGson.addEntry("AD", this.footer);
        // список тегов
        tumlGson.addStringList("80", this.tags);
        // Признак, что чат является корпоративным
        tumlGson.addBool("20", this.shared);
        return tumlGson.serialize();
    }

    /**
     * notify defaults to true; load then overwrites it from "1A".
     */
    public static class GroupMember {
        public int role;
        // идентификатор пользователя
        public UUID userId;
        // идентификатор группы
        public UUID groupId;
        // Ник собеседника, наименование чата
        public String name;
        public String email;
        // Показывать ли уведомления?
        public boolean notify;
        // общие настройки
        public SettingsBlock profile;
        public int level;
        public boolean active;

        public GroupMember() {
            this.role = 0;
            this.userId = null;
            this.groupId = null;
            this.name = "";
            this.active = false;
            this.email = "";
            this.notify = true;
            this.level = 0;
            this.profile = new SettingsBlock();
        }

        public void load(String payload) {
            // An empty payload leaves the member with its defaults.
            if (payload.isEmpty())
                return;

            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(payload);
            this.role = tumlGson.getInt("03");
            this.userId = tumlGson.getGuid("6A");
            this.groupId = tumlGson.getGuid("90");
            this.active = tumlGson.getBool("BE");
            // Email, ник чата
            this.email = tumlGson.take("8F");
            this.name = tumlGson.take("12");
            this.level = tumlGson.getInt("4Q");
            // Показывать ли уведомления?
            this.notify = tumlGson.getBool("1A");
            // Настройки участника чата
            this.profile.parse(tumlGson.take("9E"));
            // verbose lives in the profile block but is stored under its own key "51". serialize
            // must write it there as well, or it is lost on the next load.
            this.profile.verbose = tumlGson.getBool("51");
        }

        public String serialize() {
            TumlGson tumlGson = new TumlGson();
            tumlGson.addInt("03", this.role);
            tumlGson.addUuid("6A", this.userId);
            tumlGson.addUuid("90", this.groupId);
            tumlGson.addBool("BE", this.active);
            // Email, ник чата
            tumlGson.addEntry("8F", this.email);
            tumlGson.addEntry("12", this.name);
            tumlGson.addInt("4Q", this.level);
            // Показывать ли уведомления?
            tumlGson.addBool("1A", this.notify);
            // Настройки участника чата
            tumlGson.addEntry("9E", this.profile.serialize());
            // Keeps verbose paired with the "51" key read in load.
            tumlGson.addBool("51", this.profile.verbose);
            return tumlGson.serialize();
        }
    }
}
