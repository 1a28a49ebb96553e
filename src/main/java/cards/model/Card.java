/*
 * Holds the instances of one stack record and draws quantities down from them. The constructor
 * reads instances from a file whose path is made from the directory and the record uuid, and
 * saveToFile writes that same path from serialize. createInstance appends an instance built from
 * an action's onStart rules and a process. applyEffect keeps the instances that pass the action's
 * onFinish rules, orders them by the record's tags and spends an amount across them in that order.
 * Each instance keeps its state entries and its counters at matching indexes, and getSetting,
 * toProperties and the sort rely on that.
 */
package cards.model;

import app.actions.ActionList.Action;
import app.actions.TagData;
import app.actions.TaskQueue;
import app.config.FlagTable;
import app.config.FlagTable.FlagEntry;
import app.config.RuleSet;
import app.config.ValueTable;
import app.store3.NodeStore.Node;
import app.process.AppUtils;
import app.process.RuleEngine;
import app.process2.ProcessInstance;
import app.process2.ProcessManager;
import app.store.EmployeeList;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class Card {

    public ArrayList<CardInstance> instances;
    private CardCollection.CardRecord data;

    /**
     * The card of one stack record. Its instances are read back from directory/uuid, the file
     * saveToFile writes; without a directory or a file it has none.
     */
    public Card(CardCollection.CardRecord data, String directory, ProcessManager manager) {
        this.data = data;
        this.instances = new ArrayList<>();
        // With an empty directory no file is read and the card starts with no instances.
        if (!directory.isEmpty()) {
            TumlGson list = new TumlGson();
            // The same key string is passed here and in saveToFile, so the two must change
            // together.
            list.parse(AppUtils.readFileText(directory.concat("/").concat(data.uuid.toString()), "6303B228-9B40-42E9-AF72-446446EC288E", false));
            for (String value : list.values) {
                // Each stored value becomes an instance whose process is looked up in the manager.
                this.instances.add(new CardInstance(value, manager));
            }
        }
    }

    /**
     * One held card: its process, owner, quantity, and state entries with one counter per entry at
     * the same index.
     */
    public static class CardInstance {

        public int quantity = 0;
        public UUID owner = null;
        public ProcessInstance card = null;
        public ValueTable state = new ValueTable();
        public ArrayList<Integer> counters = new ArrayList<>();

        public CardInstance(String data, ProcessManager manager) {
            load(data, manager);
        }

        private void load(String data, ProcessManager manager) {
            // Both data and a manager are needed; otherwise the field defaults remain, which is
            // how createInstance gets a blank instance to fill with update.
            if (!data.isEmpty() && manager != null) {
                TumlGson record = new TumlGson();
                record.parse(data);
                TagData cardRef = new TagData();
                cardRef.parseFrom(record.take("A8"));
                // card is whatever findProcess returns for the stored reference.
                card = manager.findProcess(cardRef);
                owner = record.getGuid("42");
                quantity = record.getInt("6H");
                state.loadEntries(record.take("1E"), false);
                counters = record.getIntList("24");
            }
        }

        /**
         * Pairs the entry's value text with the counter at the same index, or returns null when no
         * entry has this key; counters must be at least as long as the entries.
         */
        public Setting getSetting(String name) {
            int index = state.indexOfKey(name);
            if (index != -1) {
                return new Setting(state.entries.get(index).value, counters.get(index));
            }
            return null;
        }

        /**
         * Maps each state key to its counter by index, for the rule check in sortCards.
         */
        public FlagTable toProperties() {
            FlagTable result = new FlagTable();
            for (int i = 0; i < state.entries.size(); i++) {
                result.add(state.entries.get(i).key, counters.get(i), false);
            }
            return result;
        }

        /**
         * Writes under the same keys load reads; card must be set, since its process info is
         * written.
         */
        public String serialize() {
            TumlGson data = new TumlGson();
            data.addIntList("24", this.counters);
            data.addEntry("1E", this.state.serialize());
            data.addInt("6H", this.quantity);
            data.addUuid("42", this.owner);
            data.addEntry("A8", this.card.processInfo.serialize());
            return data.serialize();
        }

        /**
         * Replaces every field by reference; the caller must keep counters aligned with the state
         * entries.
         */
        public void update(int quantity, ProcessInstance instance, UUID owner,
                ValueTable state, ArrayList<Integer> counters) {
            this.quantity = quantity;
            this.owner = owner;
            this.card = instance;
            this.state = state;
            this.counters = counters;
        }
    }

    /**
     * Returns the indexes of instances whose state and counters pass the GetFromStack rule check,
     * ordered by swapping neighbours until a full pass makes no swap.
     */
    private ArrayList<Integer> sortCards(RuleSet rules, ValueTable params, EmployeeList.Employee manager) {
        ArrayList<Integer> sorted = new ArrayList();
        for (int i = 0; i < this.instances.size(); i++) {
            if (rules.checkAssociations(this.instances.get(i).state, this.instances.get(i).toProperties(), params, null, manager, "", "GetFromStack", false)) {
                sorted.add(i);
            }
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 1; i < sorted.size(); i++) {
                // Tags are tried in list order; the first tag that finds the pair out of order
                // swaps it and ends the check of this pair, and a tag that either instance lacks
                // is skipped.
                for (int k = 0; k < this.data.tags.size(); k++) {
                    String name = this.data.tags.get(k);
                    // values holds each tag's order code at the same index as the tag.
                    int order = this.data.values.get(k);
                    int index1 = sorted.get(i - 1);
                    int index2 = sorted.get(i);
                    Setting setting1 = this.instances.get(index1).getSetting(name);
                    Setting setting2 = this.instances.get(index2).getSetting(name);
                    if (setting1 != null && setting2 != null) {
                        boolean isLess = false;
                        // A counter of 0 compares value texts: order 0 sorts ascending, so "b"
                        // before "a" swaps; order 1 sorts descending; any other order never swaps.
                        if (setting1.value == 0) {
                            if (order == 0) {
                                isLess = setting1.name.compareTo(setting2.name) > 0;
                            } else if (order == 1) {
                                isLess = setting1.name.compareTo(setting2.name) < 0;
                            }
                        } else {
                            // Other counters defer to testLogicValue, with its last flag set when
                            // either counter is 2.
                            isLess = RuleSet.testLogicValue(order, setting1.name, setting2.name, name, name,
                                    setting1.value == 2 || setting2.value == 2);
                        }
                        if (isLess) {
                            sorted.set(i - 1, index2);
                            sorted.set(i, index1);
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        return sorted;
    }

    /**
     * name holds a state entry's value text and value holds that entry's counter.
     */
    private static class Setting {

        private final String name;
        private final int value;

        private Setting(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Removes every instance whose process id equals the target, not just the first, and reports
     * whether any was removed; i only advances past kept items, so no item is skipped after a
     * removal.
     */
    private boolean removeByUuid(UUID targetId) {
        boolean changed = false;
        int i = 0;
        while (i < this.instances.size()) {
            if (this.instances.get(i).card.processInfo.id.equals(targetId)) {
                this.instances.remove(i);
                changed = true;
            } else {
                i++;
            }
        }
        return changed;
    }

    /**
     * Each history item and then each tag becomes a state entry whose value is the process
     * property named by the matching onStart rule, or empty when there is no rule; the instance is
     * appended and reported to the queue.
     */
    public void createInstance(TaskQueue queue, Action sourceAction, ProcessInstance process) {
        ValueTable properties = new ValueTable();
        ArrayList<Integer> params = new ArrayList<>();
        for (FlagEntry entry : data.history.items) {
            int index = sourceAction.onStart.indexOfName(entry.name);
            String value = index != -1 ? process.properties.getStringValue(sourceAction.onStart.rules.get(index).name, "") : "";
            properties.addEntry(entry.name, value);
            // A history entry takes its flag state as its counter.
            params.add(entry.state);
        }
        for (String name : data.tags) {
            int index = sourceAction.onStart.indexOfName(name);
            String value = index != -1 ? process.properties.getStringValue(sourceAction.onStart.rules.get(index).name, "") : "";
            int size2 = properties.putValue(name, value);
            // A result at or past the end of params appends counter 0 for the new entry, which
            // keeps params in step with properties.
            if (size2 >= params.size()) {
                params.add(0);
            }
        }
        // The owner becomes the action's source id and the quantity its effective value.
        CardInstance instance = new CardInstance("", null);
        instance.update(sourceAction.getEffectiveValue(), process, sourceAction.sourceId, properties, params);
        this.instances.add(instance);
        TagData cardRef = new TagData();
        cardRef.id = data.uuid;
        // The queue gets a reference to this card's record, not to the instance.
        queue.addData(cardRef, -1, 1, 10, null, sourceAction.getEffectiveValue(), properties);
    }

    /**
     * Spends an amount over the sorted instances in order, carrying what one cannot cover on to
     * the next. With amount 5 and instances holding 3 then 4, the first gives 3 and is removed,
     * the second gives 2 and keeps 2, and 5 is recorded as spent. It returns false untouched when
     * the amount is zero or less or no onStart rule supplies it.
     */
    public boolean applyEffect(TaskQueue queue, Action sourceAction, ValueTable params, RuleEngine engine) {
        int index = sourceAction.onStart.indexOfName("SYS$Кол во списать");
        float delta = index != -1 ? params.getFloatValue(sourceAction.onStart.rules.get(index).name) : 0.0f;
        if (delta > 0) {
            ArrayList<Integer> sorted = sortCards(sourceAction.onFinish, params, engine.context.journal);
            ArrayList<UUID> removed = new ArrayList<>();
            boolean modified = false;
            float spent = 0;
            for (int value : sorted) {
                ProcessInstance instance = this.instances.get(value).card;
                ValueTable eventData = this.instances.get(value).state;
                engine.buildResult(params, null, eventData, sourceAction, null, null);
                // The amount lives in the process property that the costs table names for the
                // process's type.
                String property = this.data.costs.getNameByUuid(instance.processInfo.typeId);
                float current = instance.properties.getFloatValue(property);
                // An instance already at zero is queued for removal and spends nothing.
                if (current == 0) {
                    removed.add(instance.processInfo.id);
                    continue;
                }
                float spend;
                float remain;
                // When the instance holds no more than what is left, it is emptied and removed,
                // spend carries the rest, and delta becomes the amount taken so the spent total
                // and the reported amount are right.
                if (current <= delta) {
                    spend = delta - current;
                    remain = 0;
                    removed.add(instance.processInfo.id);
                    delta = current;
                } else {
                    spend = 0;
                    remain = current - delta;
                }
                spent += delta;
                int size = eventData.putValue("SYS$Кол во списано", AppUtils.formatFloat(delta));
                // A putValue result at or past the end of counters appends counter 1, keeping
                // counters in step with the entries.
                if (size >= this.instances.get(value).counters.size()) {
                    this.instances.get(value).counters.add(1);
                }
                instance.properties.putValue(property, AppUtils.formatFloat(remain));
                // Each bonus whose uuid matches the process type copies the state value under its
                // description key into the process property named by its value.
                for (int j = 0; j < this.data.bonuses.entries.size(); j++) {
                    if (instance.processInfo.typeId.equals(this.data.bonuses.entries.get(j).uuid)) {
                        instance.properties.putValue(this.data.bonuses.entries.get(j).value, eventData.getStringValue(this.data.bonuses.entries.get(j).description, ""));
                    }
                }
                ValueTable effectParams = new ValueTable();
                effectParams.putFloat(property, remain);
                Node descriptor = engine.context.store.get(instance.processInfo.typeId);
                // Without a descriptor for the type in the store no process starts, but the
                // timestamp and the queue are still updated.
                if (descriptor != null) {
                    int priority = sourceAction.getEffectiveValue();
                    engine.startProcess(1, instance, null, descriptor, sourceAction, null, effectParams, priority, null, false);
                }
                engine.touchTimestamp(instance);
                modified = true;
                TagData cardRef = new TagData();
                cardRef.id = this.data.uuid;
                queue.addData(cardRef, -1, 0, 10, effectParams.getKeys(), sourceAction.getEffectiveValue(), eventData);
                // Nothing carried means the amount is covered, so later instances are left alone.
                if (spend == 0) {
                    break;
                }
                delta = spend;
            }
            // Removal waits until after the loop because removing during it would shift the sorted
            // indexes.
            for (UUID instanceId : removed) {
                if (removeByUuid(instanceId)) {
                    modified = true;
                }
            }
            // The total actually spent goes back into params when the action has a rule for it.
            index = sourceAction.onStart.indexOfName("SYS$Кол во списано");
            if (index != -1) {
                params.putValue(sourceAction.onStart.rules.get(index).name, AppUtils.formatFloat(spent));
            }
            return modified;
        }
        return false;
    }

    /**
     * Empty serialized text deletes the file, so the constructor reads no instances next time.
     */
    public void saveToFile(String directory) {
        String path = directory.concat("/").concat(data.uuid.toString());
        String contents = serialize();
        if (contents.isEmpty()) {
            AppUtils.deleteFileIfExists(path);
        } else {
            AppUtils.saveFileTo(contents, path, "6303B228-9B40-42E9-AF72-446446EC288E");
        }
    }

    public String serialize() {
        TumlGson result = new TumlGson();
        for (CardInstance instance : instances) {
            result.addValue(instance.serialize());
        }
        return result.serialize();
    }

    public boolean matches(UUID id) {
        return data.uuid.equals(id);
    }

    /**
     * mode 1 is the only value counted as active.
     */
    public boolean isActive() {
        return data.mode == 1;
    }
}
