/*
 * Holds an ordered list of steps, each owning a list of actions, and converts the whole structure
 * to and from nested TumlGson text under short field keys. The lookup methods scan the list in
 * order and return the first match, and most of them skip steps whose enabled flag is off. When an
 * event arrives, Action.checkLaunch first filters by the step's kind and by which side of the
 * platform is running. It then hands off to checkProcess, which tests the action's trigger flags
 * (click, auto start, field change, process finish) against the event code. An action keeps a
 * final back-reference to its owning step, so copies are always rebuilt against the step that will
 * hold them.
 */
package app.actions;

import java.util.ArrayList;
import java.util.UUID;

import app.config.ClickFieldFilter;
import app.config.RuleSet;
import app.config.ValueTable;
import app.grouping.ViewSettings;
import app.process.AppController;
import app.process.AppUtils;
import app.process2.AssignmentList;
import app.process2.ProcessInstance;
import app.store.EmployeeList;
import app.store.MessageQueue;
import app.store.SettingsStore;
import app.store3.TableDef;
import app.sync2.ParamList;
import datapacket.TumlGson;
import platform.EventLabels;

/**
 * Формат данных для действий
 * Правила старта / финиша задачи
 */
public class ActionList
{
    /**
     * Order is significant: every find method returns the first qualifying step or entry, so
     * earlier steps shadow later ones with the same ids or kind.
     */
    public ArrayList<Step> items;

    public ActionList()
    {
        this.items = new ArrayList<Step>();
    }

    /**
     * Clears the current list and then deep-copies each source step, passing type -1 so that every
     * entry is kept. Each entry is cloned against the new step, so the copies never point back at
     * the source steps.
     */
    public void copyFrom(ActionList actions)
    {
        this.items.clear();

        for (ActionList.Step l : actions.items)
        {
            ActionList.Step action = new ActionList.Step();
            action.copyFrom(l, -1);
            this.items.add(action);
        }
    }

    /**
     * Matches on entityId through findStep and indexOf, and removes only the first step with that
     * id. Returns false when nothing matched, and the list is left untouched.
     */
    public boolean removeById(UUID id) {
        Step step = findStep(id);
        if (step != null) {
            items.remove(step);
            return true;
        }
        return false;
    }

    /**
     * Matches the step's ownerId, not its entityId, and skips disabled steps. findEntryFor needs
     * an exact non-zero baseValue, so a baseValue of 0 never finds anything here.
     */
    public Action findEntry(UUID stepId, int baseValue) {
        for (Step step : items) {
            if (step.enabled && step.ownerId.equals(stepId)) {
                Action entry = step.findEntryFor(baseValue);
                if (entry != null) return entry;
            }
        }
        return null;
    }

