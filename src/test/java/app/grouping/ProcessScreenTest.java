package app.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.config.ValueTable;
import app.desk.DeskSession;
import app.layout.Navigator;
import app.process.AppController;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.ProfileTables;
import app.store3.TableDef;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.BehindTheCheck;
import testsupport.PageForms;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessScreenTest {

    /** Starts the app behind the check with a 540 × 960 px surface (design 1080 × 1920) and the style loaded. */
    private static BehindTheCheck start() {
        BehindTheCheck app = BehindTheCheck.start();
        PageForms.surface(app);
        PageForms.loadStyle(app.main.screen.game.screens.tlSelf);
        return app;
    }

    private static int pixel(Navigator nav, int designX, int designY) {
        return nav.tasks.buffer.getBuffer().getPixel(ScreenScale.toPixelsInt(designX), ScreenScale.toPixelsInt(designY));
    }

    @Test
    public void twoFormsDrawIntoTheBufferAndATapOpensTheFieldInput() throws Exception {
        BehindTheCheck app = start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        ColumnDef list = PageForms.column("city", 40, 440, 480, 80, 3);
        list.combo.values.add("Chișinău");
        list.combo.values.add("Bălți");
        ColumnDef image = PageForms.column("photo", 560, 200, 240, 240, 4);
        NodeStore.Node order = PageForms.node(desk, "Заказ", 0,
                PageForms.column("name", 40, 40, 480, 80, 0),
                PageForms.column("amount", 40, 140, 480, 80, 0),
                PageForms.column("date", 40, 240, 480, 80, 2), list, image);
        order.profile.tables.get(0).columns.get(1).valueType = 1;
        order.profile.tables.get(0).columns.get(2).valueType = 2;
        order.profile.tables.get(0).columns.get(2).format = "dd.MM.yyyy";
        ColumnDef chart = PageForms.column("sales", 40, 40, 900, 400, -1);
        chart.chartType = 2;
        chart.seriesSettings.name = "months";
        chart.seriesSettings.seriesNames.add("sales");
        NodeStore.Node report = PageForms.node(desk, "Отчёт", 1, chart, PageForms.column("note", 40, 460, 900, 80, -1));
        ProfileTables.Field sales = new ProfileTables.Field();
        sales.key = "sales";
        sales.kind = 1;
        report.profile.fields.entries.add(sales);

        ValueTable orderData = new ValueTable();
        orderData.putValue("name", "Иван Петров");
        orderData.putValue("amount", "1250.5");
        orderData.putValue("date", "16.12.2026");
        orderData.putValue("city", "Bălți");
        orderData.putValue("photo", "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 10 10\"><circle cx=\"5\" cy=\"5\" r=\"4\" fill=\"#c62828\"/></svg>");
        ValueTable reportData = new ValueTable();
        reportData.putValue("months", "Jan;Feb;Mar;Apr");
        reportData.putValue("sales", "3;5;2;7");
        reportData.putValue("note", "Продажи за квартал");
        nav.getUserInfo().uuid = java.util.UUID.randomUUID();
        FormRenderer first = PageForms.row(nav, order, orderData);
        FormRenderer second = PageForms.row(nav, report, reportData);

        assertTrue(nav.tasks.isReadyToDraw());
        Bitmap frame = nav.tasks.buffer.getBuffer();
        try (FileOutputStream out = new FileOutputStream(System.getProperty("java.io.tmpdir") + "/page-two-forms.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each form stands in its own frame colour, the second one below the first.
        assertEquals(PageForms.FRAME_COLOR, pixel(nav, first.originX + 540, first.originY + 130));
        assertTrue(second.originY >= first.originY + first.getHeight());
        assertEquals(PageForms.FRAME2_COLOR, pixel(nav, second.originX + 900, second.originY + 450));

        // A tap on the name field opens its text input over the field.
        PageForms.tap(nav, first.originX + 100, first.originY + 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nav.dispatcher.isActive());
        assertEquals(View.VISIBLE, app.main.screen.textInput.getVisibility());
        assertEquals("Иван Петров", app.main.screen.textInput.getText().toString());

        // The value entered is applied to the form (Enter commits the input) and shows on the next frame.
        nav.tasks.drawFrame();
        Bitmap before = nameField(frame, first);
        app.main.screen.textInput.setText("Пётр Сидоров");
        app.main.screen.dispatchTap(true);
        assertEquals("Пётр Сидоров", first.getString("name"));
        nav.tasks.drawFrame();
        assertFalse(before.sameAs(nameField(frame, first)));
    }

    private static Bitmap nameField(Bitmap frame, FormRenderer form) {
        return Bitmap.createBitmap(frame, ScreenScale.toPixelsInt(form.originX + 40), ScreenScale.toPixelsInt(form.originY + 40),
                ScreenScale.toPixelsInt(480), ScreenScale.toPixelsInt(80));
    }

    @Test
    public void aSwipeSwitchesThePageOfAHorizontalStrip() {
        BehindTheCheck app = start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        NodeStore.Node page = PageForms.node(desk, "Страница", 0, PageForms.column("title", 0, 0, 1080, 1600, -1));
        ValueTable one = new ValueTable();
        one.putValue("title", "Первая");
        ValueTable two = new ValueTable();
        two.putValue("title", "Вторая");
        FormRenderer first = PageForms.row(nav, page, one);
        FormRenderer second = PageForms.row(nav, page, two);
        // Each row group is one page of the strip, a column (its builder sets the group's own layout).
        for (RowGroup group : nav.tasks.mainLayer.groups) {
            group.sorter.state.mode = 0;
        }
        // The page's view settings ask for a horizontal strip with dots; switchPage applies them.
        nav.session.stack.history.mode = 1;
        nav.session.stack.history.modeParam = 1;
        nav.tasks.handleTouchEvent(nav.session.stack);
        nav.tasks.drawFrame();
        assertEquals(0, first.originX);
        assertEquals(1080, second.originX);

        // A quick swipe to the left: the strip follows the finger, then flings to the second page.
        nav.session.tracker.x = 900;
        nav.session.tracker.y = 800;
        nav.tasks.onPressDown();
        assertTrue(PageForms.move(nav, 700, 800));
        PageForms.move(nav, 400, 800);
        assertEquals(500, nav.tasks.mainLayer.sortState.state.scrollX);
        PageForms.up(nav, 200, 800);
        PageForms.frames(nav.tasks, 12);
        assertEquals(0, second.originX);
        assertEquals(-1080, first.originX);
        assertEquals(PageForms.FRAME_COLOR, pixel(nav, 540, 1500));

        // Two fingers moving apart (GameView passes start minus current distance) enlarge the text, and
        // their release is no tap.
        nav.tasks.onPressDown();
        nav.tasks.zoomRotate(0, 0);
        nav.tasks.zoomRotate(-300, 0);
        assertEquals(0.3f, AppController.textScale, 0.001f);
        assertTrue(second.layoutDirty);
        nav.tasks.zoomRotate(-100, 0);
        assertEquals(0.1f, AppController.textScale, 0.001f);
        PageForms.up(nav, 540, 800);
        AppController.textScale = 0;
    }

    @Test
    public void aLongPressTakesADesktopBlockThatFollowsTheFinger() {
        BehindTheCheck app = start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        NodeStore.Node block = PageForms.node(desk, "Блок", 0, PageForms.column("title", 0, 0, 300, 300, -1));
        ValueTable data = new ValueTable();
        data.putValue("title", "Блок");
        FormRenderer row = PageForms.row(nav, block, data);
        // The desktop lays nothing out (mode 3): the block gets the first free cell of the grid.
        nav.session.stack.history.mode = 3;
        nav.tasks.handleTouchEvent(nav.session.stack);
        nav.tasks.drawFrame();
        assertEquals(0, row.originX);
        assertEquals(0, row.originY);

        nav.session.tracker.x = 100;
        nav.session.tracker.y = 100;
        nav.tasks.onPressDown();
        nav.tasks.onLongPress();
        assertEquals(row, nav.tasks.draggedBlock);
        PageForms.move(nav, 300, 150);
        PageForms.move(nav, 500, 400);
        PageForms.up(nav, 500, 400);
        nav.tasks.drawFrame();
        assertEquals(400, row.originX);
        assertEquals(300, row.originY);
        assertEquals(PageForms.FRAME_COLOR, pixel(nav, 550, 450));
        // The moved block has changes: Back asks (ProcessScreen.waitForResult → NavigatorView.showProgress) and,
        // on Yes, sends the desktop's layout to the server without leaving the page.
        assertTrue(row.ready);
        int queued = PageForms.outgoing(desk);
        Thread back = new Thread(() -> nav.checkAndRun("Back"));
        back.start();
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            sleep(10);
        }
        assertTrue(back.isAlive());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        join(back);
        assertEquals(queued + 1, PageForms.outgoing(desk));
        assertFalse(row.ready);
        assertEquals(row, nav.tasks.mainLayer.groups.get(0).rows.get(0));
        // The block stays on the desktop: where it was put, and in its place on a desktop that lays its rows out.
        nav.tasks.drawFrame();
        assertEquals(PageForms.FRAME_COLOR, pixel(nav, 550, 450));
        nav.session.stack.history.mode = 0;
        nav.tasks.handleTouchEvent(nav.session.stack);
        nav.tasks.drawFrame();
        assertEquals(PageForms.FRAME_COLOR, pixel(nav, 150, 150));
    }

    /**
     * A page whose settings carry a search hides the rows that miss it; rows of a view without sources (which
     * the footers read) stay on the page unfiltered. The emptied search gives every row back.
     */
    @Test
    public void anEmptiedSearchGivesTheRowsBackAndRowsOfAViewWithoutSourcesStay() {
        BehindTheCheck app = start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        NodeStore.Node sale = PageForms.textNode(desk, "Продажа", "client");
        sale.profile.tables.get(0).sources.items.add(new TableDef.Source());
        FormRenderer other = PageForms.row(nav, sale, values("client", "ООО «Липа»"));
        FormRenderer ivanov = PageForms.row(nav, sale, values("client", "ИП Иванов"));
        FormRenderer note = PageForms.row(nav, PageForms.textNode(desk, "Сведения", "text"), values("text", "Срок"));
        nav.session.stack.history.filterText = "иванов";
        nav.tasks.handleTouchEvent(nav.session.stack);
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(other.isEnabled(), ivanov.isEnabled(), note.isEnabled()));
        assertEquals(3, PageForms.rows(nav.tasks.mainLayer).size());
        nav.session.stack.history.filterText = "";
        nav.tasks.handleTouchEvent(nav.session.stack);
        assertTrue(other.isEnabled());
    }

    private static ValueTable values(String key, String value) {
        ValueTable data = new ValueTable();
        data.putValue(key, value);
        return data;
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void join(Thread thread) {
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertFalse(thread.isAlive());
    }

    @Test
    public void tapsToggleAndPickRadioValuesButMissHiddenPanelsAndEmptyPlaces() {
        BehindTheCheck app = start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        nav.getUserInfo().uuid = java.util.UUID.randomUUID();
        // An empty page draws its background and takes taps without effect.
        assertTrue(nav.tasks.isReadyToDraw());
        assertEquals(0xFFFFFFFF, pixel(nav, 540, 960));
        PageForms.tap(nav, 540, 960);

        ColumnDef agree = PageForms.column("agree", 0, 0, 200, 100, 7);
        ColumnDef yes = PageForms.column("yes", 0, 200, 200, 100, 17);
        ColumnDef no = PageForms.column("no", 300, 200, 200, 100, 17);
        yes.group = 1;
        no.group = 1;
        ColumnDef secret = PageForms.column("secret", 0, 400, 500, 100, 0);
        secret.index = 1;
        NodeStore.Node node = PageForms.node(desk, "Анкета", 0, agree, yes, no, secret);
        // Panel 1 hides while the field "show" is "no".
        app.store3.ProfileList.Profile panel = new app.store3.ProfileList.Profile();
        panel.order = 500;
        panel.hidden = true;
        panel.details.tag = "show";
        panel.details.enabled = true;
        panel.details.name = "no";
        panel.details.order = 2;
        node.profile.tables.get(0).panels.items.get(0).order = 400;
        node.profile.tables.get(0).panels.items.add(panel);
        ValueTable data = new ValueTable();
        data.putValue("agree", "0");
        data.putValue("yes", "0");
        data.putValue("no", "1");
        data.putValue("show", "no");
        data.putValue("secret", "42");
        FormRenderer form = PageForms.row(nav, node, data);
        nav.tasks.drawFrame();

        // The toggle's right edge still hits it; one unit further is the empty page.
        PageForms.tap(nav, 201, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", form.getString("agree"));
        PageForms.tap(nav, 200, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", form.getString("agree"));
        PageForms.tap(nav, 100, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", form.getString("agree"));

        // A radio value clears the others of its group.
        PageForms.tap(nav, 100, 250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", form.getString("yes"));
        assertEquals("0", form.getString("no"));

        // A field of a hidden panel takes no tap: no input opens.
        PageForms.tap(nav, 100, 450);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nav.dispatcher.isActive());
    }
}
