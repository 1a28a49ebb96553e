package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.FormulaWorld.line;

import app.config.ValueTable;
import app.process2.ProcessInstance;
import app.render.FormRenderer;
import app.store3.NodeStore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.server.ServerStandIn;
import testsupport.FormulaWorld;
import testsupport.StandInLink;

/** The process lines of a node type as the engine runs them for its processes (RuleEngine.executeLines). */
@RunWith(RobolectricTestRunner.class)
public class ProcessLinesTest {
    /**
     * JUnit gives each test its own directory and deletes it afterwards; the second test keeps the
     * server's files there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServerStandIn server;
    private FormulaWorld world;

    /**
     * Only some tests set world and server, so each is released or stopped only when the test that
     * ran started it.
     */
    @After
    public void stop() {
        if (world != null)
            world.app.main.screen.game.release();
        if (server != null)
            server.stop();
    }

    /**
     * The only property names run reports; a mark under any other name would be missed. Their
     * order here does not matter, because run sorts them.
     */
    private static final String[] MARKS = {"Created", "Changed", "Finished", "Clicked", "Batch", "Off", "Server", "Always", "Idle", "Listed"};

    /** Which line marks a new process got from one task with this reason, changed field and step. */
    private static String run(FormulaWorld w, NodeStore.Node type, int reason, String changed, int step, int status) {
        // A new process per call, so marks set by earlier runs cannot appear in this result.
        ProcessInstance process = w.process(type);
        // A status of 0 makes no assignment; any other value assigns the step to the test user and
        // forces that first assignment's status.
        if (status != 0) {
            process.assignments.assign(step, false, w.user);
            process.assignments.assignments.get(0).status = status;
        }
        TaskQueue queue = new TaskQueue();
        // The changed field is wrapped as a one-element list; null stays null.
        queue.addLink(process, -1, reason, step, changed == null ? null : new ArrayList<>(Arrays.asList(changed)), null);
        w.engine.executeLines(queue, null, w.user, false, false);
        // A TreeSet sorts the names, so for example Created, Listed and Always come out as "Always
        // Created Listed".
        TreeSet<String> marks = new TreeSet<>();
        for (String mark : MARKS)
            if (process.properties.getStringValue(mark, "").equals("1"))
                marks.add(mark);
        return String.join(" ", marks);
    }

    @Test
    public void triggersDecideWhichLinesRun() {
        // Stored in the field as well, so stop() can release it when the test ends.
        FormulaWorld w = world = new FormulaWorld();
        NodeStore.Node type = w.node("Job", "qty:1");
        // Every line writes its own mark; the flags set on it decide when it runs. Always has no
        // flags and shows up in every run, while Batch, Server, Off (owner disabled) and Idle
        // (inactive) show up in none of the asserted results.
        line(type, 2, "Created", "1").autoStart = true;
        ActionList.Action change = line(type, 2, "Changed", "1");
        change.changeGuard = true;
        change.valueCondition.fieldNames.add("qty");
        line(type, 2, "Finished", "1").finished = true;
        ActionList.Action click = line(type, 2, "Clicked", "1");
        click.clickEnabled = true;
        click.waitCondition.fieldNames.add("Send");
        line(type, 3, "Batch", "1");
        line(type, 2, "Off", "1").owner.enabled = false;
        line(type, 1, "Server", "1");
        line(type, 2, "Always", "1");
        line(type, 2, "Idle", "1").active = false;
        // the formula lists of a creation (1, on this client 12) run with the lines
        w.file(FormulaWorld.list(12, "", FormulaWorld.item(1, "Listed", "1")));

        // Reason 1 with no changed field runs the autoStart line and the listed formula item
        // beside Always.
        assertEquals("Always Created Listed", run(w, type, 1, null, 0, 0));
        // The change guard on Changed passes only when the changed field is qty; with "other" only
        // Always runs.
        assertEquals("Always Changed", run(w, type, 0, "qty", 0, 0));
        assertEquals("Always", run(w, type, 0, "other", 0, 0));
        // a finish needs the step to be the user's to run (status 1-4, 9, 11)
        assertEquals("Always", run(w, type, 2, null, 2, 0));
        // Status 5 is outside the statuses the comment above lists, so Finished stays off; status
        // 1 lets it run.
        assertEquals("Always", run(w, type, 2, null, 2, 5));
        assertEquals("Always Finished", run(w, type, 2, null, 2, 1));

        // The click goes through the form path: the process becomes a row, its form is found by
        // the process id, and the event names "Send", the click line's wait field.
        ProcessInstance process = w.process(type);
        w.desk.context.tasks.mainLayer.addSourceRow(process, w.desk, type, process.processInfo.id, 0, null);
        FormRenderer form = w.desk.context.tasks.mainLayer.findByRowId(process.processInfo.id);
        w.engine.runFormEvent(2, null, form.getDataSource(), type, 0, form.currentView, form, null, "Send", true);
        assertEquals("1", process.properties.getStringValue("Clicked", ""));
        // The form event runs Clicked but not the change-guarded line.
        assertEquals("", process.properties.getStringValue("Changed", ""));
    }

    @Test
    public void theTraceOfTracedLinesReachesTheServer() throws Exception {
        Path work = tmp.newFolder("server").toPath();
        server = StandInLink.start(0, work);
        StandInLink.pointAppAt(server.getPort());
        FormulaWorld w = world = new FormulaWorld();
        NodeStore.Node type = w.node("Job");
        ActionList.Action traced = line(type, 2, "Changed", "1");
        traced.changeGuard = true;
        traced.valueCondition.fieldNames.add("qty");
        // The line is marked skipped; the test expects the check of such a line to be traced to
        // the server.
        traced.skipped = true;

        // "other" fails the qty guard, so no mark is set, and the local logger stays empty: the
        // trace is expected only at the server.
        assertEquals("", run(w, type, 0, "other", 0, 0));
        assertTrue(w.engine.logger.messages.isEmpty());
        StandInLink.await("the trace at the server", 30, () -> {
            File[] requests = work.resolve("requests").toFile().listFiles();
            // The requests folder may not exist yet, and listFiles then gives null, which counts
            // as no files.
            for (File request : requests == null ? new File[0] : requests) {
                try {
                    // "[other]" is how the one-element changed list prints, so a request holding
                    // it carries this run's trace.
                    if (new String(Files.readAllBytes(request.toPath()), StandardCharsets.UTF_8).contains("[other]"))
                        return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
            return false;
        });
    }
}
