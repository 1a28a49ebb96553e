/*
 * Tests the stores of the SyncSession that an own-server DeskSession creates. StoreRecords.fill
 * puts one record with a given id and name into each store. StoreRecords.packet or buildPacket
 * serialises the session into keyed text, one key per store, so assertions search that text for
 * ids. The tests cover saving and reloading through a second DeskSession, merging a downloaded
 * packet, deletion lists sent under "0P", completing actions by type code, and the per-store
 * delete and import calls that stamp times in Context2.
 */
package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.actions.ActionList;
import app.desk.DeskSession;
import app.desk.DirtyTracker;
import app.process.AppController;
import app.process.AppUtils;
import app.store.EmployeeList;
import datapacket.TumlGson;
import java.util.UUID;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BehindTheCheck;
import testsupport.StoreRecords;

/** The session's stores through SyncSession as the own server's DeskSession makes it. */
@RunWith(RobolectricTestRunner.class)
public class SyncSessionStoresTest {
    /**
     * Fixed ids that every test fills into the stores.
     */
    private static final UUID ONE = UUID.fromString("00000000-0000-4000-8000-000000000001");
    private static final UUID TWO = UUID.fromString("00000000-0000-4000-8000-000000000002");
    /**
     * An id that no store holds; it is used to check that unknown ids change nothing.
     */
    private static final UUID UNKNOWN = UUID.fromString("00000000-0000-4000-8000-0000000000ff");

    @Test
    public void savedSessionRestoresEveryStore() {
        BehindTheCheck app = BehindTheCheck.start();
        DeskSession desk = StoreRecords.ownSession(app);
        StoreRecords.fill(desk.projectState, ONE, "first");
        StoreRecords.fill(desk.projectState, TWO, "second");
        // Entries saved without an id are kept, and the ones after them are still found by theirs.
        desk.projectState.store.items.add(0, new app.store3.NodeStore.Node());
        desk.projectState.settingStore.items.add(0, new app.store.MessageStore.MessageItem());
        desk.projectState.orderStore.items.add(0, new app.store.RecordStore.Item());
        // A deletion-list entry for an id no store has; it must survive the reload, as the last
        // assertion checks.
        desk.projectState.changeFlags.menuFlag.add(entry(UNKNOWN));
        desk.projectState.state.itemStartTime = 1234;
        // The time of the last packet: a restart asks for what changed since, so a deletion list is not resent.
        desk.projectState.changeTime.set(5678);
        // Snapshot of the saved state, taken before the reload.
        String saved = desk.projectState.buildPacket();

        // Flushed before a second DeskSession on the same navigator is built, which then loads the
        // saved state.
        desk.workDir.flush();
        DeskSession restored = new DeskSession(StoreRecords.navigator(app), null, false);

        TumlGson before = new TumlGson();
        before.parse(saved);
        TumlGson after = StoreRecords.packet(restored.projectState);
        // Every store key must come back non-empty and, apart from threads, with text identical to
        // what was saved.
        for (String key : StoreRecords.KEYS) {
            String records = after.take(key);
            assertFalse(key, records.isEmpty());
            // Threads are restamped on every load (ThreadStore.loadItems).
            if (!key.equals("18"))
                assertEquals(key, before.take(key), records);
        }
        // "0P" carries the deletion lists, the same key the deletion test uses for writeFlags.
        assertEquals(before.take("DD"), after.take("DD"));
        assertEquals(before.take("0P"), after.take("0P"));
        // Only ONE and TWO remain in the menu store.
        assertEquals(2, restored.projectState.menuStore.entries.size());
        assertEquals(1234, restored.projectState.state.itemStartTime);
        assertEquals(5678, restored.projectState.changeTime.get());
        assertEquals(0, restored.projectState.changeFlags.menuFlag.indexOf(UNKNOWN));
    }

