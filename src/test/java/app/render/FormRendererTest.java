/*
 * Tests FormRenderer under Robolectric with native graphics by building form definitions in memory
 * and drawing or hit-testing them. Each definition is a node with one enabled view: panels are
 * given by their bottom heights, and columns or charts are appended to that first view. The
 * helpers run in a fixed order: definition, then column or chart, then form(), which wraps the
 * node and a ValueTable of field values in a renderer at a page position. Tests check layout,
 * panel hiding, hit testing, and pixels read back from the session's shared buffer after setUp
 * loads the project style. Definitions use design units, and pixel assertions halve them.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.config.ValueTable;
import app.data.GroupList;
import app.data.Settings2;
import app.desk.DeskSession;
import app.draw.StyledCanvas;
import app.process.AppPaths;
import app.process2.ProcessInstance;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.ProfileList;
import app.store3.ProfileTables;
import app.store3.TableDef;
import app.store3.TagList;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import testsupport.BehindTheCheck;
import testsupport.PageForms;

/**
 * Forms on a 540 px wide screen (one design unit is half a pixel), styled by the session's project
 * (PageForms.loadStyle: frame colour with a grey line, dark text, palette colours green and blue).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormRendererTest {
    /**
     * Expected pixel colours. LINE and TEXT must match what PageForms.loadStyle sets, so changing
     * that style breaks every pixel assertion below.
     */
    private static final int FRAME = PageForms.FRAME_COLOR, LINE = 0xFF606060, TEXT = 0xFF202020;
    /**
     * Chart series and bar styles take these colours by index: index 0 is drawn in PALETTE0 and
     * index 1 in PALETTE1.
     */
    private static final int PALETTE0 = 0xFF2E7D32, PALETTE1 = 0xFF1565C0;
    /**
     * Session that supplies the style, the blob list and the project state; form() passes it twice
     * to FormRenderer.
     */
    private DeskSession desk;
    /**
     * Canvas that every draw test paints into and then reads back through getBuffer.
     */
    private StyledCanvas buffer;

    /**
     * Runs before each test. The buffer and session are taken from the started app, and loadStyle
     * runs last, once desk is set.
     */
    @Before
    public void startBehindTheCheck() {
        BehindTheCheck app = BehindTheCheck.start();
        PageForms.surface(app);
        buffer = app.main.screen.game.tasks.buffer;
        desk = app.main.screen.game.screens.tlSelf;
        PageForms.loadStyle(desk);
    }

    /** A view definition with one enabled view whose panels end at the given heights. */
    private static NodeStore.Node definition(int... panelBottoms) {
        NodeStore.Node node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        TableDef view = new TableDef();
        view.id = UUID.randomUUID();
        view.enabled = true;
        // Each argument becomes one panel whose order holds its bottom height. For example,
        // definition(200, 400, 600) gives three 200-unit bands and a form height of 600.
        for (int bottom : panelBottoms) {
            ProfileList.Profile panel = new ProfileList.Profile();
            panel.order = bottom;
            view.panels.items.add(panel);
        }
        // The view is the only table, so every helper reaches it as tables.get(0).
        node.profile.tables.add(view);
        return node;
    }

    /**
     * Places a named column at x, y, width and height in the given panel of the first view; the
     * last argument to PageForms.column is fixed at -1.
     */
    private static ColumnDef column(NodeStore.Node node, String name, int panel, int x, int y, int width, int height) {
        ColumnDef column = PageForms.column(name, x, y, width, height, -1);
        // The panel index decides which panel the column belongs to, so hiding panel 1 removes the
        // columns whose index is 1.
        column.index = panel;
        node.profile.tables.get(0).columns.add(column);
        return column;
    }

    /** A series chart over the labels of "months"; the series fields are numeric. */
    private static ColumnDef chart(NodeStore.Node node, int y, String... series) {
        // Every chart is named "chart" and placed in panel 0 at x 20, 600 wide and 200 tall, so
        // findElement("chart") finds it. Two calls therefore give the same field twice.
        ColumnDef chart = column(node, "chart", 0, 20, y, 600, 200);
        // Type 2 is the series chart; the bar chart test uses type 1.
        chart.chartType = 2;
        // Labels are read from field "months", whose value is split on semicolons (for example
        // "Jan;Feb;Mar").
        chart.seriesSettings.name = "months";
        chart.seriesSettings.seriesNames = new ArrayList<>(Arrays.asList(series));
        for (String name : series) {
            ProfileTables.Field field = new ProfileTables.Field();
            field.key = name;
            // Kind 1 is what marks each series field as numeric.
            field.kind = 1;
            node.profile.fields.entries.add(field);
        }
        return chart;
    }

    private static ValueTable values(String... keyValues) {
        ValueTable data = new ValueTable();
        // Arguments are read as key/value pairs, so values("status", "open") puts one entry. An
        // odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) data.putValue(keyValues[i], keyValues[i + 1]);
        return data;
    }

    private FormRenderer form(NodeStore.Node node, ValueTable data, int x, int y) {
        // x and y place the form on the page. Each form gets a fresh random id, and the other
        // arguments are fixed at 0 or null.
        return new FormRenderer(desk, desk, desk.blobList, null, data, node, UUID.randomUUID(), x, y, 0, null, null);
    }

    /** Panels ending at 200, 400 and 600; the middle one is hidden while status is "closed". */
    private FormRenderer panelForm(String status, int y) {
        NodeStore.Node node = definition(200, 400, 600);
        // The panel that spans 200..400.
        ProfileList.Profile middle = node.profile.tables.get(0).panels.items.get(1);
        // These details tie the panel's visibility to field "status": with "closed" it is hidden
        // and with "open" it is shown, as hiddenPanelDropsItsElementsAndLiftsTheRest checks.
        middle.hidden = true;
        middle.details.tag = "status";
        middle.details.enabled = true;
        middle.details.name = "closed";
        middle.details.order = 2;
        // One column per panel: "name" in 0..200, "note" in 200..400, and "total" at 450..550
        // inside the last panel.
        column(node, "name", 0, 20, 20, 500, 80);
        column(node, "note", 1, 20, 220, 500, 80);
        column(node, "total", 2, 20, 450, 500, 100);
        return form(node, values("status", status), 0, y);
    }

    private static ArrayList<String> names(FormRenderer form) {
        ArrayList<String> names = new ArrayList<>();
        // Names follow layout order. An invisible column or a column in a hidden panel never
        // reaches layout.elements, so it is missing from the list.
        for (DiagramLayout.DiagramElement element : form.layout.elements) names.add(element.model.name);
        return names;
    }

    @Test
    public void layoutWrapsFixedTextAndPushesLaterElementsDown() {
        // One panel, 600 units tall.
        NodeStore.Node node = definition(600);
        ColumnDef title = column(node, "title", 0, 20, 20, 300, 40);
        // The title is marked fixed with gapY 1; the assertions below expect its long value to
        // wrap and to push the next element down.
        title.bounds.fixed = true;
        title.bounds.gapY = 1;
        column(node, "amount", 0, 20, 100, 300, 60);
        // With visible set to false, "secret" stays out of the layout, as the names assertion
        // shows.
        column(node, "secret", 0, 20, 200, 300, 60).visible = false;
        FormRenderer form = form(node, values("title", "alpha beta gamma delta epsilon zeta"), 0, 0);

        // The height stays at the panel's 600 even though the wrapped text adds extra space.
        assertEquals(600, form.getHeight());
        assertEquals(Arrays.asList("title", "amount"), names(form));
        DiagramLayout.DiagramElement first = form.layout.elements.get(0);
        // The text wraps into rows of at most 150 px, centred in the element.
        form.groupRenderer.layout(desk, first, 0, form.getString("title"), form);
        // A last line with a level above 1 shows that the text needed more than one row.
        assertTrue(form.groupRenderer.lines.get(form.groupRenderer.lines.size() - 1).level > 1);
        // The first row starts right of the element's left edge, which shows that it is centred.
        assertTrue(form.groupRenderer.lines.get(0).x > ScreenScale.toPixelsInt(20));
        // Text below the element's bottom pushes the next element down by that height.
        assertTrue(first.extraSpace > 0);
        // extraSpace is in pixels and rowOffset is in design units, hence the toDp conversion.
        assertEquals(ScreenScale.toDp(first.extraSpace), form.layout.elements.get(1).rowOffset);
    }

    @Test
    public void hiddenPanelDropsItsElementsAndLiftsTheRest() {
        // The value "closed" hides the middle panel.
        FormRenderer form = panelForm("closed", 0);
        // 600 minus the hidden 200-unit panel gives 400.
        assertEquals(400, form.getHeight());
        assertEquals(Arrays.asList("name", "total"), names(form));
        // "total" is lifted by exactly the hidden panel's 200 units.
        assertEquals(-200, form.layout.findElement("total").rowOffset);

        // Changing the value re-lays out the same renderer, so height, names and offsets update
        // without building a new form.
        form.putString("status", "open");
        assertEquals(600, form.getHeight());
        assertEquals(Arrays.asList("name", "note", "total"), names(form));
        assertEquals(0, form.layout.findElement("total").rowOffset);
    }

    @Test
    public void hitTestsFindElementsUpToTheirEdges() {
        // The form is placed at page y 100.
        FormRenderer form = panelForm("closed", 100);
        // The frame shifts the drawn form 30 units to the right.
        form.getRenderItem().opacity = 30;

        // "total" is drawn at page x 50..550 and, lifted by the hidden panel, y 350..450.
        assertSame(form, form.pickElement(50, 350));
        // pickElement returns the form itself and leaves the element it hit in hitItem.
        assertEquals("total", form.hitItem.model.name);
        // Edges are inclusive: (550, 450) is the bottom-right corner of "total".
        assertSame(form, form.pickElement(550, 450));
        // One unit left of the left edge hits nothing.
        assertNull(form.pickElement(49, 400));
        // One unit below the bottom edge hits nothing.
        assertNull(form.pickElement(300, 451));
        DiagramLayout.DiagramElement total = form.hitItem;
        // For "total", hitTestX returns 1 toward the left, 0 near the middle and 2 toward the
        // right.
        assertEquals(1, form.layout.hitTestX(100, total));
        assertEquals(0, form.layout.hitTestX(270, total));
        assertEquals(2, form.layout.hitTestX(400, total));
        // Halves of the drawn element (local y 250..350).
        assertEquals(1, form.layout.hitTestY(260, total));
        assertEquals(0, form.layout.hitTestY(300, total));
        assertEquals(2, form.layout.hitTestY(340, total));
    }

    @Test
    public void drawPaintsFrameFieldsImageAndChartIntoTheBuffer() throws Exception {
        // One panel, 640 tall. Placed at page (20, 20), the frame spans page 20..760 by 20..660.
        NodeStore.Node node = definition(640);
        // The header text "Name:" is drawn for this field.
        column(node, "name", 0, 20, 20, 500, 80).headerText = "Name:";
        // Value type 1 is used for the numeric amount "12.50".
        column(node, "amount", 0, 20, 120, 500, 80).valueType = 1;
        ColumnDef due = column(node, "due", 0, 20, 220, 500, 80);
        // Value type 2 with this format reads the value "16.12.2026".
        due.valueType = 2;
        due.format = "dd.MM.yyyy";
        // Control type 3 shows the text value "Urgent".
        column(node, "kind", 0, 20, 320, 500, 80).control.type = 3;
        // Control type 4 receives the cached PNG. It spans page 560..760 by 40..240, which is
        // pixels 280..380 by 20..120.
        column(node, "photo", 0, 540, 20, 200, 200).control.type = 4;
        // Without a control type, this column receives the SVG text as its value.
        column(node, "logo", 0, 540, 240, 200, 100);
        ColumnDef chart = chart(node, 440, "plan", "fact");
        // A solid red 40 × 40 PNG is written to the app's base directory so the photo column has a
        // real file. Scaled to its 100 px box, it makes pixel (330, 70) read red.
        File png = new File(AppPaths.baseDir, "photo.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo value is whatever path cacheFile returns for the written PNG.
        FormRenderer form = form(node, values("name", "Hello world", "amount", "12.50", "due", "16.12.2026",
                "kind", "Urgent", "photo", desk.blobList.cacheFile(png.getPath(), false, false),
                "logo", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10'><rect width='10' height='10' fill='#00ff00'/></svg>",
                "months", "Jan;Feb;Mar", "plan", "4;-2;6", "fact", "3;5;1"), 20, 20);

        // A white background makes every pixel outside the frame read white.
        buffer.drawColor(Color.WHITE);
        // The second argument is the frame time in milliseconds, as drawingMovesCellAnimations
        // shows.
        form.draw(buffer, 1000);
        Bitmap bitmap = buffer.getBuffer();
        // The frame covers page 20..760 × 20..660, that is 10..380 × 10..330 px.
        assertEquals(FRAME, bitmap.getPixel(15, 300));
        // x = 10 px is the frame's left edge, drawn in the line colour.
        assertEquals(LINE, bitmap.getPixel(10, 300));
        // x = 385 px lies past the frame's right edge at 380 px.
        assertEquals(Color.WHITE, bitmap.getPixel(385, 300));
        boolean text = false;
        // Searches the "name" box (page 40..540 by 40..120, that is 20..270 by 20..60 px) for any
        // pixel in the text colour.
        for (int x = 20; x < 270 && !text; x++)
            for (int y = 20; y < 60 && !text; y++) text = bitmap.getPixel(x, y) == TEXT;
        assertTrue(text);
        // The image fits its 100 px box, the SVG its 100 × 50 px box (a 50 px square at its centre).
        assertEquals(Color.RED, bitmap.getPixel(330, 70));
        // The logo box spans pixels 280..380 by 130..180, so the 50 px square covers x 305..355
        // and (330, 155) reads green.
        assertEquals(Color.GREEN, bitmap.getPixel(330, 155));
        // x = 300 px is left of the square, still inside the box, so it shows the frame colour.
        assertEquals(FRAME, bitmap.getPixel(300, 155));
        assertEquals(FRAME, bitmap.getPixel(330, 185));
        // Chart: values -2..6 over 200 units put the zero line at page y 610 (305 px). Feb's plan (-2)
        // hangs below it in palette colour 0, Feb's fact (5) stands above it in colour 1.
        assertEquals(-2f, form.layout.findElement("chart").minValue(chart.seriesSettings.seriesNames), 0f);
        assertEquals(PALETTE0, bitmap.getPixel(145, 318));
        assertEquals(FRAME, bitmap.getPixel(145, 295));
        assertEquals(PALETTE1, bitmap.getPixel(195, 270));
        // Drawing leaves the horizontal screen offset back at 0.
        assertEquals(0, ScreenScale.getOffsetX());
    }

    @Test
    public void barChartPlacesProcessRecordsByTheirTimes() {
        // A process type registered in the store, so barSettings.id can refer to it.
        NodeStore.Node type = new NodeStore.Node();
        type.id = UUID.randomUUID();
        desk.projectState.store.items.add(type);
        // The engine is marked loaded before any records are inserted.
        desk.projectState.syncEngine.markLoaded();
        String[] times = {"16.12.2026 10:00", "16.12.2026 10:15", "16.12.2026 10:30"};
        // Two records, each ending when the next starts: 10:00-10:15 and 10:15-10:30. The "style"
        // value 0 or 1 picks the palette colour.
        for (int i = 0; i < 2; i++) {
            ProcessInstance record = new ProcessInstance("", false, type, null);
            record.properties.putValue("start", times[i]);
            record.properties.putValue("end", times[i + 1]);
            record.properties.putValue("style", String.valueOf(i));
            desk.projectState.syncEngine.insertProcess(record, false, false);
        }
        NodeStore.Node node = definition(400);
        ColumnDef chart = column(node, "bars", 0, 20, 20, 600, 200);
        chart.chartType = 1;
        // 600 units for half an hour (period 0), 100 units per group.
        chart.barSettings.id = type.id;
        chart.barSettings.width = 600;
        chart.barSettings.height = 100;
        chart.barSettings.startTimeKey = "start";
        chart.barSettings.endTimeKey = "end";
        chart.barSettings.styleKey = "style";

        form(node, new ValueTable(), 0, 0).draw(buffer, 1000);
        // 10:00-10:15 at units 20..320 (10..160 px) in style 0, 10:15-10:30 at 320..620 in style 1.
        assertEquals(PALETTE0, buffer.getBuffer().getPixel(80, 35));
        assertEquals(PALETTE1, buffer.getBuffer().getPixel(230, 35));
        // 70 px is 140 units, below the 100-unit group row that starts at 20, so only the frame
        // shows there.
        assertEquals(FRAME, buffer.getBuffer().getPixel(80, 70));
    }

    @Test
    public void oneSeriesNameGivesEachValueItsSlotAndIsPreparedOncePerPass() {
        NodeStore.Node node = definition(400);
        chart(node, 20, "sales");
        // A second column of the same field shares the element, which is then prepared twice.
        chart(node, 20, "sales");
        // Two labels and two values.
        FormRenderer form = form(node, values("months", "Jan;Feb", "sales", "2;4"), 0, 0);

        form.draw(buffer, 1000);
        DiagramLayout.DiagramElement element = form.layout.findElement("chart");
        // After drawing, each of the three lists holds two entries, although two columns share the
        // element.
        assertEquals(2, element.seriesList.size());
        assertEquals(2, element.firstIndexes.size());
        assertEquals(2, element.lastIndexes.size());
        // Slots of 300 units; 4 fills the 200 units, so 2 rises to unit 120 in slot 0, 4 to unit 20 in slot 1.
        assertEquals(FRAME, buffer.getBuffer().getPixel(80, 40));
        // 85 px is unit 170, between the bar top at 120 and the chart bottom at 220.
        assertEquals(PALETTE0, buffer.getBuffer().getPixel(80, 85));
        // 230 px is unit 460, in slot 1 (320..620), where the bar rises to unit 20, so y = 40 px
        // (unit 80) is inside it.
        assertEquals(PALETTE1, buffer.getBuffer().getPixel(230, 40));
    }

    @Test
    public void drawingMovesCellAnimations() {
        GroupList.Group group = new GroupList.Group();
        group.id = UUID.randomUUID();
        // Two steps of 100 ms each, at x 0 and x 100.
        for (int x : new int[] {0, 100}) {
            Settings2 step = new Settings2();
            step.duration = 100;
            step.x = x;
            group.items.add(step);
        }
        // The group is registered in the schedule store so that the tag's parentId can find it.
        desk.projectState.scheduleStore.groups.groups.add(group);
        NodeStore.Node node = definition(400);
        ColumnDef moving = column(node, "moving", 0, 20, 20, 500, 80);
        moving.hasAnimation = true;
        TagList.Tag tag = new TagList.Tag();
        // The tag links the moving column to that group.
        tag.parentId = group.id;
        moving.animationSpec.items.add(tag);
        FormRenderer form = form(node, values("moving", "Hello"), 0, 0);

        // The first frame starts from the last step; 50 ms later it is half way to the first one.
        form.draw(buffer, 1000);
        assertEquals(100, form.layout.findElement("moving").animation.getPosX());
        form.draw(buffer, 1050);
        // 50 ms into the 100 ms step from x 100 toward x 0 gives 50.
        assertEquals(50, form.layout.findElement("moving").animation.getPosX());
    }
}
