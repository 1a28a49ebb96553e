/*
 * Tests formula items run against a FormulaWorld, which supplies a desk session, its engine and
 * helpers that make nodes, processes, records and action files. The tests cover prefixed lookups
 * and write-backs, and a ShowQuestion condition answered through an AlertDialog. They also cover
 * status and follow kinds that move parent and child processes, collecting child values into one
 * field, and action lists read back from a file and matched against events. Each test builds its
 * own world, so nothing carries over between tests.
 */
package app.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.FormulaWorld.item;
import static testsupport.FormulaWorld.list;
import static testsupport.FormulaWorld.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import app.actions.TagData;
import app.config.ValueTable;
import app.process2.ProcessInstance;
import app.store.EmployeeList;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.store4.ItemList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.FormulaWorld;

/** Formula scripts as the session's engine runs them: lookups, assignments, questions and the status kinds. */
@RunWith(RobolectricTestRunner.class)
public class FormulaScriptTest {

    /**
     * The project's journal employee is passed as the user, which is what PROF$ names read and
     * write.
     */
    private static String assign(FormulaWorld w, ValueTable table, String target, String formula) {
        item(1, target, formula).execute(table, null, w.desk.projectState.journal, null, w.engine);
        return table.getStringValue(target, "");
    }

    @Test
    public void lookupsAndAssignmentsOfProfileGlobalsAndSystem() {
        FormulaWorld w = new FormulaWorld();
        EmployeeList.Employee user = w.desk.projectState.journal;
        user.statistics.putValue("stat.Bonus", "3");
        w.desk.projectState.groupStore.put("Rate", "2");
        ValueTable table = new ValueTable();

        // PROF$Bonus reads the user's statistics key stat.Bonus (3*2 = 6), and GLOBAL$Rate reads
        // the group store (2*10 = 20).
        assertEquals("6", assign(w, table, "R", "PROF$Bonus*2"));
        assertEquals("20", assign(w, table, "R", "GLOBAL$Rate*10"));
        assertEquals("+380501112233", assign(w, table, "R", "SYS$UserPhone"));
        assertEquals("", assign(w, table, "R", "PROF$Nothing"));

        // Prefixed targets are written back where they were read from: the rate becomes 2+1 = 3
        // and the bonus 3+1 = 4, and neither key lands in the local table.
        assign(w, table, "GLOBAL$Rate", "GLOBAL$Rate+1");
        assertEquals("3", w.desk.projectState.groupStore.items.get(0).value);
        assign(w, table, "PROF$Bonus", "PROF$Bonus+1");
        assertEquals("4", user.statistics.getStringValue("stat.Bonus", ""));
        assertFalse(table.entries.stream().anyMatch(e -> e.key.startsWith("PROF$") || e.key.startsWith("GLOBAL$")));
    }

