/*
 * Keeps an in-memory list of employee records and converts each one to and from TumlGson text,
 * storing every field under a fixed two-character key. Lookups scan the list for a matching id,
 * card id or phone, and return an index of -1 or null when nothing matches. load rebuilds the
 * whole list, while importEmployees, applyUpdates, addOrUpdate and the removal methods change
 * entries in place. Many of these mutators record the moment of change in the entry's
 * settings.startTime, and some also copy it into a Context2 or the sync session's state.lastTime.
 */
package app.store;

import app.actions.ActionList;
import app.actions.TagData;
import app.store4.ItemList;
import app.alvodor.TimedToken;
import app.config.FlagTable;
import app.config.ValueTable;
import app.desk.DirtyTracker;
import app.process.AppController;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.store2.Account;
import app.store3.MemberGroupList;
import app.store3.NodeStore;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import app.sync2.StatsStore;
import app.sync2.SyncSession;
import datapacket.TumlGson;
import platform.SystemGuids;
import store.NoticeList;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Entries are kept in list order; load and importEmployees overwrite an entry whose id is already
 * present instead of appending a second copy.
 */
public class EmployeeList {
    /**
     * One employee; parse and format read and write the same keys, and nested parts (statistics,
     * permissions, calendar, notes, schedule, limits) are handed to their own loaders and
     * serializers.
     */
    static public class Employee {
        public UUID id = null;
        public String name = "";
        public UUID cardId = null;
        public String phone = "";
        public ArrayList<UUID> tags = new ArrayList<UUID> ();
        public Boolean active = true;
        /**
         * settings.startTime serves as this employee's change stamp, and settings.uuid is set to
         * the moderator during a traced import.
         */
        public TimedToken settings = new TimedToken ();
        public ActionList calendar = new ActionList ();
        public NoteList notes = new NoteList ();
        public MemberGroupList schedule = new MemberGroupList ();
        public ValueTable statistics = new ValueTable ();
        public NoticeList limits = new NoticeList ();
        public StatsStore permissions = new StatsStore ();
        public ItemList access = new ItemList ();
        /**
         * blocked is written by format only in the full form, while deleted is written in both
         * forms.
         */
        public boolean blocked = false;
        public boolean deleted = false;

        public Employee () {}
        /**
         * An empty line returns false and leaves every field unchanged; any other line overwrites
         * all fields from their keys and returns true.
         */
        public boolean parse (String line) {
            if (line.isEmpty ())
                return false;

            TumlGson value = new TumlGson ();
            value.parse (line);
            id = value.getGuid ("01");
            name = value.take ("02");
            phone = value.take ("76");
            active = value.getBool ("1A");
            statistics.loadEntries (value.take ("1E"), false);
            tags = value.getGuidList ("0B");
            settings.parse (value.take ("DD"));
            cardId = value.getGuid ("8A");
            permissions.load (value.take ("16"));
            calendar.loadFrom (value.take ("59"));
            notes.load (value.take ("FB"));
            schedule.load (value.take ("3H"));
            limits.load (value.take ("54"));
            blocked = value.getBool ("18");
            deleted = value.getBool ("0M");
            return true;
        }

        public void parseInto (String line, DirtyTracker tracker) {
            boolean modified = parse (line);
            // parse returns true for every non-empty line, so the tracker is marked dirty even
            // when the values read are the same as before.
            if (modified == true) tracker.markDirty ();
        }

        // Удаляет записи статистики, ключ которых начинается с "system."
        public boolean removeMatching (String system, long time) {
            boolean changed = false;

            // The index moves on only when nothing was removed, because removeAt shifts the next
            // entry down into slot n. The prefix is system plus ".", so "shift" matches
            // "shift.day" but not "shifts.day".
            for (int n = 0; n < statistics.entries.size ();) {
                if (statistics.entries.get (n).key.startsWith (system.concat ("."))) {
                    statistics.removeAt (n);
                    // Each removal re-stamps startTime with the caller's time, so a call that
                    // finds no match leaves the stamp as it was.
                    settings.startTime = time;
                    changed = true;
                }
                else n++;
            }

            return changed;
        }

