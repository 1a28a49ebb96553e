/*
 * Robolectric tests of the rule and formula engine, each built on a fresh FormulaWorld that
 * supplies node types, formula lists, lines, records, processes, a desk session and the engine.
 * They cover formula lists fired by field changes and buttons on a form, field changes that move a
 * process on, transitions with finish lines, linking and loading child tasks, starting new
 * processes, RuleSet mappings, menu filling and redraw. Results are read back through form fields,
 * process properties and assignment statuses.
 */
package app.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.FormulaWorld.item;
import static testsupport.FormulaWorld.line;
import static testsupport.FormulaWorld.list;
import static testsupport.FormulaWorld.record;

import app.actions.ActionList;
import app.actions.TagData;
import app.config.RuleSet;
import app.config.ValueTable;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.layout.Navigator;
import app.process2.ProcessInstance;
import app.render.FormRenderer;
import app.store.ItemList2;
import app.store3.NodeStore;
import app.store3.RecordList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.SystemGuids;
import testsupport.FormulaWorld;

@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {

    /**
     * Builds a one-entry ValueTable, the shape that applyResults and runFormEvent take as the
     * changed values.
     */
    private static ValueTable values(String key, String value) {
        ValueTable table = new ValueTable();
        table.putValue(key, value);
        return table;
    }

    @Test
    public void fieldChangeAndButtonRunTheirFormulaListsOnAForm() {
        FormulaWorld w = new FormulaWorld();
        NodeStore.Node order = w.node("Order", "qty:1", "Price:1", "Total:1");
        // A conditional item: a Total above 100 sets Level to "big", otherwise to "small".
        app.formula.ActionList.ActionItem level = item(2, "", "Total>100");
        level.thenList.items.add(item(1, "Level", "\"big\""));
        level.elseList.items.add(item(1, "Level", "\"small\""));
        // The first list runs on changes of qty and the second on the "Save record" button, whose
        // name is written with an underscore. The second list's kind-10 item reaches the "Stamp"
        // list, the only list that sets Saved.
        w.file(list(15, "qty", item(1, "Total", "qty*Price"), level),
                list(2, "Save_record", item(10, "Stamp", "")),
                list(100, "Stamp", item(1, "Saved", "\"yes\"")));
        ValueTable data = new ValueTable();
        // Price uses a comma as its decimal mark. qty 10 × 12,5 gives a Total of 125, which is
        // over 100, so Level becomes big. qty 2 gives 25, so Level becomes small.
        data.putValue("Price", "12,5");
        Navigator nav = w.app.main.screen.game;
        FormRenderer form = nav.tasks.mainLayer.createRow(order, UUID.randomUUID(), data, w.desk, w.desk.blobList, 0, null);

        nav.applyResults(w.desk, form, values("qty", "10"), "", "qty");
        assertEquals("125", form.getString("Total"));
        assertEquals("big", form.getString("Level"));
        nav.applyResults(w.desk, form, values("qty", "2"), "", "qty");
        assertEquals("small", form.getString("Level"));
        // a change of a field without a list leaves the formulas alone
        nav.applyResults(w.desk, form, values("Price", "100"), "", "Price");
        assertEquals("25", form.getString("Total"));
        // Calling runFormEvent directly with event 15 and a Price change returns false, matching
        // the Price change above that ran nothing.
        assertFalse(w.engine.runFormEvent(15, null, data, order, 0, form.currentView, form, values("Price", "1"), "", true));

        nav.dispatchCommand(w.desk, nav.tasks.mainLayer, form, new TagData(), "Save record", 0, false);
        assertEquals("yes", form.getString("Saved"));
    }

    @Test
    public void fieldChangeOfAProcessFormRunsItsLinesAndMovesTheProcessOn() {
        FormulaWorld w = new FormulaWorld();
        NodeStore.Node task = w.node("Task", "qty:1");
        // This record's numbers 3, 7 and 5 match the "5" and "3,7" of the item below. The
        // assertions show step 5 reaching status 3 and this record becoming the last participant.
        RecordList.Record done = record(task, 3, 7, 5);
        ActionList.Action guard = line(task, 2, "Checked", "1");
        // A change-guard line keyed on qty; after the qty change it has written Checked = 1.
        guard.changeGuard = true;
        guard.valueCondition.fieldNames.add("qty");
        app.formula.ActionList.ActionItem enough = item(2, "", "qty>3");
        enough.thenList.items.add(item(3, "5", "3,7"));
        w.file(list(15, "qty", enough));
        ProcessInstance process = w.process(task);
        process.assignments.assign(5, false, w.user);
        // The user's step-5 assignment starts at status 1, so the later status 3 shows that the
        // qty change moved the process.
        process.assignments.assignments.get(0).status = 1;
        RowStore rows = w.desk.context.tasks.mainLayer;
        // Adding the process as a source row gives the form that applyResults acts on. qty 4
        // passes the qty>3 test.
        rows.addSourceRow(process, w.desk, task, process.processInfo.id, 5, null);
        FormRenderer form = rows.findByRowId(process.processInfo.id);

        w.app.main.screen.game.applyResults(w.desk, form, values("qty", "4"), "", "qty");
        assertEquals("1", form.getString("Checked"));
        assertEquals(3, process.assignments.getStatus(5));
        assertEquals(done.uuid, process.getLastParticipant());
    }

    @Test
    public void transitionRecordsTheResultAndRunsTheFinishLines() {
        FormulaWorld w = new FormulaWorld();
        NodeStore.Node route = w.node("Route");
        RecordList.Record finish = record(route, 1, 0, 2);
        line(route, 2, "Closed", "yes").finished = true;
        ProcessInstance process = w.process(route);

        // A record uuid the type does not hold gives null and leaves Closed unset.
        assertNull(w.engine.runTransition(null, null, process, UUID.randomUUID(), w.user, 4, 2, false, ""));
        assertEquals("", process.properties.getStringValue("Closed", ""));
        // The finish record returns the process, runs the line marked finished and sets step 2's
        // status to 1.
        assertSame(process, w.engine.runTransition(null, null, process, finish.uuid, w.user, 4, 2, false, ""));
        assertEquals("yes", process.properties.getStringValue("Closed", ""));
        assertEquals(1, process.assignments.getStatus(2));
        // the same record is not recorded twice
        assertNull(w.engine.runTransition(null, null, process, finish.uuid, w.user, 4, 2, false, ""));
    }

    @Test
    public void childTasksAreLinkedLockedLoadedOpenedAndLeft() {
        FormulaWorld w = new FormulaWorld();
        NodeStore.Node orderType = w.node("Order");
        NodeStore.Node jobType = w.node("Job");
        RecordList.Record take = record(jobType, 1, 0, 5);
        ProcessInstance order = w.process(orderType);
        ProcessInstance job = w.process(jobType);
        // Links the job under the order's step 4; the job's info then becomes the first item of
        // that step's data.
        w.engine.linkRelatedEntries(new ArrayList<>(Arrays.asList(orderType.id, jobType.id)),
                new ArrayList<>(Arrays.asList(job.processInfo)), new ArrayList<>(Arrays.asList(order.processInfo)), 4);
        assertTrue(job.processInfo.sameAs(order.getStepData(4).items.get(0)));
        RowStore rows = new RowStore(w.desk, w.app.main.screen.game.getUserInfo());

        // Before the step is locked, loadTasks returns null. After lockStep it returns a group
        // whose first row belongs to the job, and the same row also appears in the RowStore's
        // groups.
        assertNull(w.engine.loadTasks(rows, order, w.user, 4, 5));
        w.engine.lockStep(job, jobType, w.user, 4, 5, null, rows, take, "");
        RowGroup tasks = w.engine.loadTasks(rows, order, w.user, 4, 5);
        assertSame(job, tasks.rows.get(0).parent);
        assertSame(job, rows.groups.get(0).rows.get(0).parent);

        // Opening the job from the order adds the user to the job's participants only.
        w.engine.openProcesses(order, w.user, 4, 5, new ArrayList<>(Arrays.asList(job.processInfo.id)));
        assertEquals(w.user, job.participants.entries.get(0).entryUuid);
        assertEquals(0, order.participants.entries.size());
        // The first computeStatus call reports a positive status and clears the participants, so a
        // second call returns 0.
        assertTrue(w.engine.computeStatus(job, w.user, false) > 0);
        assertEquals(0, job.participants.entries.size());
        assertEquals(0, w.engine.computeStatus(job, w.user, false));

        // Detaching removes the job from the step-4 data that linkRelatedEntries filled.
        w.engine.detachProcess(job);
        assertEquals(0, order.getStepData(4).items.size());
    }

    @Test
    public void newProcessesTakeTheRowAndTheLineEffectsAndRunTheirStartLines() {
        FormulaWorld w = new FormulaWorld();
        NodeStore.Node job = w.node("Job");
        ActionList.Action start = line(job, 4, "Origin", "line");
        line(job, 2, "Started", "1").autoStart = true;
        ValueTable row = new ValueTable();
        row.putValue("Qty", "3");

        // The new process takes Qty from the row, Origin from the starting line, and Started from
        // the autoStart line of the same type.
        TagData tag = w.engine.startNewProcess(start, 0, null, null, row, new ArrayList<>(), null, false);
        ProcessInstance process = w.desk.projectState.locate(tag);
        assertEquals("3", process.properties.getStringValue("Qty", ""));
        assertEquals("line", process.properties.getStringValue("Origin", ""));
        assertEquals("1", process.properties.getStringValue("Started", ""));
        // the line keeps its own rules
        assertEquals(1, start.onStart.rules.get(0).kind);
        // a line of a type the session does not know starts nothing
        ActionList.Action stray = line(job, 4, "x", "y");
        stray.owner.ownerId = UUID.randomUUID();
        assertNull(w.engine.startNewProcess(stray, 0, null, null, row, new ArrayList<>(), null, false));
    }

    @Test
    public void rulesFillFieldsStartValuesAndMenuRows() {
        FormulaWorld w = new FormulaWorld();
        RuleSet mapping = new RuleSet();
        // A rule of the default kind copies results[value] into properties[name]; a kind-1 rule
        // writes its value as a constant.
        RuleSet.Rule copy = new RuleSet.Rule();
        copy.value = "Phone";
        copy.name = "Contact";
        RuleSet.Rule constant = new RuleSet.Rule();
        constant.kind = 1;
        constant.value = "x";
        constant.name = "Note";
        mapping.rules.addAll(Arrays.asList(copy, constant));
        ValueTable results = new ValueTable();
        results.putValue("Phone", "123");
        ValueTable properties = new ValueTable();
        w.engine.fillFromResults(mapping, results, null, properties, false, false, null, null);
        assertEquals("123", properties.getStringValue("Contact", ""));
        assertEquals("x", properties.getStringValue("Note", ""));

        NodeStore.Node job = w.node("Job");
        ProcessInstance process = w.process(job);
        ActionList.Action open = line(job, 6, "Stage", "new");
        RowStore rows = w.desk.context.tasks.mainLayer;
        // addNode with this kind-6 line writes Stage into the process and appends a group whose
        // first row belongs to the process.
        rows.addNode(process, w.desk, job, open, 0, null);
        assertEquals("new", process.properties.getStringValue("Stage", ""));
        assertSame(process, rows.groups.get(rows.groups.size() - 1).rows.get(0).parent);

        // A list item with the LENTA_FIRST uuid becomes the first menu row, carrying that uuid as
        // SYS_ID and its title as name.
        ItemList2.ListItem lenta = new ItemList2.ListItem();
        lenta.uuid = SystemGuids.LENTA_FIRST;
        lenta.title = "Лента";
        lenta.sourceUuid = job.id;
        w.desk.projectState.groupListStore.items.add(lenta);
        RowGroup menu = rows.newGroup();
        w.app.main.screen.game.fillMenu(menu, w.desk);
        assertEquals(SystemGuids.LENTA_FIRST, menu.rows.get(0).getUuid("SYS_ID"));
        assertEquals("Лента", menu.rows.get(0).getString("name"));

        FormRenderer shown = rows.groups.get(0).rows.get(0);
        // Clearing layoutDirty first shows that redraw is what sets it on a displayed row.
        shown.layoutDirty = false;
        w.engine.redraw();
        assertTrue(shown.layoutDirty);
    }
}