    @Test
    public void downloadMergesRecordsByIdAndCountsThem() {
        BehindTheCheck app = BehindTheCheck.start();
        SyncSession session = StoreRecords.ownSession(app).projectState;
        StoreRecords.fill(session, ONE, "old");
        StoreRecords.fill(session, TWO, "kept");
        // The server's records: ONE again under a new name, a record without an id, and a thread whose flag
        // the employees of that thread take as statistics.
        SyncSession server = new DeskSession(StoreRecords.navigator(app), null, false).projectState;
        StoreRecords.fill(server, ONE, "new");
        // Tags the server's first employee with thread ONE.
        server.pageSet.employees.get(0).tags.add(ONE);
        server.entityStore.items.get(0).flags.add("shift", 1, false);
        // A menu entry without an id, which the merge must not add.
        server.menuStore.entries.add(new app.store.ItemList.ItemEntry());
        TumlGson packet = StoreRecords.packet(server);
        DirtyTracker tracker = new DirtyTracker();

        session.downloadAll(packet, StoreRecords.navigator(app), tracker);

        // ONE is replaced by the server's copy, TWO is kept, and the entry without an id is
        // dropped, which leaves 2 entries.
        assertEquals(2, session.menuStore.entries.size());
        assertEquals("new", session.menuStore.findEntry(ONE).name);
        assertEquals("kept", session.menuStore.findEntry(TWO).name);
        assertEquals(1, tracker.countD);
        assertEquals(1, tracker.countB);
        assertEquals(1, tracker.countC);
        assertEquals(1, tracker.countL);
        assertTrue(tracker.isDirty());
        EmployeeList.Employee employee = session.pageSet.employees.get(session.pageSet.indexOfToken(ONE));
        // The statistics key joins the thread's name and the flag key: "new" plus "shift" gives
        // "new.shift".
        assertNotEquals(-1, employee.statistics.indexOfKey("new.shift"));
        assertEquals("new", session.entityStore.getItem(ONE).name);

        // An empty packet changes nothing and reports nothing.
        String before = session.buildPacket();
        DirtyTracker idle = new DirtyTracker();
        session.downloadAll(new TumlGson(), StoreRecords.navigator(app), idle);
        assertEquals(before, session.buildPacket());
        assertFalse(idle.isDirty());
    }

    @Test
    public void deletionListsRemoveTheListedIds() {
        BehindTheCheck app = BehindTheCheck.start();
        SyncSession session = StoreRecords.ownSession(app).projectState;
        StoreRecords.fill(session, ONE, "gone");
        StoreRecords.fill(session, TWO, "kept");
        // A separate ChangeFlags, not the session's own, used only to build the packet.
        ChangeFlags lists = new ChangeFlags();
        // The 24 lists are listed in the same order as the 24 store keys checked below. Each list
        // gets ONE, UNKNOWN and an entry without an id.
        for (ExpiringIdList list : new ExpiringIdList[] {lists.vectorFlag, lists.eventFlag, lists.storeFlag,
                lists.fileFlag, lists.itemFlag, lists.imageFlag, lists.groupListFlag, lists.orderFlag, lists.linkFlag,
                lists.labelFlag, lists.settingFlag, lists.dictionaryFlag, lists.resourceFlag, lists.attributeFlag,
                lists.photoFlag, lists.pageFlag, lists.entityFlag, lists.pictureFlag, lists.menuFlag, lists.formulaFlag,
                lists.tagFlag, lists.iconFlag, lists.shapeFlag, lists.ruleFlag}) {
            list.add(entry(ONE));
            list.add(entry(UNKNOWN));
            // An entry without an id is skipped.
            list.entries.add(new ExpiringIdList.Entry());
        }
        TumlGson packet = new TumlGson();
        // The lists go out under "0P", the key for deletion lists.
        packet.addEntry("0P", lists.writeFlags());
        DirtyTracker tracker = new DirtyTracker();

        session.downloadAll(packet, StoreRecords.navigator(app), tracker);

        TumlGson saved = StoreRecords.packet(session);
        for (String key : new String[] {"3J", "19", "42", "23", "5A", "5C", "D7", "5E", "65", "BA", "E6", "5D", "5F",
                "DB", "FD", "1C", "18", "0Z", "07", "0O", "8E", "5G", "5L", "F2"}) {
            String records = saved.take(key);
            assertFalse(key, records.contains(ONE.toString()));
            assertTrue(key, records.contains(TWO.toString()));
        }
        assertTrue(tracker.isDirty());
    }