    /**
     * Returns the first non-zero baseValue among the entries of enabled steps of the given kind,
     * in list order. Entries are not checked for active here. Returns 0 when no such value exists,
     * so a caller cannot tell "not found" from a stored zero.
     */
    public int findValue(int kind) {
        for (Step step : items) {
            if (step.enabled && step.kind == kind) {
                for (Action entry : step.entries) {
                    if (entry.baseValue != 0) {
                        return entry.baseValue;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Looks only at enabled steps of kind 15. A null processId matches any owner, and a null
     * procType or an entry without a creatorId matches any creator. The entry must be active and
     * its raw baseValue (not the override) must equal tag. Example: processId null, tag 3 finds
     * the first active entry with baseValue 3 in any enabled kind-15 step.
     */
    public Action findSlot(UUID processId, int tag, UUID procType) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).enabled && this.items.get(i).kind == 15 && (processId == null || this.items.get(i).ownerId.equals(processId))) {
                for (int j = 0; j < this.items.get(i).entries.size(); j++) {
                    if (this.items.get(i).entries.get(j).active && this.items.get(i).entries.get(j).getBaseValue() == tag && (procType == null || this.items.get(i).entries.get(j).creatorId == null || this.items.get(i).entries.get(j).creatorId.equals(procType))) {
                        return this.items.get(i).entries.get(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches for an active entry in an enabled step whose repeatCount equals the argument, in
     * list order. The step's kind is ignored.
     */
    public Action findByMarker(int duration) {
        int i = 0;
        while (i < this.items.size())
        {
            if (this.items.get(i).enabled)
            {
                int j = 0;
                while (j < this.items.get(i).entries.size())
                {
                    if (this.items.get(i).entries.get(j).active)
                    {
                        if (this.items.get(i).entries.get(j).repeatCount == duration)
                        {
                            return this.items.get(i).entries.get(j);
                        }
                    }
                    j++;
                }
            }
            i++;
        }

        return null;
    }

    /**
     * Compares entityId, so every step in the list is expected to have a non-null entityId.
     * Returns the first matching index, or -1.
     */
    public int indexOf(UUID procId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).entityId.equals(procId)) return i;
        }
        return -1;
    }

    /**
     * Resolves by entityId through indexOf, unlike findEntry and containsStep, which match on
     * ownerId.
     */
    public Step findStep(UUID stepId) {
        int idx = indexOf(stepId);
        return (idx != -1) ? items.get(idx) : null;
    }

    /**
     * A kind of -1 and a null id each act as wildcards, so findStepByKind(null, -1) returns the
     * first enabled step.
     */
    public Step findStepByKind(UUID ownerOrStepId, int kind) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).enabled &&
                (kind == -1 || kind == items.get(i).kind) &&
                (ownerOrStepId == null || items.get(i).ownerId.equals(ownerOrStepId))) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * An entry counts only when it is active, has the finished trigger set and belongs to an
     * enabled step. An entry with no targetUser matches every userId, including null.
     */
    public boolean hasOpenFor(UUID userId) {
        for (Step step : items) {
            if (step.enabled) {
                for (Action entry : step.entries) {
                    if (entry.active && entry.finished) {
                        if (entry.targetUser == null) return true;
                        if (entry.targetUser.equals(userId)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches ownerId against stepId and compares the phase with the step's state, where -1 means
     * any state. Disabled steps never match.
     */
    public boolean containsStep(UUID stepId, int phase) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).enabled &&
                (phase == -1 || phase == items.get(i).state) &&
                items.get(i).ownerId.equals(stepId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any step has state 0 or 2. Unlike the other scans, this one also counts
     * disabled steps.
     */
    public boolean hasAnyActive() {
        for (ActionList.Step i : this.items)
        {
            if (i.state == 0 || i.state == 2)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Always clears first, so an empty string leaves an empty list. Each top-level value is parsed
     * as one serialized step.
     */
    public void loadFrom(String data)
    {
        this.items.clear();

        if (!data.isEmpty())
        {
            TumlGson g = new TumlGson();
            g.parse(data);

            for (String s : g.values)
            {
                ActionList.Step action = new ActionList.Step();
                action.parse(s);
                this.items.add(action);
            }
        }
    }

    /**
     * Passes true as the step's isClient flag, so every entry is written whether or not it is
     * selectable. No settings are given for translation.
     */
    public String serialize()
    {
        TumlGson gson = new TumlGson();
        for (ActionList.Step i : this.items) gson.addValue(i.toSerialized(true, null, -1));
        return gson.serialize();
    }

    /**
     * When isServer is true, every step is written and the flag is passed on, so all entries are
     * kept. Otherwise only steps whose ownerId is in traceIds are written, and within them only
     * selectable entries. With isServer false and traceIds null, the output holds no steps.
     */
    public String serializeFiltered(boolean isServer, ArrayList<UUID> traceIds, SettingsStore settings, int nextEntry)
    {
        TumlGson gson = new TumlGson();

        for (ActionList.Step action : this.items)
        {
            if (isServer || (traceIds != null && traceIds.contains(action.ownerId)))
            {
                gson.addValue(action.toSerialized(isServer, settings, nextEntry));
            }
        }

        return gson.serialize();
    }

    /**
     * One line of the rules. Its kind, state, enabled flag and entries decide how lookups and
     * launch checks treat it. Entries created by this class point back to the step through
     * Action.owner.
     */
    public static class Step {
        public UUID entityId;
        public UUID parentId;
        public UUID ownerId;
        public int kind;
        public String title;
        public int state;
        public boolean enabled;
        public boolean visible;
        public boolean locked;
        public int priority;
        public String notes;
        /** Отслеживать изменения строк набора данных (PendingDataSetTracker) */
        public boolean trackChanges;
        public ArrayList<Action> entries;

        /**
         * Steps start enabled and visible, with no ids and kind 0. lookups that call equals on
         * ownerId or entityId expect those ids to be filled in before use.
         */
        public Step()
        {
            this.entityId = null;
            this.parentId = null;
            this.ownerId = null;

            this.kind = 0;
            this.title = "";
            this.state = 0;

            this.enabled = true;
            this.visible = true;
            this.locked = false;

            this.priority = 0;
            this.notes = "";
            this.trackChanges = false;

            this.entries = new ArrayList<ActionList.Action>();
        }

        /**
         * Copies the scalar fields and rebuilds entries from p. The type argument filters entries:
         * -1 or 0 keeps all of them, and any other value keeps entries whose baseValue is 0 or
         * equal to type. The enabled, visible and locked flags and the ids are copied as they
         * stand.
         */
        public void copyFrom(ActionList.Step p, int type)
        {
            this.entityId = p.entityId;
            this.parentId = p.parentId;
            this.ownerId = p.ownerId;

            this.kind = p.kind;
            this.title = p.title;
            this.state = p.state;

            this.visible = p.visible;
            this.enabled = p.enabled;
            this.locked = p.locked;

            this.priority = p.priority;
            this.notes = p.notes;

            this.entries.clear();

            // Example: type 5 with entries whose baseValues are 0, 5 and 7 keeps the first two,
            // because matchesKind(5, true) treats 0 as a wildcard. Each kept entry is cloned
            // against this step so that its owner is correct.
            for (ActionList.Action l : p.entries)
            {
                // добавляем только типы которые нас интересуют

                if (( (type == -1 || type == 0) || l.matchesKind(type, true) ) )
                {
                    this.entries.add(l.cloneFor(this));
                }
            }
        }

        /**
         * A disabled step yields nothing. Inactive entries are skipped, and the match needs a
         * non-zero baseValue equal to the argument.
         */
        public Action findEntryFor(int baseValue) {
            if (!enabled) return null;
            for (Action entry : entries) {
                if (entry.active && entry.matchesKind(baseValue, false)) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Kinds 3 and 20 count as batch. checkLaunch passes this to checkProcess, where a batch
         * step with no trigger flags set does not launch.
         */
        public boolean isBatch()
        {
            return this.kind == 3 || this.kind == 20;
        }

        /**
         * The only predicate here that also looks at state: state 10 qualifies whatever the kind
         * is.
         */
        public boolean isSpecial()
        {
            return this.state == 10 || this.kind == 12 || this.kind == 11  || this.kind == 24;
        }

        public boolean isSimple() {
            return kind == 1 || kind == 4;
        }

        /**
         * Group kinds 17, 18 and 23. runEffects skips the onStart rules for these.
         */
        public boolean isGroup() {
            return kind == 17 || kind == 18 || kind == 23;
        }

        /**
         * An empty line leaves every field as it was. The step-level key "21" is not stored on the
         * step. It is passed down as the fallback creatorId for entries that carry none. Entries
         * sit as a nested serialized list under key "40" and are parsed with a second TumlGson.
         */
        public void parse(String line) {
            if (!line.isEmpty()) {
                TumlGson gson = new TumlGson();
                gson.parse(line);

                this.entityId = gson.getGuid("01");
                this.parentId = gson.getGuid("13");
                this.ownerId = gson.getGuid("14");

                this.title = gson.take("02");
                this.state = gson.getInt("03");
                this.kind = gson.getInt("56");

                this.visible = gson.getBool("4K");
                this.enabled = gson.getBool("1A");
                this.locked = gson.getBool("6C");

                this.priority = gson.getInt("67");
                this.notes = gson.take("1E");

                UUID traceId = gson.getGuid("21");
                String jsonString = gson.take("40");
                TumlGson gson2 = new TumlGson();

                gson2.parse(jsonString);

                // Existing entries are dropped only when the input is non-empty, and each new
                // Action is created with this step as owner.
                this.entries.clear();

                for (int i = 0; i < gson2.values.size(); i++) {
                    ActionList.Action action = new ActionList.Action(this);
                    action.parse(gson2.values.get(i), traceId);
                    this.entries.add(action);
                }
            }
        }

        /**
         * Writes the same keys that parse reads. Entries are serialized into their own list and
         * stored as one string under "40". When isClient is false, only selectable entries are
         * included. settings and nextEntry are used only for the translated entry fields.
         */
        public String toSerialized(boolean isClient, SettingsStore settings, int nextEntry)
        {
            TumlGson gson3 = new TumlGson();
            TumlGson gson2 = new TumlGson();

            gson2.addUuid("01", this.entityId);
            gson2.addUuid("13", this.parentId);
            gson2.addUuid("14", this.ownerId);

            gson2.addEntry("02", this.title);
            gson2.addInt("03", this.state);
            gson2.addInt("56", this.kind);

            gson2.addBool("4K", this.visible);
            gson2.addBool("1A", this.enabled);
            gson2.addBool("6C", this.locked);

            gson2.addInt("67", this.priority);
            gson2.addEntry("1E", this.notes);

            for (ActionList.Action s : this.entries)
            {
                if (isClient || s.selectable)
                {
                    gson3.addValue(s.toSerialized(settings, nextEntry));
                }
            }

            gson2.addEntry("40", gson3.serialize());

            return gson2.serialize();
        }

        /**
         * Composite kinds are 4, 6, 16, 17, 18, 20, 21 and 23. This overlaps with isGroup (17, 18,
         * 23) and with the batch kind 20.
         */
        public boolean isComposite() {
            return kind == 20
                || kind == 21
                || kind == 4
                || kind == 16
                || kind == 18
                || kind == 6
                || kind == 17
                || kind == 23;
        }
    }

    /**
     * A single entry of a step: its trigger flags, conditions, rule sets run at start, finish,
     * repeat and fail, and targeting data. Code outside this class reads baseValue and
     * overrideValue only through getters.
     */
    public static class Action
    {
        /**
         * Fixed at construction. Kind-based checks such as checkLaunch, runEffects and
         * resolveDuration read the owner step, so an entry must be cloned, not moved, to change
         * steps.
         */
        public final Step owner;

        public boolean active;

        public String caption;
        public ArrayList<String> tags;

        public boolean autoStart;
        public boolean finished;

        public UUID targetUser;
        public boolean changeGuard;
        public ClickFieldFilter valueCondition;
        public boolean clickEnabled;
        private UUID clickId;

        public ClickFieldFilter waitCondition;

        public int repeatCount;
        /**
         * Only entries with this flag set survive serialization when the step is written with
         * isClient false.
         */
        public boolean selectable; // Выбираемое
        /**
         * Read and written under "6H". It is passed into the rule sets when they are loaded, and
         * it is the value that matchesKind and the lookups compare.
         */
        private int baseValue;

        /**
         * Used only by getEffectiveValue, which prefers it when it is positive.
         */
        private int overrideValue;

        public boolean hidden;
        public UUID groupId;
        public UUID parentGroupId;

        public boolean mandatory;
        public ViewSettings timer;

        public RuleSet onStart;
        public RuleSet onFinish;
        public RuleSet onRepeat;
        public RuleSet onFail;

        public UUID sourceId;

        public boolean confirmed;

        public String message; // Сообщение / уведомление

        public boolean ignoreErrors;
        public boolean skipped;

        public UUID creatorId;

        /**
         * Every nested object (conditions, timer, rule sets, tags) is created here, so copyFrom
         * and parse can fill them in place without null checks.
         */
        public Action(ActionList.Step p)
        {
            this.owner = p;
            this.active = false;

            this.caption = "";
            this.tags = new ArrayList<String>();

            this.autoStart = false;
            this.finished = false;

            this.targetUser = null;
            this.changeGuard = false;
            this.valueCondition = new ClickFieldFilter();
            this.clickEnabled = false;
            this.clickId = null;
            this.waitCondition = new ClickFieldFilter();

            this.repeatCount = 0;
            this.selectable = false;
            this.baseValue = 0;

            this.overrideValue = 0;

            this.hidden = false;

            this.groupId = null;
            this.parentGroupId = null;
            this.mandatory = false;

            this.timer = new ViewSettings();

            this.onStart = new RuleSet();
            this.onFinish = new RuleSet();
            this.onRepeat = new RuleSet();
            this.onFail = new RuleSet();

            this.sourceId = null;

            this.confirmed = false;

            this.message = "";
            this.ignoreErrors =  false;
            this.skipped = false;
            this.creatorId = null;
        }

        /**
         * Copies every field except owner, which is final. The nested conditions, timer and rule
         * sets are filled through their own copyFrom on this entry's existing instances. tags is
         * cleared and refilled, so the two entries do not share the list object.
         */
        public void copyFrom(ActionList.Action p)
        {
            this.caption = p.caption;
            this.active = p.active;

            this.timer.copyFrom(p.timer);

            this.clickId = p.clickId;
            this.waitCondition.copyFrom(p.waitCondition);

            this.clickEnabled = p.clickEnabled;
            this.valueCondition.copyFrom(p.valueCondition);

            this.repeatCount = p.repeatCount;
            this.selectable = p.selectable;

            this.hidden = p.hidden;
            this.groupId = p.groupId;

            this.targetUser = p.targetUser;
            this.parentGroupId = p.parentGroupId;

            this.mandatory = p.mandatory;
            this.autoStart = p.autoStart;
            this.changeGuard = p.changeGuard;

            this.finished = p.finished;
            this.baseValue = p.baseValue;
            this.overrideValue = p.overrideValue;

            this.onStart.copyFrom(p.onStart);
            this.onFail.copyFrom(p.onFail);

            this.onFinish.copyFrom(p.onFinish);
            this.onRepeat.copyFrom(p.onRepeat);

            this.sourceId = p.sourceId;
            this.message = p.message;
            this.confirmed = p.confirmed;

            this.tags.clear();
            this.tags.addAll(p.tags);

            this.ignoreErrors = p.ignoreErrors;
            this.skipped = p.skipped;
            this.creatorId = p.creatorId;
        }

        /**
         * The finish rules are always resolved first. The start rules are resolved after them only
         * when the owning step is not a group kind (17, 18, 23), so group steps apply finish rules
         * alone.
         */
        public void runEffects(ValueTable expr, RuleSet rs, EmployeeList.Employee employee, ParamList macros, ValueTable autoChangeValues)
        {
            this.onFinish.resolveValues(expr, rs, employee, macros, autoChangeValues);

            if (!this.owner.isGroup())
            {
                this.onStart.resolveValues(expr, rs, employee, macros, autoChangeValues);
            }
        }

        /**
         * A positive override wins, and zero or negative falls back to the base. Example: base 4
         * with override 0 gives 4, and with override 9 gives 9.
         */
        public int getEffectiveValue() {
            return (overrideValue > 0) ? overrideValue : baseValue;
        }

        public int getBaseValue() {
            return baseValue;
        }

        /**
         * The usual way to move an entry into another step, because owner cannot be reassigned.
         */
        public Action cloneFor(Step owner) {
            Action a = new Action(owner);
            a.copyFrom(this);
            return a;
        }

        /**
         * Builds a new step that copies the owner's scalar fields but none of its other entries,
         * and holds only a copy of this entry. trackChanges stays at its default of false.
         */
        public Step wrapInNewStep() {
            Step s = new Step();
            s.entityId = owner.entityId;
            s.parentId = owner.parentId;
            s.ownerId = owner.ownerId;
            s.kind = owner.kind;
            s.title = owner.title;
            s.state = owner.state;
            s.enabled = owner.enabled;
            s.visible = owner.visible;
            s.locked = owner.locked;
            s.priority = owner.priority;
            s.notes = owner.notes;

            Action copy = new Action(s);
            copy.copyFrom(this);
            s.entries.add(copy);
            return s;
        }

        /**
         * Only owner kinds 1, 3, 4 and 20 have a duration, and every other kind gives 1. The first
         * onStart rule of type 13 decides the result. A constant value goes to
         * AppUtils.parseIntOrDefault with 1 as the default. Otherwise the value is looked up as a
         * name in params. If params is null, scanning moves on to later rules, and 1 is returned
         * when none applies.
         */
        public int resolveDuration(ValueTable params) {
            int k = owner.kind;
            if (k != 1 && k != 3
                    && k != 4 && k != 20) return 1;
            for (RuleSet.Rule r : onStart.rules) {
                if (r.type == 13) {
                    if (r.isConstant()) {
                        return AppUtils.parseIntOrDefault(r.value, 1, "");
                    }
                    if (params != null) {
                        return params.getIntValue(r.value);
                    }
                }
            }
            return 1;
        }

        /**
         * Time-aware owner kinds are 20, 21 and 23.
         */
        public boolean isTimeAware() {
            int k = owner.kind;
            return k == 20 || k == 21 || k == 23;
        }

        /**
         * An empty line leaves the entry unchanged. baseValue is read before the four rule sets
         * because each load receives it. The entry's own "21" key wins, and the step-level traceId
         * fills creatorId only when that key is absent.
         */
        public void parse(String line, UUID traceId) {
            if (!line.isEmpty()) {
                TumlGson gson = new TumlGson();
                gson.parse(line);

                this.caption = gson.take("02");
                // Replaces the list object rather than filling the existing one.
                this.tags = gson.getStringList("12");

                this.baseValue = gson.getInt("6H");

                this.mandatory = gson.getBool("F6");
                this.autoStart = gson.getBool("E0");
                this.changeGuard = gson.getBool("DC");
                this.finished = gson.getBool("E2");
                this.confirmed = gson.getBool("DB");
                this.message = gson.take("96");

                this.repeatCount = gson.getInt("8F");
                this.selectable = gson.getBool("19");
                this.hidden = gson.getBool("4G");
                this.active = gson.getBool("1A");
                this.targetUser = gson.getGuid("3M");
                this.parentGroupId = gson.getGuid("3N");
                this.groupId = gson.getGuid("44");

                this.onStart.load(gson.take("BF"), this.baseValue);
                this.onFail.load(gson.take("0D"), this.baseValue);

                this.onFinish.load(gson.take("F0"), this.baseValue);
                this.onRepeat.load(gson.take("E3"), this.baseValue);

                this.valueCondition.loadFrom(gson.take("78"));

                this.waitCondition.loadFrom(gson.take("57"));

                this.clickEnabled = gson.getBool("0L");
                this.clickId = gson.getGuid("0A");

                this.overrideValue = gson.getInt("6I");
                this.sourceId = gson.getGuid("A5");
                this.timer.parse(gson.take("27"));

                this.skipped = gson.getBool("26");
                this.ignoreErrors = gson.getBool("B4");

                this.creatorId = gson.getGuid("21");

                if (this.creatorId == null) {
                    this.creatorId = traceId;
                }
            }
        }

        /**
         * Uses the same keys as parse, so the output can be read back with parse. The message and
         * the timer go through translation with ts and nextEntry. Every other field is written as
         * it is.
         */
        public String toSerialized(SettingsStore ts, int nextEntry)
        {
            TumlGson gson = new TumlGson();

            gson.addInt("6H", this.baseValue);
            gson.addEntry("02", this.caption);

            gson.addStringList("12", this.tags);

            gson.addUuid("44", this.groupId);
            gson.addUuid("3M", this.targetUser);
            gson.addUuid("3N", this.parentGroupId);

            gson.addBool("F6", this.mandatory);
            gson.addBool("4G", this.hidden);

            gson.addInt("8F", this.repeatCount);
            gson.addBool("19", this.selectable);
            gson.addBool("E0", this.autoStart);
            gson.addBool("DC", this.changeGuard);
            gson.addBool("E2", this.finished);

            gson.addBool("0L", this.clickEnabled);
            gson.addBool("DB", this.confirmed);
            gson.addUuid("0A", this.clickId);
            gson.addBool("1A", this.active);

            gson.addTranslated("96", this.message, ts, nextEntry);

            gson.addEntry("BF", this.onStart.serialize());
            gson.addEntry("0D", this.onFail.serialize());

            gson.addEntry("57", this.waitCondition.serialize());
            gson.addEntry("78", this.valueCondition.serialize());

            gson.addEntry("F0", this.onFinish.serialize());
            gson.addEntry("E3", this.onRepeat.serialize());
            gson.addInt("6I", this.overrideValue);
            gson.addUuid("A5", this.sourceId);
            gson.addEntry("27", this.timer.serialize(ts, nextEntry));

            gson.addBool("26", skipped);
            gson.addBool("B4", ignoreErrors);

            gson.addUuid("21", this.creatorId);

            return gson.serialize();
        }

        /**
         * Zero or negative values do nothing. A positive value is applied to all four rule sets'
         * iteration counters.
         */
        public void shiftAll(int num)
        {
            if (num > 0)
            {
                this.onRepeat.updateIterationCounter(num);
                this.onFinish.updateIterationCounter(num);
                this.onStart.updateIterationCounter(num);
                this.onFail.updateIterationCounter(num);
            }
        }

        /**
         * A disabled step rejects every entry. On mobile or desktop, kind 1 steps are skipped.
         * Elsewhere, kinds 4, 16, 6, 20 and 17 are skipped. Every rejection enqueues its reason in
         * log and returns false. Otherwise the decision goes to checkProcess, with the owner's
         * batch flag.
         */
        public boolean checkLaunch
                (
                        int reasonId,
                        ProcessInstance proc,
                        int stepId,
                        UUID employeeId, ArrayList<String> changedColumns,
                        String clickId,
                        TableDef value, MessageQueue log
                )
        {
            String message;
            if (this.owner.enabled)
            {
                if (AppController.isMobileOrDesk())
                {
                    if (this.owner.kind != 1)
                    {
                        return checkProcess(reasonId, proc, stepId, employeeId, changedColumns, clickId, value, this.owner.isBatch(), log);
                    }

                    message = "На клиенте пропускаем линии по типу для сервера";
                } else
                {
                    if (  this.owner.kind != 4 &&
                                this.owner.kind != 16 &&
                                this.owner.kind != 6 &&
                                this.owner.kind != 20 &&
                                this.owner.kind != 17  )
                    {
                        return checkProcess(reasonId, proc, stepId, employeeId, changedColumns, clickId, value, this.owner.isBatch(), log);
                    }

                    message = "На сервере пропускаем линии по типу для клиента";
                }
            } else
            {
                message = "Линия отключена";
            }

            log.enqueue(message);

            return false;
        }

        /**
         * An inactive entry logs a message and returns false. Each trigger flag is satisfied only
         * by its own event code: click needs a UI action, autoStart needs reasonId 1, changeGuard
         * needs reasonId 0 with a watched field among fields, and finished needs reasonId 2. Every
         * set flag that fails logs why.
         */
        public boolean checkProcess(int reasonId, ProcessInstance proc, int stepId, UUID executorId, ArrayList<String> fields, String clickId, TableDef eventData, boolean isBatch, MessageQueue log)
        {
            boolean result = false;
            if (this.active)
            {
                boolean click = false;

                // A click passes only when the event is a UI action and waitCondition accepts the
                // clicked id and data against this entry's stored clickId.
                if (this.clickEnabled)
                {
                    if (EventLabels.isUiAction(reasonId))
                    {
                        click = this.waitCondition.checkClick(clickId, eventData, this.clickId, log);
                    } else
                    {
                        log.enqueue("Не прошли по условию запуска click. Текущее событие " + EventLabels.labelFor(reasonId));
                    }
                }

                boolean autoStartResult = false;
                if (this.autoStart)
                {
                    if (reasonId == 1)
                    {
                        autoStartResult = true;
                    } else
                    {
                        if (proc != null)
                        {
                            log.enqueueWithPayload("не прошли по условию запуска Создание процесса " + proc.getProcessName() + " Текущее событие " + EventLabels.labelFor(reasonId), proc.properties);
                        } else
                        {
                            log.enqueue("не прошли по условию запуска Создание процесса. Текущее событие " + EventLabels.labelFor(reasonId));
                        }
                    }
                }

                boolean changeGuardResult = false;
                if (this.changeGuard)
                {
                    if (reasonId == 0)
                    {
                        // Passes only if valueCondition reports that at least one of the changed
                        // field names is watched. A null fields list is passed through and then
                        // logged as having no fields.
                        changeGuardResult = this.valueCondition.containsAnyOf(fields);

                        if (!changeGuardResult)
                        {
                            if (fields == null)
                            {
                                log.enqueue("не прошли по условию изменения поля. Текущих полей нет");
                            } else
                            {
                                log.enqueue("не прошли по условию изменения поля. Текущее поле(я): " + fields.toString());
                            }
                        }
                    } else
                    {
                        log.enqueue("Не прошли по условию запуска зміна даних. Текущее событие " + EventLabels.labelFor(reasonId));
                    }
                }

                boolean finishedResult = false;
                if (this.finished)
                {
                    if (reasonId == 2)
                    {
                        boolean arrivedResult = true;

                        // A missing process instance lets the finish trigger pass, with a warning
                        // in the log.
                        if (proc != null)
                        {
                            AssignmentList ex = proc.assignments;
                            // stepId 0 stands for the whole process. It passes only when every
                            // assignment is complete and, if targetUser is set, the process
                            // history contains that step.
                            if (stepId == 0) // завершело весь процесс
                            {
                                if (ex.isComplete()) {
                                    arrivedResult = (this.targetUser == null) || (proc.history.findStep(this.targetUser));
                                } else {
                                    arrivedResult = false; // не все линии отработали и нельзя завершать
                                }
                            } else {
                                // Without an executor, the step must be finishable. With one, that
                                // executor must be allowed to run the step. In both cases a set
                                // targetUser must also appear in the history for stepId.
                                if (executorId == null)
                                {
                                    if (ex.canFinish(stepId))
                                    {
                                        arrivedResult = (this.targetUser == null) || (proc.history.hasStepFor(stepId, this.targetUser));
                                    } else
                                    {
                                        arrivedResult = false; // нельзя выполнить линию.
                                    }
                                } else
                                {
                                    if (ex.canExecute(stepId, executorId))
                                    {
                                        arrivedResult = (this.targetUser == null) || (proc.history.hasStepFor(stepId, this.targetUser));
                                    } else
                                    {
                                        arrivedResult = false; // нельзя выполнить линию.
                                    }
                                }
                            }
                        } else
                        {
                            log.enqueue("Внимание! попали в проверку на условие запуска после завершения процесса (его нет) линию выполняем");
                            arrivedResult = true;
                        }

                        finishedResult = arrivedResult;

                        if (!finishedResult)
                        {
                            log.enqueue("не прошли по условию завершения процесса");
                        }
                    } else
                    {
                        log.enqueue("Не прошли по условию запуска завершення процесу. Текущее событие " + EventLabels.labelFor(reasonId));
                    }
                }

                // Once any trigger flag is set, the result is the OR of the set triggers. Example:
                // autoStart and changeGuard set, event 0 with a watched field changed, gives true
                // through changeGuard, while the autoStart miss is still logged.
                if ( this.autoStart || this.changeGuard || this.finished || this.clickEnabled )
                {
                    return autoStartResult || changeGuardResult || finishedResult || click;
                }

                // With no trigger flags at all, a batch step (kind 3 or 20) never launches and
                // logs why, while any other step launches unconditionally.
                if ( isBatch )
                {
                    result = false;
                    log.enqueue("нет условий запуска линии");
                } else
                {
                    result = true;
                }
            } else
            {
                log.enqueue("задача отключена");
            }

            return result;
        }

        /**
         * With runDet, a baseValue of 0 acts as a wildcard. Without it, the match needs an exact
         * non-zero value. Example: baseValue 0 and kind 5 gives true with runDet and false without
         * it. baseValue 5 and kind 5 gives true either way.
         */
        public boolean matchesKind(int kind, boolean runDet) {
            int baseValue = getBaseValue();
            if (runDet) {
                return baseValue == 0 || baseValue == kind;
            }
            return baseValue != 0 && baseValue == kind;
        }

        /**
         * Owner kinds 4 and 16. Both are also among the kinds that checkLaunch skips when not on
         * mobile or desktop.
         */
        public boolean isStartSide() {
            return owner.kind == 4 || owner.kind == 16;
        }

        /**
         * Owner kinds 6, 17 and 18, a set distinct from the step's isSpecial.
         */
        public boolean isSpecialKind() {
            return owner.kind == 6
                    || owner.kind == 18
                    || owner.kind == 17;
        }
    }
}
