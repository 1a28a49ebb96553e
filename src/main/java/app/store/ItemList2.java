package app.store;

import app.actions.ActionList;
import app.alvodor.TimedToken;
import app.data.SourceParser;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class ItemList2 {
    public ArrayList<ListItem> items;

    public ItemList2() {
        items = new ArrayList<>();
    }

    /**
     * Bubble sort ascending by priority. It swaps only on strictly greater, so items with equal
     * priority keep their relative order.
     */
    private void sortByPriority() {
        boolean swapped;
        do {
            swapped = false;
            for (int i = 0; i < items.size() - 1; i++) {
                if (items.get(i).priority > items.get(i + 1).priority) {
                    ListItem temp = items.get(i);
                    items.set(i, items.get(i + 1));
                    items.set(i + 1, temp);
                    swapped = true;
                }
            }
        } while (swapped);
    }

    /**
     * Only the first item whose children contained the uuid is touched. When offline, that item's
     * start time and context2.syncTime both become now.
     */
    public void updateTimestamp(UUID uuid, boolean offline, long now, Context2 context2) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).children.removeById(uuid)) {
                if (offline) {
                    this.items.get(i).meta.startTime = now;
                    context2.syncTime = this.items.get(i).meta.startTime;
                }
                break;
            }
        }
    }

    public ListItem findItem(UUID uuid) {
        int idx = indexOf(uuid);
        if (idx != -1)
            return items.get(idx);
        return null;
    }

    public ActionList findItemData(UUID key) {
        int idx = indexOf(key);
        if (idx != -1)
            return this.items.get(idx).children;
        return null;
    }

    /**
     * A null key finds nothing. Both load paths drop items without a uuid, so stored items compare
     * safely.
     */
    public int indexOf(UUID key) {
        if (key == null)
            return -1;
        for (int i = 0; i < this.items.size(); i++) {
            ListItem item = this.items.get(i);
            if (item.uuid.equals(key))
                return i;
        }
        return -1;
    }

    /**
     * True as soon as any item's children contain the step.
     */
    public boolean hasEntry(UUID key, int count) {
        for (ListItem item: items) {
            if (item.children.containsStep(key, count))
                return true;
        }
        return false;
    }

    /**
     * With markDirty the list is replaced; otherwise the payload is merged in and each loaded
     * item's start time is set to now. Items without a uuid are dropped. A uuid repeated in the
     * payload keeps its last copy. The list is re-sorted by priority afterwards.
     */
    public void load(String payload, boolean markDirty) {
        // Если таблица уже существует
        if (markDirty)
            items.clear();
        if (payload.isEmpty())
            return;
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(payload);
        for (int i = 0; i < tumlGson.values.size(); i++) {
            // Загрузим элемент списка по индексу
            ListItem item = new ListItem();
            item.load(tumlGson.values.get(i));
            if (item.uuid != null) {
                // время загрузки
                if (!markDirty)
                    item.meta.startTime = AppUtils.nowMillis();
                int idx = indexOf(item.uuid);
                if (idx == -1)
                    items.add(item);
                else {
                    items.set(idx, item);
                }
            }
        }
        sortByPriority();
    }

    /**
     * Merges without clearing and without stamping start times. The result counts every item with
     * a uuid, replacements included. Example: three items, one without a uuid and one already
     * present, returns 2 while the list grows by 1.
     */
    public int loadAndCount(String payload, boolean countLoaded, long ttl, Context2 context2, UUID syncId, Callback callback1) {
        if (payload.isEmpty())
            return 0;
        TumlGson tumlGson = new TumlGson();
        tumlGson.parse(payload);
        int added = 0;

        for (int i = 0; i < tumlGson.values.size(); i++) {
            // Загрузим элемент списка по индексу
            ListItem item = new ListItem();

            // Распарсим текущий элемент списка
            item.load(tumlGson.values.get(i));
            if (item.uuid != null) {
                // Найдем - элемент по коду
                int idx = indexOf(item.uuid);

                // Элемент не найден - вставим новый в список, иначе заменим старый
                if (idx == -1) items.add(item);
                else items.set(idx, item);

                if (countLoaded) {
                    String itemData = tumlGson.values.get(i);
                    item.meta.uuid = syncId;
                    item.meta.startTime = ttl;
                    context2.syncTime = ttl;
                }
                added++;
            }
        }
        sortByPriority();
        return added;
    }

    /**
     * Merges the payload and reports how many items were loaded.
     */
    public void loadAndReport(String payload, DirtyTracker dirtyTracker) {
        int loaded = loadAndCount(payload, false, 0, null, null, null);
        dirtyTracker.reportLoaded(loaded);
    }

    /**
     * Written with no localization and locale -1, so titles are stored as they are.
     */
    public String serialize() {
        TumlGson tumlGson = new TumlGson();
        for (ListItem item : items)
            tumlGson.addValue(item.serialize(null, -1));
        return tumlGson.serialize();
    }

    /**
     * Each value is parsed as an ExpiringIdList.Entry. Values without an id and ids not in the
     * list are skipped.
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
                if (applyServer) {
                    entry.time = serverTs;
                    UUID metaUuid = this.items.get(idx).meta.uuid;
                    changeFlags.groupListFlag.add(entry);
                    ctx.syncTime = serverTs;
                    items.remove(idx);
                } else {
                    // Удалим элемент из коллекции
                    items.remove(idx);
                }
            }
        }
    }

    /**
     * Removes every listed item locally.
     */
    public void removeListed(String payload) {
        removeEntries(payload, null, null, false, 0, null);
    }

    public static class ListItem {
        public UUID uuid;
        // Наименование элемента списка
        public String title;
        // Описание
        public String description;
        // Порядок следования в группе
        public int sortOrder;
        // Тип элемента дерева
        public int type;
        // Разнообразные флаги свойств
        public int flags;
        // Список действий, ассоциированных с корнем дерева
        public ActionList children;
        // Список идентификаторов, от которых текущий корень зависит
        public ArrayList<UUID> parents;
        // Список идентификаторов, на которых влияет текущий корень
        public ArrayList<UUID> dependents;
        // Родительский идентификатор
        public UUID parentUuid;
        // Признак видимости корня дерева в списке элементов
        public boolean visible;
        // Время начала обслуживания
        public TimedToken meta;
        // Порядок сортировки в списке
        public int priority;
        public UUID sourceUuid;

        public ListItem() {
            this.uuid = null;
            this.title = "";
            this.description = "";
            this.sortOrder = 0;
            this.type = 0;
            this.flags = 0;
            this.children = new ActionList();
            this.parents = new ArrayList<>();
            this.dependents = new ArrayList<>();
            this.parentUuid = null;
            this.visible = true;
            this.meta = new TimedToken();
            this.priority = 0;
            this.sourceUuid = null;
        }

        public void load(String payload) {
            if (payload.isEmpty())
                return;

            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(payload);

            // May be null when the key is absent; the list loaders discard such items.
            this.uuid = tumlGson.getGuid("01");
            // Признак видимости корня дерева в списке
            this.visible = tumlGson.getBool("1A");
            // Родительский идентификатор
            this.parentUuid = tumlGson.getGuid("A7");
            // Наименование корневого элемента дерева
            this.title = tumlGson.take("02");
            // Описание
            this.description = tumlGson.take("88");
            // Порядок следования в группе
            this.sortOrder = tumlGson.getInt("03");
            // Тип элемента дерева
            this.type = tumlGson.getInt("79");
            // Разнообразные флаги свойств
            this.flags = tumlGson.getInt("42");
            // Список действий, ассоциированных с корнем дерева
            this.children.loadFrom(tumlGson.take("59"));
            // Список идентификаторов, от которых текущий корень зависит
            this.parents = tumlGson.getGuidList("0B");
            // Список идентификаторов, на которых влияет текущий корень
            this.dependents = tumlGson.getGuidList("8A");

            // Время начала обслуживания
            this.meta.parse(tumlGson.take("DD"));
            // Идентификатор источника данных
            this.sourceUuid = tumlGson.getGuid("1P");
            // When "1P" is absent, the id comes from the source description under "0K". serialize
            // writes only "1P", so after a round trip the id is read from there.
            if (this.sourceUuid == null) {
                // Иначе возьмём идентификатор из описания источника
                SourceParser source = new SourceParser();
                source.parse(tumlGson.take("0K"));
                sourceUuid = source.uuid;
            }

            // Порядок сортировки в списке
            this.priority = tumlGson.getInt("4F");
        }

        /**
         * localization and locale apply to the title and the children only; the description is
         * written as is.
         */
        public String serialize(SettingsStore localization, int locale) {
            TumlGson tumlGson = new TumlGson();
            // Уникальный идентификатор корня дерева
            tumlGson.addUuid("01", this.uuid);

            // Признак видимости корня дерева в списке
            tumlGson.addBool("1A", this.visible);
            // Родительский идентификатор
            tumlGson.addUuid("A7", this.parentUuid);
            // Наименование корневого элемента дерева
            tumlGson.addTranslated("02", this.title, localization, locale);
            // Описание
            tumlGson.addEntry("88", this.description);
            // Порядок следования в группе
            tumlGson.addInt("03", this.sortOrder);
            // Тип элемента дерева
            tumlGson.addInt("79", this.type);
            // Разнообразные флаги свойств
            tumlGson.addInt("42", this.flags);
            // Список действий, ассоциированных с корнем дерева
            tumlGson.addEntry("59", this.children.serializeFiltered(true, null, localization, locale));
            // Список идентификаторов, от которых текущий корень зависит
            tumlGson.addUuidList("0B", this.parents);
            // Список идентификаторов, на которых влияет текущий корень
            tumlGson.addUuidList("8A", this.dependents);

            // Время актуальности
            tumlGson.addEntry("DD", this.meta.toToken());

            // Идентификатор источника данных
            tumlGson.addUuid("1P", this.sourceUuid);

            // Порядок сортировки в списке
            tumlGson.addInt("4F", this.priority);

            return tumlGson.serialize();
        }
    }
}