    @Test
    public void completedActionStampsItsItemByTypeCode() {
        BehindTheCheck app = BehindTheCheck.start();
        SyncSession s = StoreRecords.ownSession(app).projectState;
        StoreRecords.fill(s, ONE, "item");
        // Every time field starts at 0, so each stamp below is visible.
        Context2 times = new Context2(0L);
        // Each row holds a type code, the action list of that store's first record, and a getter
        // for the Context2 field that the code stamps.
        Object[][] byCode = {
                {0, s.entityStore.items.get(0).actions, (LongSupplier) () -> times.threadTime},
                {2, s.pageSet.employees.get(0).calendar, (LongSupplier) () -> times.lastTime},
                {3, s.formulaStore.entries.get(0).peerInfo, (LongSupplier) () -> times.transferStartTime},
                {4, s.store.items.get(0).settings, (LongSupplier) () -> times.value42},
                {5, s.fileStore.items.get(0).status, (LongSupplier) () -> times.value23},
                {7, s.settingStore.items.get(0).actions, (LongSupplier) () -> times.messageTime},
                {11, s.itemStore.alarms.get(0).schedule, (LongSupplier) () -> times.elapsedTime},
                {12, s.imageStore.routes.get(0).schedule, (LongSupplier) () -> times.timestamp},
                {13, s.groupListStore.items.get(0).children, (LongSupplier) () -> times.syncTime},
                {14, s.dictionaryStore.entries.get(0).valueField, (LongSupplier) () -> times.valueD5},
                {15, s.photoStore.entries.get(0).peerInfo, (LongSupplier) () -> times.peerStartTime},
                {17, s.resourceStore.items.get(0).actions, (LongSupplier) () -> times.groupTime},
                {18, s.linkStore.records.get(0).details, (LongSupplier) () -> times.updateTime},
                {20, s.menuStore.entries.get(0).valueField, (LongSupplier) () -> times.itemStartTime},
                {21, s.labelStore.entries.get(0).info, (LongSupplier) () -> times.sessionStartTime},
                {24, s.iconStore.entries.get(0).valueField, (LongSupplier) () -> times.iconTime},
                {27, s.shapeStore.entries.get(0).valueField, (LongSupplier) () -> times.shapeTime},
                {28, s.textStore.entries.get(0).valueField, (LongSupplier) () -> times.textTime}};
        for (Object[] kind : byCode) {
            int code = (Integer) kind[0];
            ActionList steps = (ActionList) kind[1];
            // A step id that is unique per code.
            UUID stepId = new UUID(7, code);
            ActionList.Step step = new ActionList.Step();
            step.entityId = stepId;
            steps.items.add(step);

            // The step must be removed and the stamped field set to the given time. For example,
            // code 5 writes 1005 into value23.
            s.applyByType(stepId, code, true, 1000 + code, times);

            assertTrue("code " + code, steps.items.isEmpty());
            assertEquals("code " + code, 1000 + code, ((LongSupplier) kind[2]).getAsLong());
        }
        // A code no store has, and an unknown step, change nothing.
        String before = s.buildPacket();
        // Code 9 has no store in the table above.
        s.applyByType(UNKNOWN, 9, true, 5, times);
        s.applyByType(UNKNOWN, 0, true, 5, times);
        assertEquals(before, s.buildPacket());
        // Code 0 stamped 1000 earlier; the call with the unknown step and time 5 must leave it at
        // 1000.
        assertEquals(1000, times.threadTime);
    }