    /** Runs the condition on a worker thread and answers the dialog that ShowQuestion opens. */
    private static int ask(FormulaWorld w, int button) throws Exception {
        ValueTable table = new ValueTable();
        table.putValue("Q", "Delete the order?");
        // The item runs on a worker thread because it blocks until the dialog is answered, while
        // this thread idles the main looper to show the dialog and deliver the click.
        FutureTask<Integer> run = new FutureTask<>(() ->
                item(2, "", "ShowQuestion(\"Q\")").execute(table, null, null, null, w.engine));
        new Thread(run).start();
        AlertDialog dialog = null;
        // Polls up to 500 times at 10 ms intervals for the dialog.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("Delete the order?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // The looper keeps being idled after the click so the waiting worker can get its answer
        // and finish.
        for (int i = 0; i < 500 && !run.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        int result = run.get(1, TimeUnit.SECONDS);
        // Reset so the next call cannot pick up this dialog as the latest one.
        ShadowAlertDialog.reset();
        return result;
    }

    @Test
    public void showQuestionAsksThroughTheDialogAndWaits() throws Exception {
        FormulaWorld w = new FormulaWorld();
        assertEquals(1, ask(w, DialogInterface.BUTTON_POSITIVE));
        // No fails the formula, so neither branch runs
        assertEquals(-1, ask(w, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void setStatusAndFollowingMoveProcessesOn() {
        FormulaWorld w = new FormulaWorld();
        EmployeeList.Employee user = w.desk.projectState.journal;
        NodeStore.Node orderType = w.node("Order");
        NodeStore.Node jobType = w.node("Job");
        // The uuids of these two records are what followAutomatic is expected to leave as the last
        // participants.
        RecordList.Record close = record(orderType, 1, 0, 5);
        RecordList.Record accept = record(jobType, 2, 0, 5);
        ProcessInstance order = w.process(orderType);
        ProcessInstance job = w.process(jobType);
        // A TagData with the job's process id and type id links the job as a child of the order
        // under step 5.
        order.steps.getOrCreateStep(5).data.items.add(new TagData(job.processInfo.id, jobType.id));

        // This kind 3 item returns false and leaves step 5's status at -1.
        assertFalse(item(3, "5", "9").setStatus(order, orderType, user, w.engine));
        assertEquals(-1, order.assignments.getStatus(5));
        // One kind 4 run moves both processes: the job to the accept record and the order to the
        // close record.
        assertTrue(item(4, "5", "").followAutomatic(order, user, w.engine));
        assertEquals(accept.uuid, job.getLastParticipant());
        assertEquals(close.uuid, order.getLastParticipant());
        // the child is assigned now, so a second run leaves it alone
        assertFalse(item(4, "5", "").followAutomatic(order, user, w.engine));
        // following another employee is the server's (isComOrProc) work
        assertFalse(item(7, "GetCurrentUserPhone", "5").follow(job, user, new ValueTable(), jobType, w.engine, 3));
        // a parent type without a closing step still moves its children on
        ProcessInstance list = w.process(w.node("List"));
        ProcessInstance task = w.process(jobType);
        // Links the task under step 5 of a List process, a type for which no record was made.
        list.steps.getOrCreateStep(5).data.items.add(new TagData(task.processInfo.id, jobType.id));
        assertTrue(item(4, "5", "").followAutomatic(list, user, w.engine));
        assertEquals(accept.uuid, task.getLastParticipant());
    }

    @Test
    public void childValuesAreCollected() {
        FormulaWorld w = new FormulaWorld();
        NodeStore.Node orderType = w.node("Order");
        NodeStore.Node jobType = w.node("Job");
        ProcessInstance order = w.process(orderType);
        // Three children named x, empty and y are linked under step 2.
        for (String name : new String[] {"x", "", "y"}) {
            ProcessInstance job = w.process(jobType);
            job.properties.putValue("Name", name);
            order.steps.getOrCreateStep(2).data.items.add(new TagData(job.processInfo.id, jobType.id));
        }
        // Kind 9 with Name,2 collects Name from the step 2 children, skips the empty one and joins
        // the rest with semicolons into x;y.
        item(9, "Names", "Name,2").fillFieldList(order, orderType, new ValueTable(), w.engine);
        assertEquals("x;y", order.properties.getStringValue("Names", ""));
    }

    @Test
    public void listsSurviveTheirPacketAndAreSelectedByEvent() {
        FormulaWorld w = new FormulaWorld();
        ActionList.ActionItem test = item(2, "", "a>1");
        test.thenList.items.add(item(1, "b", "1"));
        test.elseList.items.add(item(1, "b", "2"));
        // Each list is given an event number, a name and its items; the file's meta bundle holds
        // them in the order given.
        ItemList.ItemEntry file = w.file(list(15, "Order_qty", test), list(2, "Save_record"), list(100, "Stamp"), list(0, "Any"));
        ActionBundle bundle = file.meta;
        assertEquals("a>1", bundle.actions.get(0).items.get(0).argument);
        assertEquals("2", bundle.actions.get(0).items.get(0).elseList.items.get(0).argument);
        // Stamp is found as the third list, but Save_record is not found.
        assertSame(bundle.actions.get(2), bundle.findAction("Stamp"));
        assertNull(bundle.findAction("Save_record"));

        ValueTable changed = new ValueTable();
        changed.putValue("Order qty", "3");
        // The list named Order_qty matches event 11 when the changed table has Order qty, and does
        // not match its own event 15 with no changes.
        assertTrue(bundle.actions.get(0).matches(11, changed, "", false));
        assertFalse(bundle.actions.get(0).matches(15, new ValueTable(), "", false));
        // Save_record matches Save record only when the last flag is true.
        assertTrue(bundle.actions.get(1).matches(2, null, "Save record", true));
        assertFalse(bundle.actions.get(1).matches(2, null, "Save record", false));
        // The list for event 0 matches only when the last flag is true.
        assertFalse(bundle.actions.get(3).matches(0, null, "", false));
        assertTrue(bundle.actions.get(3).matches(0, null, "", true));
    }
}
