/*
 * Robolectric tests of ProcessManager, the store of process instances that a DeskSession exposes
 * as projectState.syncEngine. setUp points AppPaths.baseDir at a fresh temporary folder, starts
 * AppController in Android mode and opens a session. restart() opens another session on the same
 * folder, so a test can check what survives on disk. Helpers add node types and steps, create
 * processes with a city property, build result records, and serialize TagData lists into the
 * TumlGson text that importProcesses and loadFromPath read.
 */
package app.process2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.actions.ActionList;
import app.actions.Record;
import app.actions.TagData;
import app.config.RuleSet;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.desk.SaveState;
import app.layout.Navigator;
import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;
import app.process.ServiceWatchdog;
import app.store.BundleStore;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import datapacket.TumlGson;
import java.io.File;
import java.util.UUID;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BehindTheCheck;

/** The processes of a session, held by the ProcessManager that DeskSession's SyncSession makes. */
@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * restart() replaces both fields; references taken before it belong to the previous session.
     */
    private DeskSession desk;
    private ProcessManager manager;

    @Before
    public void setUp() throws Exception {
        // The base dir is set before AppController.start so each test's files go under its own
        // temporary folder.
        AppPaths.baseDir = tmp.getRoot().getAbsolutePath();
        AppController.start(AppController.MODE_ANDROID, 1, null);
        restart();
    }

    /** A new session of the own server on the same folder, as ClientRegistry makes it (no navigator here). */
    private void restart() {
        desk = new DeskSession(null, null, false);
        manager = desk.projectState.syncEngine;
    }

    /**
     * Registers a node type in the session's store. shared sets node.online, which the on-demand
     * loading test relies on.
     */
    private NodeStore.Node addType(String name, boolean shared) {
        NodeStore.Node node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        node.name = name;
        node.online = shared;
        desk.projectState.store.items.add(node);
        return node;
    }

    /** A business-process step of the session (BundleStore), whose name the status keys carry. */
    private void addStep(int id, String name) {
        BundleStore.Bundle step = new BundleStore.Bundle();
        step.id = id;
        step.name = name;
        desk.projectState.bundleA.bundles.add(step);
    }

    private ProcessInstance create(NodeStore.Node type, String city) {
        // insertProcess returns the instance the manager holds. The city is set after insertion,
        // so it is on disk only once the process is saved.
        ProcessInstance process = manager.insertProcess(new ProcessInstance("", false, type, null), true, false);
        process.properties.putValue("Город", city);
        return process;
    }

    /**
     * The record's type is the status code and its text is the status text that applyResult writes
     * into the process properties.
     */
    private static RecordList.Record result(int status, String text) {
        RecordList.Record message = new RecordList.Record();
        message.uuid = UUID.randomUUID();
        message.type = status;
        message.text = text;
        return message;
    }

    /**
     * Each tag is copied into a Record whose text becomes one value of the serialized list.
     */
    private static String list(TagData... tags) {
        TumlGson gson = new TumlGson();
        for (TagData tag : tags) {
            Record record = new Record();
            record.data.copyFrom(tag);
            gson.addValue(record.toText());
        }
        return gson.serialize();
    }

    private File fileOf(ProcessInstance process) {
        return new File(manager.getFilePath(process.processInfo));
    }

    @Test
    public void createdProcessWithStepResultIsFoundAfterRestart() {
        NodeStore.Node type = addType("Заявка", false);
        addStep(1, "Согласование");
        UUID executor = UUID.randomUUID();
        ProcessInstance process = create(type, "Москва");
        assertTrue(process.assignments.assign(1, false, executor));
        assertTrue(process.applyResult(result(3, "готово"), executor, 1, desk.projectState, type, null));
        manager.saveProcess(process);
        // The work directory is flushed so the saved file exists before the new session reads the
        // folder.
        desk.workDir.flush();

        restart();
        ProcessInstance found = manager.findProcess(new TagData(process.processInfo.id, type.id));
        assertNotNull(found);
        assertEquals("Заявка", found.getProcessName());
        assertEquals("Москва", found.properties.getStringValue("Город", ""));
        // The status keys combine the role with the step name given to addStep; the code 3 and the
        // text come from the result record.
        assertEquals("3", found.properties.getStringValue("Код_Статуса_Исполнителя_Согласование", ""));
        assertEquals("готово", found.properties.getStringValue("Статус_Исполнителя_Согласование", ""));
        assertEquals(3, found.assignments.getStatus(1));
        assertEquals(executor, found.assignments.getExecutor(1));
        // The restarted session counts the process read from disk exactly once.
        assertEquals(1, manager.countProcessesOfType(type.id, null, null));
        // a process whose file is missing, and a type that holds none
        assertNull(manager.findProcess(new TagData(UUID.randomUUID(), type.id)));
        assertEquals(0, manager.countProcessesOfType(UUID.randomUUID(), null, null));
    }

    @Test
    public void lookupsWaitUntilTheLoadIsDone() throws Exception {
        NodeStore.Node type = addType("Заявка", false);
        manager.saveProcess(create(type, "Москва"));
        // A second manager over the same store and folder, built with true as its last argument,
        // starts unloaded. Its count call must block until loadAllFromFile runs.
        ProcessManager unloaded = new ProcessManager(desk.projectState.clock, desk.projectState.store, desk.workDir.rootDir, true);
        // The array lets the lambda hand back its result; -1 shows the call has not returned yet.
        int[] count = {-1};
        Thread lookup = new Thread(() -> count[0] = unloaded.countProcessesOfType(type.id, null, null));
        lookup.start();
        lookup.join(300);
        // After 300 ms the lookup is still waiting. Once loading finishes it returns within 5 s
        // with the one saved process.
        assertTrue(lookup.isAlive());
        unloaded.loadAllFromFile("");
        lookup.join(5000);
        assertFalse(lookup.isAlive());
        assertEquals(1, count[0]);
    }

    @Test
    public void sharedTypeLoadsOnDemandWithoutDuplicatesAndTheTickFreesIt() {
        // This test needs a navigator, so it uses the session of a started app and releases the
        // app in finally.
        Navigator nav = BehindTheCheck.start().main.screen.game;
        try {
            desk = nav.screens.tlSelf;
            manager = desk.projectState.syncEngine;
            NodeStore.Node type = addType("Справочник", true);
            ProcessInstance kept = create(type, "Москва");
            ProcessInstance dropped = create(type, "Тверь");
            manager.saveProcess(kept);
            manager.saveProcess(dropped);
            // Both processes are held in memory and are also on disk, yet the key lookup returns
            // 2, not 4.
            assertEquals(2, manager.selectProcessesByKey(type, false, "test").size());

            // Deleting one file and looking up again leaves a single process.
            manager.deleteFile(dropped, false);
            assertEquals(1, manager.selectProcessesByKey(type, false, "test").size());
            // the reload asks for a memory cleanup: the tick drops the unused shared type, its files stay
            assertTrue(ServiceWatchdog.debugMode);
            // the cleanup waits 3 s after the last finished task; earlier tests may have just finished one
            ServiceWatchdog.startedAt = 0;
            nav.tick();
            assertFalse(ServiceWatchdog.debugMode);
            // After the tick the type is gone from memory, yet the next key lookup loads the
            // remaining file again.
            assertEquals(0, manager.countProcessesOfType(type.id, null, null));
            assertEquals(1, manager.selectProcessesByKey(type, false, "test").size());
            // a state that is loaded and changed but not saving lets the cleanup drop the type again
            SaveState state = new SaveState(tmp.getRoot().getPath());
            state.markLoaded();
            state.markChanged();
            assertTrue(state.loaded && state.changed);
            assertFalse(state.saving);
            assertTrue(manager.cleanupExpired(desk.engine, null, state, 0));
            assertEquals(0, manager.countProcessesOfType(type.id, null, null));
        } finally {
            nav.release();
        }
    }

    @Test
    public void selectCountAndSumFollowTheRules() {
        NodeStore.Node type = addType("Заявка", false);
        // Two Moscow processes carry Сумма 1.4, a third Moscow process has an assignment with
        // result status 9, and one process is in another city.
        create(type, "Москва").properties.putValue("Сумма", "1.4");
        create(type, "Москва").properties.putValue("Сумма", "1.4");
        ProcessInstance closed = create(type, "Москва");
        closed.assignments.assign(1, false, UUID.randomUUID());
        closed.assignments.assignments.get(0).resultStatus = 9;
        ProcessInstance other = create(type, "Тверь");

        RuleSet rules = new RuleSet();
        RuleSet.Rule rule = new RuleSet.Rule();
        rule.kind = 1;
        rule.value = "Москва";
        rule.name = "Город";
        rule.function = 2;
        rules.rules.add(rule);
        // The kind-1 rule on Город keeps the Moscow processes: 2 without the closed one, or 3 when
        // the eighth argument is true.
        assertEquals(2, manager.selectProcesses(type, false, rules, false, null, null, null, false, null, "test", false).size());
        assertEquals(3, manager.selectProcesses(type, false, rules, false, null, null, null, true, null, "test", false).size());
        // one rule on a key: the first process whose field holds the value of the given key
        ValueTable context = new ValueTable();
        context.putValue("Город", "Тверь");
        RuleSet byKey = new RuleSet();
        RuleSet.Rule keyRule = new RuleSet.Rule();
        keyRule.name = "Город";
        keyRule.value = "Город";
        byKey.rules.add(keyRule);
        // The context's Город is Тверь, so the key rule picks the one process in that city.
        assertEquals(other, manager.selectProcesses(type, false, byKey, true, context, null, null, false, null, "test", true).get(0));

        ActionList.Action step = new ActionList.Action(new ActionList.Step());
        step.onFinish = rules;
        // Passing the step with its finish rules makes the count fall from all 4 processes to 3.
        assertEquals(4, manager.countProcessesOfType(type.id, null, null));
        assertEquals(3, manager.countProcessesOfType(type.id, step, null));
        // the sum reads the field from each process and compares it with the rule's own value
        RuleSet.Rule cityIs = new RuleSet.Rule();
        cityIs.value = "Город";
        cityIs.name = "Москва";
        cityIs.required = true;
        cityIs.function = 2;
        step.onFinish = new RuleSet();
        step.onFinish.rules.add(cityIs);
        ActionList.Step source = new ActionList.Step();
        source.ownerId = type.id;
        // Here value names the field and name holds the compared text. The two Moscow sums add up
        // to 1.4 + 1.4 = 2.8, reported as 3.
        assertEquals(3, manager.sumField(source, step, "Сумма", null));
        // findProcessOfType finds a process only under its own type id; a random type id gives
        // null, and a type with no processes gives an empty selection.
        assertEquals(other, manager.findProcessOfType(new TagData(other.processInfo.id, type.id), type.id));
        assertNull(manager.findProcessOfType(new TagData(other.processInfo.id, type.id), UUID.randomUUID()));
        assertTrue(manager.selectProcessesByKey(addType("Пусто", false), false, "test").isEmpty());
    }

    @Test
    public void assignmentsStepResultsAndFinishRules() {
        NodeStore.Node type = addType("Заявка", false);
        addStep(2, "Проверка");
        UUID executor = UUID.randomUUID();
        UUID controller = UUID.randomUUID();
        ProcessInstance process = create(type, "Москва");
        process.assignments.assign(2, false, executor);
        process.assignments.assign(2, true, controller);
        // Before any result the controller counts as unassigned and the executor cannot execute;
        // the executor's result flips both checks for the executor.
        assertTrue(process.assignments.isUnassigned(controller, 2));
        assertFalse(process.assignments.canExecute(2, executor));

        process.applyResult(result(3, "сделано"), executor, 2, desk.projectState, type, null);
        assertFalse(process.assignments.isUnassigned(executor, 2));
        assertTrue(process.assignments.canExecute(2, executor));
        assertFalse(process.assignments.canFinish(2));
        assertFalse(process.assignments.isComplete());
        process.applyResult(result(3, "принято"), controller, 2, desk.projectState, type, null);
        // The step can finish and the process is complete only after the controller's result as
        // well, and the controller's code is stored under its own key.
        assertTrue(process.assignments.canFinish(2));
        assertTrue(process.assignments.isComplete());
        assertEquals("3", process.properties.getStringValue("Код_Статуса_Контроллера_Проверка", ""));
        // the same result is recorded once; none without a message
        assertFalse(process.applyResult(null, executor, 2, desk.projectState, type, null));

        // a server records a result without a token for the executor and the controller apart
        AppController.start(AppController.MODE_COM, 1, null);
        ProcessInstance served = create(type, "Тверь");
        served.assignments.assign(2, false, executor);
        assertTrue(served.applyResult(result(4, "на сервере"), null, 2, desk.projectState, type, null));
        assertEquals(4, served.assignments.assignments.get(0).status);
        assertEquals(4, served.assignments.assignments.get(0).resultStatus);
        assertEquals("4", served.properties.getStringValue("Код_Статуса_Контроллера_Проверка", ""));
        // Restores the Android mode that setUp starts with.
        AppController.start(AppController.MODE_ANDROID, 1, null);
    }

    @Test
    public void removeWithChildrenDeletesFilesAndKeepsBackups() {
        NodeStore.Node type = addType("Заявка", false);
        ProcessInstance parent = create(type, "Москва");
        ProcessInstance child = create(type, "Тверь");
        // The child's TagData in the parent's step-1 data is what links the two for
        // removeWithChildren.
        parent.steps.getOrCreateStep(1).data.items.add(new TagData(child.processInfo.id, type.id));
        manager.saveProcess(parent);
        manager.saveProcess(child);

        manager.removeWithChildren(parent, null, null, null);
        assertEquals(0, manager.countProcessesOfType(type.id, null, null));
        assertFalse(fileOf(parent).exists());
        assertFalse(fileOf(child).exists());
        // Each of the two removed processes leaves a backup entry. A backup file's path is built
        // from a process's info and the entry's timestamp.
        assertEquals(2, manager.store.backupStore.entries.size());
        assertTrue(new File(manager.store.backupStore.getFilePath(child.processInfo, manager.store.backupStore.entries.get(0).timestamp)).exists());
    }

    @Test
    public void saveAllWritesEveryProcessInTheBackground() throws Exception {
        NodeStore.Node type = addType("Заявка", false);
        ProcessInstance first = create(type, "Москва");
        ProcessInstance second = create(type, "Тверь");
        // saveAll writes in the background. The loop polls every 20 ms, for up to 5 s, until both
        // files exist and historyEnabled is false.
        manager.saveAll(AppUtils.nowMillis(), "test", null);
        long deadline = System.currentTimeMillis() + 5000;
        while ((!fileOf(first).exists() || !fileOf(second).exists() || manager.store.historyEnabled) && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        assertTrue(fileOf(first).exists() && fileOf(second).exists());
        assertFalse(manager.store.historyEnabled);
    }

    @Test
    public void expiredProcessGoesToTheArchiveAndOldArchiveDaysAreDropped() {
        long hour = 3600000L;
        NodeStore.Node type = addType("Заявка", false);
        // With rank 1 on the type and a history task two hours old, the process is older than the
        // one-hour limit passed to cleanupExpired below.
        type.rank = 1;
        ProcessInstance process = create(type, "Москва");
        process.history.addTask(UUID.randomUUID(), null, true, 1, false, type.name);
        process.history.tasks.get(0).timestamp = AppUtils.nowMillis() - 2 * hour;
        manager.saveProcess(process);
        // a closed process archived ten days ago
        ProcessArchive closed = manager.store.itemsStore;
        Record old = new Record();
        old.data.copyFrom(new TagData(UUID.randomUUID(), type.id));
        // 240 hours is ten days. The folder two levels above the entry's archive file is the day
        // folder that the cleanup must delete.
        old.timestamp = AppUtils.nowMillis() - 240 * hour;
        File oldDay = new File(closed.getFilePath(old.data, old.timestamp)).getParentFile().getParentFile();
        closed.entries.add(old);

        // The cleanup moves the process from memory and disk into the archive and drops the old
        // entry. That leaves one archive entry, which reads back as the same process.
        assertTrue(manager.cleanupExpired(desk.engine, null, null, hour));
        assertEquals(0, manager.countProcessesOfType(type.id, null, null));
        assertFalse(fileOf(process).exists());
        assertEquals(1, closed.entries.size());
        ProcessInstance archived = new ProcessInstance(closed.getEntryPath(closed.entries.get(0)), false, null, null);
        assertEquals(process.processInfo.id, archived.processInfo.id);
        assertFalse(oldDay.exists());
        // No process of the type remains, so findLastProcess gives null.
        assertNull(manager.findLastProcess(type.id));
        // the archive list comes back with the session
        restart();
        assertEquals(process.processInfo.id, manager.store.itemsStore.entries.get(0).data.id);
    }

    @Test
    public void archivedCopyReadBackMergesWithTheHeldProcess() {
        NodeStore.Node type = addType("Заявка", false);
        ProcessInstance process = create(type, "Москва");
        manager.saveProcess(process);
        // The archived copy and the held process are the same one, so the range lookup and the
        // count each see a single process.
        manager.store.itemsStore.add(manager, process);

        assertEquals(1, manager.findProcessesInRange(0, AppUtils.nowMillis() + 1, type.id).size());
        assertEquals(1, manager.countProcessesOfType(type.id, null, null));
    }

    @Test
    public void deletionListRemovesProcessesAndPropagates() {
        NodeStore.Node type = addType("Заявка", false);
        ProcessInstance removed = create(type, "Москва");
        ProcessInstance forwarded = create(type, "Тверь");
        ProcessInstance kept = create(type, "Псков");
        manager.saveProcess(removed);

        // A deletion list with the saved process and an unknown id removes the process from memory
        // and disk. The unknown id is passed over without error.
        manager.importProcesses(list(removed.processInfo, new TagData(UUID.randomUUID(), type.id)));
        assertNull(manager.findProcess(new TagData(removed.processInfo.id, type.id)));
        assertFalse(fileOf(removed).exists());

        ChangeFlags flags = new ChangeFlags();
        Context2 context = new Context2(0L);
        // Through loadFromPath with true and timestamp 777, the deletion is applied and recorded.
        // flags.configFlag.sessions gets the removed id stamped 777, the context's timestamp moves
        // to 777, and the unlisted process stays.
        manager.loadFromPath(list(forwarded.processInfo), flags, context, true, 777L, null, null);
        assertNull(manager.findProcess(new TagData(forwarded.processInfo.id, type.id)));
        assertEquals(1, flags.configFlag.sessions.size());
        assertEquals(forwarded.processInfo.id, flags.configFlag.sessions.get(0).data.id);
        assertEquals(777L, flags.configFlag.sessions.get(0).timestamp);
        assertEquals(777L, context.timestamp);
        assertEquals(kept, manager.findProcess(new TagData(kept.processInfo.id, type.id)));
    }
}