    @Test
    public void propagatingDeleteListsTheEntryAndStampsTheKind() {
        BehindTheCheck app = BehindTheCheck.start();
        SyncSession s = StoreRecords.ownSession(app).projectState;
        StoreRecords.fill(s, ONE, "gone");
        StoreRecords.fill(s, TWO, "kept");
        ChangeFlags f = s.changeFlags;
        Context2 c = s.state;
        // A deletion time just in the past, compared exactly below.
        long t = AppUtils.nowMillis() - 5;
        ExpiringIdList ids = new ExpiringIdList();
        ids.add(entry(ONE));
        ids.add(entry(UNKNOWN));
        // The list passed to every store holds ONE, UNKNOWN and an entry without an id.
        ids.entries.add(new ExpiringIdList.Entry());
        String l = ids.save();
        // Each row holds a packet key, the session's deletion list for that kind, a time getter
        // (null where no stamp is checked), and the store's delete call.
        Object[][] byKey = {
                {"8E", f.tagFlag, null, (Runnable) () -> s.tagStore.deleteItems(l, f, c, true, t, null)},
                {"5A", f.itemFlag, (LongSupplier) () -> c.elapsedTime, (Runnable) () -> s.itemStore.remove(l, f, c, true, t, null)},
                {"0Z", f.pictureFlag, (LongSupplier) () -> c.value0Z, (Runnable) () -> s.pictureStore.deleteItems(l, f, c, true, t, null)},
                {"1C", f.pageFlag, (LongSupplier) () -> c.lastTime, (Runnable) () -> s.pageSet.removeEmployees(l, f, c, true, t, null)},
                {"F2", f.ruleFlag, null, (Runnable) () -> s.ruleStore.remove(l, f, c, true, t, null)},
                {"5F", f.resourceFlag, (LongSupplier) () -> c.groupTime, (Runnable) () -> s.resourceStore.deleteItems(l, f, c, true, t, null)},
                {"07", f.menuFlag, (LongSupplier) () -> c.itemStartTime, (Runnable) () -> s.menuStore.removeEntries(l, f, c, true, t, null)},
                {"D7", f.groupListFlag, (LongSupplier) () -> c.syncTime, (Runnable) () -> s.groupListStore.removeEntries(l, f, c, true, t, null)},
                {"E6", f.settingFlag, (LongSupplier) () -> c.messageTime, (Runnable) () -> s.settingStore.deleteItems(l, f, c, true, t, null)},
                {"FD", f.photoFlag, (LongSupplier) () -> c.peerStartTime, (Runnable) () -> s.photoStore.removeEntries(l, f, c, true, t, null)},
                {"65", f.linkFlag, (LongSupplier) () -> c.updateTime, (Runnable) () -> s.linkStore.removeEntries(l, f, c, true, t, null)},
                {"19", f.eventFlag, null, (Runnable) () -> s.eventTable.removeRecords(l, f, c, true, t, null)},
                {"5E", f.orderFlag, (LongSupplier) () -> c.value5E, (Runnable) () -> s.orderStore.removeRecords(l, f, c, true, t, null)},
                {"BA", f.labelFlag, (LongSupplier) () -> c.sessionStartTime, (Runnable) () -> s.labelStore.removeEntries(l, f, c, true, t, null)},
                {"18", f.entityFlag, (LongSupplier) () -> c.threadTime, (Runnable) () -> s.entityStore.deleteItems(l, f, c, true, t, null)},
                {"0O", f.formulaFlag, (LongSupplier) () -> c.transferStartTime, (Runnable) () -> s.formulaStore.removeEntries(l, f, c, true, t, null)},
                {"42", f.storeFlag, (LongSupplier) () -> c.value42, (Runnable) () -> s.store.removeListed(l, f, c, true, t, null)},
                {"23", f.fileFlag, (LongSupplier) () -> c.value23, (Runnable) () -> s.fileStore.removeParsedItems(l, f, c, true, t, null)},
                {"3J", f.vectorFlag, null, (Runnable) () -> s.cardStore.removeMatching(l, f, c, true, t, null)},
                {"5C", f.imageFlag, (LongSupplier) () -> c.timestamp, (Runnable) () -> s.imageStore.importRoutes(l, f, c, true, t, null)}};
        for (Object[] kind : byKey) {
            String key = (String) kind[0];
            ExpiringIdList flags = (ExpiringIdList) kind[1];

            ((Runnable) kind[3]).run();

            // Each call lists exactly one entry, ONE at time t; neither UNKNOWN nor the entry
            // without an id is listed.
            assertEquals(key, 1, flags.entries.size());
            assertEquals(key, ONE, flags.entries.get(0).id);
            assertEquals(key, t, flags.entries.get(0).time);
            if (kind[2] != null)
                assertEquals(key, t, ((LongSupplier) kind[2]).getAsLong());
            String records = StoreRecords.packet(s).take(key);
            assertFalse(key, records.contains(ONE.toString()));
            assertTrue(key, records.contains(TWO.toString()));
        }
    }

