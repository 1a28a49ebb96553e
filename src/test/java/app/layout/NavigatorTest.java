package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.actions.TagData;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.render.FormRenderer;
import app.store.EmployeeList;
import app.store3.NodeStore;
import app.trip.TrackSegment;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.SystemGuids;
import store.NoticeList;
import testsupport.BehindTheCheck;
import testsupport.ExitTrap;
import testsupport.PageForms;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    /** A view definition under a system id, as the server's project gives it. */
    private static NodeStore.Node systemView(DeskSession desk, UUID id, String field) {
        NodeStore.Node node = PageForms.node(desk, id.toString(), 0, PageForms.column(field, 0, 0, 500, 80, -1));
        node.id = id;
        return node;
    }

    private static ArrayList<FormRenderer> rows(RowStore store) {
        ArrayList<FormRenderer> rows = new ArrayList<>();
        for (RowGroup group : store.groups) {
            rows.addAll(group.rows);
        }
        return rows;
    }

    @Test
    public void logStatusShowsTheSyncProgress() {
        BehindTheCheck app = BehindTheCheck.start();
        app.main.screen.game.logStatus("Загрузка processType");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Загрузка processType", app.main.screen.titleView.getText().toString());
    }

    @Test
    public void rowBuildersMakeAccountDocumentAndNoticeRows() {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        systemView(desk, SystemGuids.ACCOUNT_TYPE, "money");
        systemView(desk, SystemGuids.DOCUMENT_TYPE, "comment");
        systemView(desk, SystemGuids.NOTICE_TYPE, "Text");
        // Two accounts: the first with two documents of today, the second with one.
        nav.getAccount().trips.populateSamples(UUID.randomUUID());
        RowStore page = nav.tasks.mainLayer;

        nav.sendAccounts(page);
        ArrayList<FormRenderer> rows = rows(page);
        assertEquals(5, rows.size());
        assertEquals(SystemGuids.ACCOUNT_TYPE, rows.get(0).viewDefinition.id);
        assertEquals("4", rows.get(0).getString("summa"));
        assertEquals("мне заплатили 11", rows.get(1).getString("comment"));
        assertEquals(SystemGuids.DOCUMENT_ROW, rows.get(1).uuid);
        assertEquals(SystemGuids.ACCOUNT_TYPE, rows.get(3).viewDefinition.id);

        // An account opened by its id lists its documents as session rows; an unknown id changes nothing.
        ValueTable opened = new ValueTable();
        opened.putGuid("SYS_ID", nav.getAccount().trips.entries.get(1).entryId);
        nav.openByUuid(page, opened);
        rows = rows(page);
        assertEquals(1, rows.size());
        assertEquals(SystemGuids.DOCUMENT_SESSION_ROW, rows.get(0).uuid);
        opened.putGuid("SYS_ID", UUID.randomUUID());
        nav.openByUuid(page, opened);
        assertEquals(1, rows(page).size());

        // Notices: read ones are left out unless asked for; kind 1 counts as read once listed.
        EmployeeList.Employee employee = new EmployeeList.Employee();
        for (int i = 0; i < 3; i++) {
            NoticeList.Notice notice = new NoticeList.Notice();
            notice.text = "Уведомление " + i;
            notice.read = i == 1;
            notice.kind = i == 2 ? 1 : 0;
            employee.limits.notices.add(notice);
        }
        page.clear();
        nav.sendNotices(employee, page, desk, desk.blobList, false);
        rows = rows(page);
        assertEquals(2, rows.size());
        assertEquals("Уведомление 2", rows.get(1).getString("Text"));
        assertEquals("1", rows.get(1).getString("Index"));
        assertTrue(employee.limits.notices.get(2).read);
        page.clear();
        nav.sendNotices(employee, page, desk, desk.blobList, true);
        assertEquals(3, rows(page).size());
    }

    @Test
    public void exitRowsCloseTheApp() {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        ExitTrap.Exit exit = null;
        try (ExitTrap trap = new ExitTrap()) {
            nav.dispatchCommand(desk, nav.tasks.mainLayer, null, new TagData(SystemGuids.EXIT, null), "", 0, true);
        } catch (ExitTrap.Exit e) {
            exit = e;
        }
        assertNotNull(exit);
        assertEquals("Выход из приложения", ShadowToast.getTextOfLatestToast());
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void timerBlocksRunTheirFormulasOnTheirInterval() {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        NodeStore.Node clock = PageForms.node(desk, "Часы", 0, PageForms.column("time", 0, 0, 500, 80, -1));
        clock.profile.tables.get(0).timerPeriod = 5;
        NodeStore.Node still = PageForms.node(desk, "Текст", 0, PageForms.column("text", 0, 0, 500, 80, -1));
        FormRenderer timed = PageForms.row(nav, clock, new ValueTable());
        PageForms.row(nav, still, new ValueTable());

        // The block list is rebuilt from the page: only views with a timer, with their interval in ms.
        nav.waitUntilIdleTimers();
        assertEquals(1, nav.tasks.pageBlocks.size());
        assertEquals(timed, nav.tasks.pageBlocks.get(0));
        assertEquals(5000L, timed.lastDrawTime);
        assertTrue(nav.session.flags.isIdle());
    }
}
