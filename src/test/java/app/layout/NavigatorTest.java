package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PageForms.rows;

import android.os.Looper;

import app.actions.TagData;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.store.EmployeeList;
import app.store.ItemList2;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.store3.TableDef;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.Before;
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
    private BehindTheCheck app;
    private Navigator nav;
    private DeskSession desk;

    @Before
    public void start() {
        app = BehindTheCheck.start();
        nav = app.main.screen.game;
        desk = nav.screens.tlSelf;
    }

    /** A view definition under a system id, as the server's project gives it. */
    private NodeStore.Node systemView(UUID id, String field) {
        NodeStore.Node node = PageForms.textNode(desk, id.toString(), field);
        node.id = id;
        return node;
    }

    private static ItemList2.ListItem item(UUID id, String title, boolean visible) {
        ItemList2.ListItem item = new ItemList2.ListItem();
        item.uuid = id;
        item.title = title;
        item.visible = visible;
        return item;
    }

    @Test
    public void theStartOpensTheProcessTypeListForANewUserOnceTheStyleIsLoaded() {
        PageForms.surface(app);
        systemView(SystemGuids.PROCESS_LIST_TYPE, "name");
        // Without the style ("B9") nothing opens yet.
        nav.startAuto(4);
        assertTrue(rows(nav.tasks.mainLayer).isEmpty());

        PageForms.loadStyle(desk);
        nav.startAuto(4);
        ArrayList<FormRenderer> rows = rows(nav.tasks.mainLayer);
        assertEquals(1, rows.size());
        assertEquals(SystemGuids.PROCESS_LIST_ID, rows.get(0).uuid);
        assertEquals(SystemGuids.PROCESS_LIST_TYPE, rows.get(0).getUuid("PROCESS_TYPE_ID"));
        assertTrue(nav.tasks.isReadyToDraw());
        assertEquals(0, rows.get(0).originY);
    }

    @Test
    public void aTapOnARowOpensItsPageAndBackReturnsToTheDesktop() {
        PageForms.surface(app);
        PageForms.loadStyle(desk);
        PageForms.signIn(nav);
        NodeStore.Node catalog = PageForms.node(desk, "Каталог", 0, PageForms.column("name", 0, 0, 1000, 120, -1));
        // The first page of a known user: the desktop (empty page stack), with a row of a catalog record.
        nav.startAuto(4);
        assertNull(nav.session.stack.processAt(1));
        ValueTable record = new ValueTable();
        record.putGuid("SYS_ID", UUID.randomUUID());
        FormRenderer row = PageForms.row(nav, catalog, record);
        nav.tasks.drawFrame();

        // A tap on the row opens its page: the row's action goes on the page stack and, as the row's
        // command, to its session's server.
        int queued = PageForms.outgoing(desk);
        PageForms.tap(nav, 300, 60);
        assertEquals(queued + 1, PageForms.outgoing(desk));
        TagData opened = nav.session.stack.processAt(1);
        assertNotNull(opened);
        assertEquals(record.getGuidValue("SYS_ID"), opened.id);
        assertEquals(catalog.id, opened.typeId);
        assertEquals(row, nav.session.stack.handleAt(1));
        assertTrue(rows(nav.tasks.mainLayer).isEmpty());

        // Back leaves the page: the stack is empty again and the desktop is open.
        nav.checkAndRun("Back");
        assertNull(nav.session.stack.processAt(1));
        assertEquals(desk, nav.session.getOwner());
    }

    @Test
    public void logStatusShowsTheSyncProgress() {
        nav.logStatus("Загрузка processType");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Загрузка processType", app.main.screen.titleView.getText().toString());
    }

    @Test
    public void exitRowsCloseTheApp() {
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
    public void aClientRowFillsTheMenuOfItsSession() {
        NodeStore.Node menuView = PageForms.textNode(desk, "Меню", "name");
        systemView(SystemGuids.CATALOG_TYPE, "name");
        ItemList2.ListItem orders = item(UUID.randomUUID(), "Заказы", true);
        orders.sourceUuid = menuView.id;
        desk.projectState.groupListStore.items.add(orders);
        desk.projectState.groupListStore.items.add(item(UUID.randomUUID(), "Скрыто", false));
        // Feed items are not menu entries of their own.
        for (UUID lenta : new UUID[] {SystemGuids.LENTA_FIRST, SystemGuids.LENTA_SECOND, SystemGuids.LENTA_THIRD}) {
            desk.projectState.groupListStore.items.add(item(lenta, lenta.toString(), false));
        }
        // An outbox entry of a process type without a process: a catalog row with the type's process count.
        NodeStore.Node type = PageForms.textNode(desk, "Заявки", "name");
        desk.outbox.findOrAdd(null, type.id);

        nav.dispatchCommand(desk, nav.tasks.mainLayer, null, new TagData(UUID.randomUUID(), SystemGuids.CLIENT_TYPE), "", 0, true);
        ArrayList<FormRenderer> rows = rows(nav.tasks.mainLayer);
        // The visible item of the session, the feeds in the order first, third, second, then the catalog.
        assertEquals(5, rows.size());
        assertEquals("Заказы", rows.get(0).getString("name"));
        assertEquals(menuView, rows.get(0).viewDefinition);
        assertEquals(SystemGuids.LENTA_FIRST, rows.get(1).uuid);
        assertEquals(SystemGuids.LENTA_THIRD, rows.get(2).uuid);
        assertEquals(SystemGuids.LENTA_SECOND, rows.get(3).uuid);
        assertEquals(SystemGuids.CATALOG_ROW, rows.get(4).uuid);
        assertEquals("Заявки", rows.get(4).getString("name"));
        assertEquals("0", rows.get(4).getString("count"));
    }

    @Test
    public void rowBuildersMakeAccountDocumentAndNoticeRows() {
        systemView(SystemGuids.ACCOUNT_TYPE, "money");
        systemView(SystemGuids.DOCUMENT_TYPE, "comment");
        systemView(SystemGuids.NOTICE_TYPE, "Text");
        // Two accounts: the first with two documents of today, the second with one.
        nav.getAccount().trips.populateSamples(UUID.randomUUID());
        nav.sendAccounts(nav.tasks.mainLayer);
        ArrayList<FormRenderer> rows = rows(nav.tasks.mainLayer);
        assertEquals(5, rows.size());
        assertEquals(SystemGuids.ACCOUNT_TYPE, rows.get(0).viewDefinition.id);
        assertEquals("4", rows.get(0).getString("summa"));
        assertEquals(SystemGuids.DOCUMENT_ROW, rows.get(1).uuid);
        assertEquals("мне заплатили 11", rows.get(1).getString("comment"));
        assertEquals(SystemGuids.ACCOUNT_TYPE, rows.get(3).viewDefinition.id);

        // An account opened by its id lists its documents as session rows; an unknown id changes nothing.
        ValueTable opened = new ValueTable();
        opened.putGuid("SYS_ID", nav.getAccount().trips.entries.get(1).entryId);
        nav.openByUuid(nav.tasks.mainLayer, opened);
        assertEquals(1, rows(nav.tasks.mainLayer).size());
        assertEquals(SystemGuids.DOCUMENT_SESSION_ROW, rows(nav.tasks.mainLayer).get(0).uuid);
        opened.putGuid("SYS_ID", UUID.randomUUID());
        nav.openByUuid(nav.tasks.mainLayer, opened);
        assertEquals(1, rows(nav.tasks.mainLayer).size());

        // Notices: read ones are left out unless asked for; kind 1 counts as read once listed.
        EmployeeList.Employee employee = new EmployeeList.Employee();
        for (int i = 0; i < 3; i++) {
            NoticeList.Notice notice = new NoticeList.Notice();
            notice.text = "Уведомление " + i;
            notice.read = i == 1;
            notice.kind = i == 2 ? 1 : 0;
            employee.limits.notices.add(notice);
        }
        nav.tasks.mainLayer.clear();
        nav.sendNotices(employee, nav.tasks.mainLayer, desk, desk.blobList, false);
        rows = rows(nav.tasks.mainLayer);
        assertEquals(2, rows.size());
        assertEquals("Уведомление 2", rows.get(1).getString("Text"));
        assertEquals("1", rows.get(1).getString("Index"));
        assertTrue(employee.limits.notices.get(2).read);
        nav.tasks.mainLayer.clear();
        nav.sendNotices(employee, nav.tasks.mainLayer, desk, desk.blobList, true);
        assertEquals(3, rows(nav.tasks.mainLayer).size());
    }

    @Test
    public void timerBlocksRunTheirFormulasOnTheirInterval() {
        NodeStore.Node clock = PageForms.textNode(desk, "Часы", "time");
        clock.profile.tables.get(0).timerPeriod = 5;
        // A formula list of the timer event (16) writes the field.
        app.formula.ActionList timer = new app.formula.ActionList();
        timer.type = 16;
        app.formula.ActionList.ActionItem set = new app.formula.ActionList.ActionItem();
        set.kind = 1;
        set.target = "time";
        set.argument = "\"tick\"";
        timer.items.add(set);
        app.store4.ItemList.ItemEntry file = new app.store4.ItemList.ItemEntry();
        file.meta.actions.add(timer);
        app.store4.ItemList.ItemEntry stored = new app.store4.ItemList.ItemEntry();
        stored.parse(file.serialize());
        desk.projectState.fileStore.items.add(stored);
        // The timed block shows a process; a block without a timer stays out of the list.
        ProcessInstance process = new ProcessInstance("", false, clock, null);
        nav.tasks.mainLayer.groups.add(nav.tasks.mainLayer.newGroup());
        FormRenderer timed = nav.tasks.mainLayer.groups.get(0).addFromSource(process, desk, clock, UUID.randomUUID(), 0, null);
        PageForms.row(nav, PageForms.textNode(desk, "Текст", "text"), new ValueTable());

        nav.waitUntilIdleTimers();
        assertEquals(1, nav.tasks.pageBlocks.size());
        assertEquals(timed, nav.tasks.pageBlocks.get(0));
        assertEquals(5000L, timed.timerInterval);

        // The timer (PeriodicTimer → tick) runs the block once its interval has passed since its last run.
        timed.lastTime = AppUtils.nowMillis() - 1000;
        nav.tick();
        assertEquals("", timed.getString("time"));
        timed.lastTime = AppUtils.nowMillis() - 6000;
        nav.tick();
        assertEquals("tick", timed.getString("time"));
        assertTrue(AppUtils.nowMillis() - timed.lastTime < 1000);
        assertTrue(nav.session.flags.isIdle());
    }

    @Test
    public void runStepOpensTheNextStepViewAndWithoutStepsLeavesTheProcess() {
        nav.getUserInfo().uuid = UUID.randomUUID();
        NodeStore.Node route = PageForms.textNode(desk, "Маршрут", "name");
        TableDef second = new TableDef();
        second.id = UUID.randomUUID();
        second.enabled = true;
        route.profile.tables.add(second);
        RecordList.Record step = new RecordList.Record();
        step.uuid = UUID.randomUUID();
        step.type = 6;
        step.order = 1;
        step.parentUuid = second.id;
        route.records.records.add(step);
        ProcessInstance process = new ProcessInstance("", false, route, null);
        process.participants.touch(nav.getUserId(), AppUtils.nowMillis());
        FormRenderer page = nav.tasks.mainLayer.newGroup().addFromSource(process, desk, route, UUID.randomUUID(), 0, null);

        // The next step of type 6 shows its view on the form.
        nav.runStep(desk, page, nav.tasks.mainLayer, false, 0, 0);
        assertEquals(second, page.currentView);
        // A route without steps takes the user out of the process.
        route.records.records.clear();
        nav.runStep(desk, page, nav.tasks.mainLayer, false, 0, 0);
        assertFalse(process.participants.serialize().contains(nav.getUserId().toString()));
        // Without a schedule there is no first task to open.
        assertFalse(nav.openFirstTask(desk, nav.tasks.mainLayer, 0, 0));
        assertEquals(0, nav.session.flags.getStage());
    }

    @Test
    public void aPictureJoinsAFieldsListAndAnUnsavedOptionGoesStraightIntoTheData() throws Exception {
        PageForms.signIn(nav);
        ColumnDef gallery = PageForms.column("gallery", 0, 0, 300, 300, 4);
        gallery.link.key = "gallery";
        gallery.imageLimits.enabled = true;
        ValueTable data = new ValueTable();
        data.putValue("gallery", "first");
        FormRenderer form = PageForms.row(nav, PageForms.node(desk, "Фото", 0, gallery,
                PageForms.column("city", 0, 300, 300, 80, 3)), data);
        form.updateLayout();
        String picture = java.io.File.createTempFile("sc_photo_", ".jpg").getPath();

        // A field with a list of pictures gets the new one added (ProcessScreen.showImageMenu gives
        // the mode that MainScreen hands to sendCommand).
        DiagramLayout.DiagramElement cell = form.layout.findElement("gallery");
        nav.sendCommand(form, cell, picture, "first", nav.tasks.showImageMenu(form, cell, "first"));
        assertTrue(form.getString("gallery").matches("first;[-0-9a-f]{36}"));

        // A chosen list option that is not to be saved goes straight into the form's data.
        ValueTable option = new ValueTable();
        option.putValue("COMBO_BOX_FIELD_NAME", "Orhei");
        nav.showFilterResults(form, form.layout.findElement("city"), option, false);
        assertEquals("Orhei", form.getString("city"));
    }
}