    @Test
    public void propagatingImportRecordsSenderAndStamp() {
        BehindTheCheck app = BehindTheCheck.start();
        SyncSession s = StoreRecords.ownSession(app).projectState;
        // The sending side: a second session filled with ONE under the name "sent".
        SyncSession server = new DeskSession(StoreRecords.navigator(app), null, false).projectState;
        StoreRecords.fill(server, ONE, "sent");
        TumlGson sent = StoreRecords.packet(server);
        Context2 c = s.state;
        // The import time that every row must stamp.
        long t = 4242;
        // The sender id that the imported records must carry.
        UUID from = UUID.fromString("00000000-0000-4000-8000-0000000000aa");
        // Each row holds a packet key, a getter for the Context2 field that import stamps, and the
        // import call, which returns how many records it took.
        Object[][] byKey = {
                {"5A", (LongSupplier) () -> c.elapsedTime, (IntSupplier) () -> s.itemStore.importCount(sent.take("5A"), true, t, c, from, null)},
                {"1C", (LongSupplier) () -> c.lastTime, (IntSupplier) () -> s.pageSet.importEmployees(sent.take("1C"), true, t, c, from, null, "test")},
                {"5F", (LongSupplier) () -> c.groupTime, (IntSupplier) () -> s.resourceStore.importItems(sent.take("5F"), true, t, c, from, null, null)},
                {"07", (LongSupplier) () -> c.itemStartTime, (IntSupplier) () -> s.menuStore.importEntries(sent.take("07"), true, t, c, from, null)},
                {"D7", (LongSupplier) () -> c.syncTime, (IntSupplier) () -> s.groupListStore.loadAndCount(sent.take("D7"), true, t, c, from, null)},
                {"E6", (LongSupplier) () -> c.messageTime, (IntSupplier) () -> s.settingStore.importItems(sent.take("E6"), true, t, c, from, null)},
                {"FD", (LongSupplier) () -> c.peerStartTime, (IntSupplier) () -> s.photoStore.importEntries(sent.take("FD"), true, t, c, from, null)},
                {"65", (LongSupplier) () -> c.updateTime, (IntSupplier) () -> s.linkStore.loadAndCount(sent.take("65"), true, t, c, from, null)},
                {"5E", (LongSupplier) () -> c.value5E, (IntSupplier) () -> s.orderStore.importRecords(sent.take("5E"), true, t, c, from, null)},
                {"BA", (LongSupplier) () -> c.sessionStartTime, (IntSupplier) () -> s.labelStore.importEntries(sent.take("BA"), true, t, c, from, null)},
                {"18", (LongSupplier) () -> c.threadTime, (IntSupplier) () -> s.entityStore.importItems(sent.take("18"), true, t, c, from, null, s.pageSet)},
                {"0O", (LongSupplier) () -> c.transferStartTime, (IntSupplier) () -> s.formulaStore.importEntries(sent.take("0O"), true, t, c, from, null)},
                {"42", (LongSupplier) () -> c.value42, (IntSupplier) () -> s.store.importItems(sent.take("42"), true, t, c, from, null)},
                {"23", (LongSupplier) () -> c.value23, (IntSupplier) () -> s.fileStore.parseItems(sent.take("23"), true, t, c, from, null)}};
        for (Object[] kind : byKey) {
            String key = (String) kind[0];

            // Exactly one record, ONE, is imported per store.
            assertEquals(key, 1, ((IntSupplier) kind[2]).getAsInt());

            assertEquals(key, t, ((LongSupplier) kind[1]).getAsLong());
            String records = StoreRecords.packet(s).take(key);
            assertTrue(key, records.contains(ONE.toString()) && records.contains(from.toString()));
            // The stored text must also contain "C14 4242", which includes t.
            assertTrue(key, records.contains("C14 4242"));
        }
    }

    @Test
    public void stampTimesRunsWithoutAJournalOnAServer() {
        BehindTheCheck app = BehindTheCheck.start();
        // Switches the controller to server mode; the finally block restores android mode so later
        // tests do not run as a server.
        AppController.start(AppController.MODE_COM, 1, null);
        try {
            SyncSession server = new DeskSession(StoreRecords.navigator(app), null, false).projectState;
            long before = AppUtils.nowMillis();
            // The first argument ends up in timeLimit, and syncStamp is taken no earlier than the
            // start of the call.
            server.stampTimes(60, 2);
            assertTrue(server.state.syncStamp >= before);
            assertEquals(60, server.state.timeLimit);
        } finally {
            AppController.start(AppController.MODE_ANDROID, 1, null);
        }
    }

    /**
     * Builds a deletion-list entry for the id, stamped with the current time.
     */
    private static ExpiringIdList.Entry entry(UUID id) {
        ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
        entry.id = id;
        entry.time = AppUtils.nowMillis();
        return entry;
    }
}