        /**
         * With processState true, the output carries only the device record count under "FE" and
         * leaves out calendar, permissions, notes, schedule, limits and blocked. parse does not
         * read "FE".
         */
        public String format (boolean processState) {
            TumlGson value = new TumlGson ();

            value.addUuid  ("01", id);
            value.addEntry ("02", name);
            value.addEntry ("76", phone);
            value.addBool  ("1A", active);
            value.addUuid  ("8A", cardId);
            value.addUuidList ("0B", tags);
            value.addEntry ("DD", settings.toToken ());
            value.addEntry ("1E", statistics.serialize ());

            if (processState == true) {
                value.addInt ("FE", permissions.devices.records.size ());
            }
            else {
                value.addEntry ("59", calendar.serialize ());
                value.addEntry ("16", permissions.save ());
                value.addEntry ("FB", notes.serialize ());
                value.addEntry ("3H", schedule.save ());
                value.addEntry ("54", limits.serialize ());
                value.addBool  ("18", blocked);
            }

            value.addBool ("0M", deleted);
            return value.serialize ();
        }

        /**
         * The parameter named settings hides the field, so this.settings is needed to reach the
         * timed token. The result is true only when the device record changed and
         * AppController.isComOrProc() holds; only then is startTime stamped.
         */
        public boolean applyTimeWindow (TagData settings, long time) {
            boolean changed = permissions.addDeviceRecord (settings, time);

            if (changed == true && AppController.isComOrProc ()) {
                this.settings.startTime = time;
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Links this employee to a process instance and returns true if any of three steps changed
         * something. With a null instance nothing happens and the result is false.
         */
        public boolean applyState (ProcessInstance instance, SyncSession session, int bundleIndex, int objectId, boolean isAutomatic, ValueTable values, NodeStore.Node root) {
            boolean assigned = false;
            boolean created = false;
            boolean touched = false;
            long time = 0;

            if (instance != null) {
                // objectId 2 and 3 assign the card to the bundle slot with the flag true and false
                // respectively; any other id only stores bundleIndex as a property.
                if (objectId == 2) {
                    assigned = (instance.assignments.assign (bundleIndex, true, cardId));
                }
                else if (objectId == 3) {
                    assigned = (instance.assignments.assign (bundleIndex, false, cardId));
                }
                else {
                    instance.properties.putAndNotify ("SYS$FollowBusinessID", String.valueOf (bundleIndex), root, values, false);
                }

                // One timestamp is used for the session state, the device record and the
                // participant touch, so all three carry the same value.
                time = AppUtils.nowMillis ();

                if (AppController.isComOrProc ()) {
                    session.state.lastTime = time;
                    session.state.time = time;
                }

                created = applyTimeWindow (instance.processInfo, time);
                touched = instance.participants.touch (cardId, time);

                if (touched == true) {
                    if (AppController.isComOrProc ()) {
                        instance.startTime = time;
                    }

                    // The employee's phone is reported only when the participant touch changed
                    // something.
                    session.reportMessage (phone);
                }

                if (isAutomatic) {
                    String targetPhone = session.bundleA.phoneOf (bundleIndex);
                    // When either phone is empty, no phone property is written, and the early
                    // return gives the same result as the final return.
                    if (phone.isEmpty () == true || targetPhone.isEmpty () == true) return (assigned == false && created == false && touched == false) == false;
                    if ((objectId == 3)) {
                        // The property key is a fixed prefix chosen by objectId plus the target's
                        // phone, and the value is this employee's phone; objectId values other
                        // than 2 and 3 write nothing here.
                        String key = "Телефон_Исполнителя_".concat (targetPhone);
                        instance.properties.putAndNotify (key, phone, root, values, false);
                    }
                    else
                        if ((objectId == 2)) {
                            String key = "Телефон_Контроллера_".concat (targetPhone);
                            instance.properties.putAndNotify (key, phone, root, values, false);
                        }
                }
            }

            // This equals assigned || created || touched.
            return (assigned == false && created == false && touched == false) == false;
        }
    }

    public ArrayList<Employee> employees = new ArrayList<Employee> ();

    public EmployeeList () {}

    /**
     * Compares phones exactly; releaseTask and addOrUpdate normalize the phone before calling, but
     * applyUpdates passes the stored value as it is.
     */
    private int indexOfPhone (String phone) {
        for (int n = 0; n < employees.size (); n++) {
            if ((employees.get (n).phone.equals (phone))) return n;
        }

        return -1;
    }

    /**
     * Matches on cardId; an employee with a null cardId never matches because uuid.equals(null) is
     * false.
     */
    public int indexOfCard (UUID uuid) {
        if (uuid == null) return -1;

        for (int n = 0; n < employees.size (); n++) {
            if ((uuid.equals (employees.get (n).cardId))) return n;
        }

        return -1;
    }

    /**
     * Matches on the employee id, the key used by load, importEmployees and most of the other
     * mutators.
     */
    public int indexOfToken (UUID uuid) {
        if (uuid == null) return -1;

        for (int n = 0; n < employees.size (); n++) {
            if ((uuid.equals (employees.get (n).id))) return n;
        }

        return -1;
    }

    /**
     * An empty phone returns null at once, so employees whose phone is empty can't be found here.
     */
    public Employee findByPhone (String phone) {
        if (phone.isEmpty ()) return null;

        for (Employee value : employees) {
            if ((value.phone.equals (phone))) return value;
        }

        return null;
    }

    /**
     * Returns the statistics table of the employee with this id, or null if no such employee
     * exists.
     */
    public ValueTable findCalendar (UUID uuid) {
        int index = indexOfToken (uuid);
        if (index != -1) return employees.get (index).statistics;
        return null;
    }

    /**
     * Returns the calendar action list of the employee with this id, or null if no such employee
     * exists.
     */
    public ActionList findSettings (UUID uuid) {
        int index = indexOfToken (uuid);
        if (index != -1) return employees.get (index).calendar;
        return null;
    }

    /**
     * Same result as indexOfCard, but returns the entry itself and skips entries without a card
     * explicitly.
     */
    public Employee findByCard (UUID uuid) {
        if (uuid == null) return null;

        for (Employee item : employees) {
            if (item.cardId == null) continue;
            if ((item.cardId.equals (uuid))) return item;
        }

        return null;
    }

    public void load (String line) {
        // The list is cleared before the empty check, so an empty line leaves no employees.
        // Entries parsed with a null id never match and are all appended; a repeated id replaces
        // the earlier entry in its slot.
        employees.clear ();
        if (line.isEmpty ()) return;

        TumlGson array = new TumlGson ();
        array.parse (line);

        for (int n = 0; n < array.values.size (); n++) {
            Employee item = new Employee ();
            item.parse (array.values.get (n));
            int index = indexOfToken (item.id);

            if (index == -1) {
                employees.add (item);
            }
            else {
                employees.set (index, item);
            }
        }
    }

    /**
     * Merges without clearing the list and returns the number of entries that had an id, counting
     * both additions and replacements; entries without an id are skipped and not counted.
     */
    public int importEmployees (String line, boolean trace, long commandId, Context2 context, UUID moderator, Callback delegate, String clock) {
        if (line.isEmpty ()) return 0;

        TumlGson array = new TumlGson ();
        array.parse (line);
        int count = 0;

        for (int n = 0; n < array.values.size (); n++) {
            Employee item = new Employee ();
            item.parse (array.values.get (n));
            if ((item.id == null)) continue;
            count++;
            int index = indexOfToken (item.id);

            if (index == -1) {
                employees.add (item);
            }
            else {
                // A replacement that arrives without a card id keeps the existing one, so an
                // import that leaves out "8A" does not unlink the card.
                if (item.cardId == null) item.cardId = employees.get (index).cardId;
                employees.set (index, item);
            }

            if (item.cardId == null) {
                String message = clock.concat (": Error! Пользователь без токена! ").concat (item.name).concat (" ").concat (item.phone);
                AppController.log (message);
            }

            // When trace is true, context must be non-null; importInto passes false, so the null
            // arguments it sends are never used.
            if (trace) {
                String source = array.values.get (n);
                item.settings.uuid = moderator;
                item.settings.startTime = commandId;
                context.lastTime = commandId;
            }
        }

        return count;
    }

    public void importInto (String line, DirtyTracker tracker, String clock) {
        // The number of imported entries, not a yes/no flag, is passed to the tracker.
        tracker.recordEmployeeChanges (importEmployees (line, false, 0, null, null, null, clock));
    }

    /**
     * processState selects the short or full form for every employee, as described for format.
     */
    public String serialize (boolean processState) {
        TumlGson array = new TumlGson ();

        for (int n = 0; n < employees.size (); n++) {
            Employee item = employees.get (n);
            array.addValue (item.format (processState));
        }

        return array.serialize ();
    }

    public void assignTask (UUID tagKey, String taskKey, String statKey, FlagTable flags, long stamp, Context2 context) {
        boolean updated = false;

        for (int n = 0; n < employees.size (); n++) {
            if ((employees.get (n).tags.contains (tagKey) == false)) continue;
            // An empty taskKey falls back to statKey. For example, taskKey "" and statKey "s"
            // remove every "s.*" statistic and then add the flags under "s".
            String key = (taskKey.isEmpty ()) ? statKey : taskKey;
            boolean match = employees.get (n).removeMatching (key, stamp);
            if ((match == true)) updated = true;

            for (int x = 0; x < flags.items.size (); x++) {
                employees.get (n).statistics.putFlagEntry (flags.items.get (x), statKey);
            }
        }

        // context changes only when at least one old statistic was removed, and it receives the
        // stamp passed in.
        if (context != null && updated) context.lastTime = stamp;
    }

    /**
     * Returns false when the id is unknown or nothing differs. A phone change also clears cardId,
     * because the card was linked under the old phone.
     */
    public boolean updateNames (UUID userId, String userName, String phone) {
        int index = indexOfToken (userId);
        boolean changed = false;
        if (index == -1) return changed;

        if (employees.get (index).name.equals (userName) == false) {
            employees.get (index).name = userName;
            changed = true;
        }

        if (employees.get (index).phone.equals (phone) == false) {
            employees.get (index).phone = phone;
            employees.get (index).cardId = null;
            changed = true;
        }

        if ((changed)) {
            long stamp = AppUtils.nowMillis ();
            employees.get (index).settings.startTime = stamp;
        }

        return changed;
    }

    /**
     * Each entry is matched by its phone value, and its "91" guid becomes the card id. The result
     * is the stamp of the last entry that matched, or 0 if none matched or the line was empty.
     */
    public long applyUpdates (String line) {
        if (line.isEmpty ()) return 0;

        TumlGson array = new TumlGson ();
        array.parse (line);
        long result = 0;
        TumlGson item = new TumlGson ();

        for (String value : array.values) {
            item.parse (value);

            int index = indexOfPhone (item.take ("76"));
            if (index == -1) continue;

            long stamp = AppUtils.nowMillis ();
            employees.get (index).cardId = item.getGuid ("91");
            employees.get (index).settings.startTime = stamp;
            result = stamp;
        }

        return result;
    }

    /**
     * With processState false, matched employees are only removed. With true, changes and context
     * must be non-null: each removal is recorded in changes.pageFlag with time startTime, and
     * context.lastTime takes the same value.
     */
    public void removeEmployees (String line, ChangeFlags changes, Context2 context, boolean processState, long startTime, Callback delegate) {
        TumlGson list = new TumlGson ();
        list.parse (line);

        for (int n = 0; n < list.values.size (); n++) {
            ExpiringIdList.Entry value = new ExpiringIdList.Entry ();
            value.parse (list.values.get (n));
            if ((value.id == null)) continue;
            int index = indexOfToken (value.id);
            if (index == -1) continue;

            if (processState == false) {
                employees.remove (index);
                continue;
            }

            value.time = startTime;
            UUID uuid = employees.get (index).settings.uuid;
            changes.pageFlag.add (value);
            context.lastTime = startTime;
            employees.remove (index);
        }
    }

    public void removeEmployees (String line) {
        // processState is false, so the null changes and context are never touched.
        removeEmployees (line, null, null, false, 0, null);
    }

    public void releaseTask (String phone, ThreadStore.ThreadItem threadInfo, SyncSession session) {
        // The phone is normalized with session.clock before the exact match; nothing happens
        // unless the thread id is non-null and the employee carries that tag.
        int index = indexOfPhone (AppUtils.normalizePhone (phone, session.clock));
        if (index == -1) return;
        Employee employeeInfo = employees.get (index);

        if (!(threadInfo.id == null) && employeeInfo.tags.contains (threadInfo.id)) {
            // removeMatching stamps startTime in every process mode, while the stamp below and the
            // session update happen only when isComOrProc() holds.
            employeeInfo.removeMatching (threadInfo.name, AppUtils.nowMillis ());
            employeeInfo.tags.remove (threadInfo.id);

            if (AppController.isComOrProc ()) {
                employeeInfo.settings.startTime = AppUtils.nowMillis ();
                session.state.lastTime = employeeInfo.settings.startTime;
            }

            // An employee left with no tags falls back to SystemGuids.DEFAULT_EMPLOYEE_TAG, the same fallback
            // addOrUpdate uses, so the tag list never ends up empty here.
            if (employeeInfo.tags.size () == 0) {
                employeeInfo.tags.add (SystemGuids.DEFAULT_EMPLOYEE_TAG);
            }
        }
    }

    /**
     * An empty phone logs and returns null. Otherwise the normalized phone finds an existing
     * employee or creates a new one with the given guid (or a fresh one) and a tag. threadInfo
     * must be non-null, because its id, stats, name and flags are always read.
     */
    public Employee addOrUpdate (UUID guid, String name, String phone, ThreadStore.ThreadItem threadInfo, Account session) {
        if (phone.isEmpty ()) {
            AppController.log ("Сотрудник не добавлен. Не указан телефон");
            return null;
        }

        phone = AppUtils.normalizePhone (phone, session);
        int index = indexOfPhone (phone);
        Employee item;

        if (index == -1) {
            item = new Employee ();
            item.id = (guid == null) ? AppUtils.newUuid () : guid;
            item.phone = phone;
            item.name = name;

            if (!(threadInfo.id == null)) {
                item.tags.add (threadInfo.id);
            }
            else {
                item.tags.add (SystemGuids.DEFAULT_EMPLOYEE_TAG);
            }

            employees.add (item);
        }
        else {
            item = employees.get (index);
            // Only an existing entry is stamped here; a new entry keeps the startTime of its fresh
            // TimedToken, and that value is passed on to mergeFrom and removeMatching below.
            item.settings.startTime = AppUtils.nowMillis ();

            // The thread uuid replaces SystemGuids.DEFAULT_EMPLOYEE_TAG, so the fallback tag does not stay next
            // to a real one.
            if (!(threadInfo.id == null) && !(item.tags.contains (threadInfo.id))) {
                item.tags.remove (SystemGuids.DEFAULT_EMPLOYEE_TAG);
                item.tags.add (threadInfo.id);
            }
        }

        // For both new and existing entries, the thread's stats are merged, old statistics under
        // the thread name are removed, and the thread flags are written back under that name.
        item.permissions.mergeFrom (threadInfo.stats, item.settings.startTime);
        item.removeMatching (threadInfo.name, item.settings.startTime);

        for (FlagTable.FlagEntry pair : threadInfo.flags.items) {
            item.statistics.putFlagEntry (pair, threadInfo.name);
        }

        return item;
    }

    /**
     * Returns false only when the id is unknown.
     */
    public boolean removeById (UUID uuid) {
        int index = indexOfToken (uuid);
        if (index == -1) return false; else
        employees.remove (index);
        return true;
    }

    /**
     * Stops after the first employee whose calendar actually removed the uuid. The stamp and
     * context.lastTime are set only when state is true, so context may be null when state is
     * false.
     */
    public void setActive (UUID uuid, boolean state, long startTime, Context2 context) {
        for (int n = 0; n < employees.size (); n++) {
            boolean result = employees.get (n).calendar.removeById (uuid);
            if ((result == false)) continue;

            if ((state == true)) {
                employees.get (n).settings.startTime = startTime;
                context.lastTime = employees.get (n).settings.startTime;
            }

            break;
        }
    }

    /**
     * employeeId is matched against cardId, not against the employee id. The result is whatever
     * removing the process info from that employee's device records returns.
     */
    public boolean deleteEmployee (ProcessInstance process, UUID employeeId, boolean removeParticipant) {
        int userIndex = indexOfCard (employeeId);
        if (userIndex == -1) return false;

        if (removeParticipant) {
            process.participants.removeParticipant (employeeId);
        }

        Employee user = employees.get (userIndex);

        return user.permissions.devices.remove (process.processInfo);
    }
    /**
     * Returns true whenever the employee exists, even if the tag was not in its list.
     */
    public boolean removeTag (UUID employeeId, UUID tag) {
        int index = indexOfToken (employeeId);
        if (index == -1) return false;

        employees.get (index).tags.remove (tag);
        return true;
    }
}
