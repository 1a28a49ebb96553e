package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.config.ValueTable;
import app.data.FrameList;
import app.data.GroupList;
import app.data.Palette;
import app.data.Scene;
import app.data.Settings2;
import app.data.Slot;
import app.data.SlotMap;
import app.desk.DeskSession;
import app.draw.StyledCanvas;
import app.process.AppController;
import app.process.AppPaths;
import app.store.AnimationState;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.ProfileList;
import app.store3.ProfileTables;
import app.store3.TableDef;
import app.store3.TagList;
import datapacket.TumlGson;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.translator.TranslatorStandIn;
import testsupport.BehindTheCheck;

/**
 * One form on a 540 px wide screen (one design unit is half a pixel), styled by the session's project:
 * a yellow frame with a black line, blue text, palette colours magenta and green.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormRendererTest {
    private DeskSession desk;
    private StyledCanvas buffer;

    @Before
    public void startBehindTheCheck() {
        BehindTheCheck app = BehindTheCheck.start();
        app.main.screen.setScreenSize(540, 960);
        app.main.screen.game.tasks.initTasks();
        buffer = app.main.screen.game.tasks.buffer;
        desk = app.main.screen.game.screens.tlSelf;

        Scene scene = new Scene();
        Scene.Layer layer = new Scene.Layer();
        layer.load(tuml("B2", 10, "B3", "sans-serif", "B1", Color.BLUE));
        scene.layers.add(layer);
        FrameList.Frame frame = new FrameList.Frame();
        frame.load(tuml("B1", Color.YELLOW, "1H", Color.BLACK));
        scene.frames.frames.add(frame);
        Palette palette = new Palette();
        palette.colors = new ArrayList<>(Arrays.asList(Color.MAGENTA, Color.GREEN));
        scene.palettes.palettes.add(palette);
        // Every text part of style 0 takes layer 0.
        Slot slot = new Slot();
        slot.base = 0;
        slot.index = slot.value = slot.right = 0;
        slot.hasIndex = slot.hasValue = slot.hasRight = true;
        SlotMap slots = new SlotMap();
        slots.slots.add(slot);
        TumlGson scenes = new TumlGson();
        scenes.addValue(scene.save());
        desk.projectState.scheduleStore.load(tuml("24", slots.save(), "B9", scenes.serialize()));
    }

    private static String tuml(Object... keyValues) {
        TumlGson record = new TumlGson();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) record.addInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            else record.addEntry((String) keyValues[i], (String) keyValues[i + 1]);
        }
        return record.serialize();
    }

    private static ColumnDef column(TableDef view, String name, int panel, int x, int y, int width, int height) {
        ColumnDef column = new ColumnDef();
        column.name = name;
        column.index = panel;
        column.bounds.x = x;
        column.bounds.y = y;
        column.bounds.width = width;
        column.bounds.height = height;
        view.columns.add(column);
        return column;
    }

    /** A view definition with one enabled view whose panels end at the given heights. */
    private static NodeStore.Node definition(int... panelBottoms) {
        NodeStore.Node node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        TableDef view = new TableDef();
        view.id = UUID.randomUUID();
        view.enabled = true;
        for (int bottom : panelBottoms) {
            ProfileList.Profile panel = new ProfileList.Profile();
            panel.order = bottom;
            view.panels.items.add(panel);
        }
        node.profile.tables.add(view);
        return node;
    }

    private FormRenderer form(NodeStore.Node node, ValueTable data, int x, int y) {
        return new FormRenderer(desk, desk, desk.blobList, null, data, node, UUID.randomUUID(), x, y, 0, null, null);
    }

    private static ArrayList<String> names(FormRenderer form) {
        ArrayList<String> names = new ArrayList<>();
        for (DiagramLayout.DiagramElement element : form.layout.elements) names.add(element.model.name);
        return names;
    }

    private static boolean hasPixel(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void layoutWrapsFixedTextAndPushesLaterElementsDown() {
        NodeStore.Node node = definition(600);
        TableDef view = node.profile.tables.get(0);
        ColumnDef title = column(view, "title", 0, 20, 20, 300, 40);
        title.bounds.fixed = true;
        title.bounds.gapY = 1;
        column(view, "amount", 0, 20, 100, 300, 60);
        column(view, "secret", 0, 20, 200, 300, 60).visible = false;
        ValueTable data = new ValueTable();
        data.putValue("title", "alpha beta gamma delta epsilon zeta");
        FormRenderer form = form(node, data, 0, 0);

        assertEquals(600, form.getHeight());
        assertEquals(Arrays.asList("title", "amount"), names(form));
        DiagramLayout.DiagramElement first = form.layout.elements.get(0);
        // The text wraps into rows of at most 150 px, centred in the element.
        form.groupRenderer.layout(desk, first, 0, data.getStringValue("title", ""), form);
        TextLayout.Line last = form.groupRenderer.lines.get(form.groupRenderer.lines.size() - 1);
        assertTrue(last.level > 1);
        assertTrue(form.groupRenderer.lines.get(0).x > ScreenScale.toPixelsInt(20));
        // Text below the element's bottom pushes the next element down by that height.
        assertTrue(first.extraSpace > 0);
        assertEquals(ScreenScale.toDp(first.extraSpace), form.layout.elements.get(1).rowOffset);
    }

    @Test
    public void hiddenPanelDropsItsElementsAndLiftsTheRest() {
        NodeStore.Node node = definition(200, 400, 600);
        TableDef view = node.profile.tables.get(0);
        ProfileList.Profile middle = view.panels.items.get(1);
        // Hidden while status is "closed" (operator 2: equal to the constant).
        middle.hidden = true;
        middle.details.tag = "status";
        middle.details.enabled = true;
        middle.details.name = "closed";
        middle.details.order = 2;
        column(view, "name", 0, 20, 20, 500, 80);
        column(view, "note", 1, 20, 220, 500, 80);
        column(view, "total", 2, 20, 450, 500, 100);
        ValueTable data = new ValueTable();
        data.putValue("status", "closed");
        FormRenderer form = form(node, data, 0, 0);

        assertEquals(400, form.getHeight());
        assertEquals(Arrays.asList("name", "total"), names(form));
        assertEquals(-200, form.layout.findElement("total").rowOffset);

        form.putString("status", "open");
        assertEquals(600, form.getHeight());
        assertEquals(Arrays.asList("name", "note", "total"), names(form));
        assertEquals(0, form.layout.findElement("total").rowOffset);
    }

    @Test
    public void hitTestsFindElementsUpToTheirEdges() {
        NodeStore.Node node = definition(200, 400, 600);
        TableDef view = node.profile.tables.get(0);
        view.panels.items.get(1).enabled = false;
        view.panels.items.get(1).hidden = true;
        column(view, "total", 2, 20, 450, 500, 100);
        FormRenderer form = form(node, new ValueTable(), 0, 100);
        // The frame shifts the drawn form 30 units to the right.
        form.getRenderItem().opacity = 30;
        form.getHeight();

        // "total" is drawn at page x 50..550 and, lifted by the hidden panel, y 350..450.
        assertSame(form, form.pickElement(50, 350));
        assertEquals("total", form.hitItem.model.name);
        assertSame(form, form.pickElement(550, 450));
        assertNull(form.pickElement(49, 400));
        assertNull(form.pickElement(300, 451));
        DiagramLayout.DiagramElement total = form.hitItem;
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
        NodeStore.Node node = definition(640);
        TableDef view = node.profile.tables.get(0);
        column(view, "name", 0, 20, 20, 500, 80).headerText = "Name:";
        column(view, "amount", 0, 20, 120, 500, 80).valueType = 1;
        ColumnDef due = column(view, "due", 0, 20, 220, 500, 80);
        due.valueType = 2;
        due.format = "dd.MM.yyyy";
        column(view, "kind", 0, 20, 320, 500, 80).control.type = 3;
        column(view, "photo", 0, 540, 20, 200, 200).control.type = 4;
        column(view, "logo", 0, 540, 240, 200, 100);
        ColumnDef chart = column(view, "chart", 0, 20, 440, 600, 200);
        chart.chartType = 2;
        chart.seriesSettings.name = "months";
        chart.seriesSettings.seriesNames = new ArrayList<>(Arrays.asList("plan", "fact"));
        for (String numeric : new String[] {"plan", "fact"}) {
            ProfileTables.Field field = new ProfileTables.Field();
            field.key = numeric;
            field.kind = 1;
            node.profile.fields.entries.add(field);
        }
        File png = new File(AppPaths.baseDir, "photo.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ValueTable data = new ValueTable();
        data.putValue("name", "Hello world");
        data.putValue("amount", "12.50");
        data.putValue("due", "16.12.2026");
        data.putValue("kind", "Urgent");
        data.putValue("photo", desk.blobList.cacheFile(png.getPath(), false, false));
        data.putValue("logo", "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 10 10'><rect width='10' height='10' fill='#00ff00'/></svg>");
        data.putValue("months", "Jan;Feb;Mar");
        data.putValue("plan", "4;-2;6");
        data.putValue("fact", "3;5;1");
        FormRenderer form = form(node, data, 20, 20);

        buffer.drawColor(Color.WHITE);
        assertFalse(form.draw(buffer, 1000));
        Bitmap bitmap = buffer.getBuffer();
        // The frame covers page 20..760 × 20..660, that is 10..380 × 10..330 px.
        assertEquals(Color.YELLOW, bitmap.getPixel(15, 300));
        assertEquals(Color.BLACK, bitmap.getPixel(10, 300));
        assertEquals(Color.WHITE, bitmap.getPixel(385, 300));
        assertTrue(hasPixel(bitmap, 20, 20, 270, 60, Color.BLUE));
        // The image fits its 100 px box, the SVG its 100 × 50 px box.
        assertEquals(Color.RED, bitmap.getPixel(330, 70));
        assertEquals(Color.GREEN, bitmap.getPixel(330, 155));
        // Chart: values -2..6 over 200 units put the zero line at page y 610 (305 px). Feb's plan (-2)
        // hangs below it in magenta, Feb's fact (5) stands above it in green.
        assertEquals(-2f, form.layout.findElement("chart").minValue(chart.seriesSettings.seriesNames), 0f);
        assertEquals(Color.MAGENTA, bitmap.getPixel(145, 318));
        assertEquals(Color.YELLOW, bitmap.getPixel(145, 295));
        assertEquals(Color.GREEN, bitmap.getPixel(195, 270));
        assertEquals(0, ScreenScale.getOffsetX());
    }

    @Test
    public void chartPreparedTwiceKeepsOneIndexPerSeries() {
        NodeStore.Node node = definition(400);
        TableDef view = node.profile.tables.get(0);
        for (int i = 0; i < 2; i++) {
            // Two columns of one field make one element, prepared once per column.
            ColumnDef chart = column(view, "chart", 0, 20, 20, 600, 200);
            chart.chartType = 2;
            chart.seriesSettings.name = "months";
            chart.seriesSettings.seriesNames = new ArrayList<>(Arrays.asList("plan", "fact"));
        }
        ValueTable data = new ValueTable();
        data.putValue("months", "Jan;Feb");
        FormRenderer form = form(node, data, 0, 0);
        form.getHeight();
        DiagramLayout.DiagramElement element = form.layout.findElement("chart");
        assertEquals(2, element.seriesList.size());
        assertEquals(2, element.firstIndexes.size());
        assertEquals(2, element.lastIndexes.size());
    }

    @Test
    public void drawingMovesCellAnimations() {
        UUID groupId = UUID.randomUUID();
        GroupList.Group group = new GroupList.Group();
        group.id = groupId;
        for (int x : new int[] {0, 100}) {
            Settings2 step = new Settings2();
            step.undoLimit = 100;
            step.gridSize = x;
            group.items.add(step);
        }
        desk.projectState.scheduleStore.groups.groups.add(group);
        NodeStore.Node node = definition(400);
        ColumnDef moving = column(node.profile.tables.get(0), "moving", 0, 20, 20, 500, 80);
        moving.hasAnimation = true;
        TagList.Tag tag = new TagList.Tag();
        tag.parentId = groupId;
        moving.animationSpec.items.add(tag);
        ValueTable data = new ValueTable();
        data.putValue("moving", "Hello");
        FormRenderer form = form(node, data, 0, 0);

        // The first frame starts from the last step; 50 ms later it is half way to the first one.
        assertTrue(form.draw(buffer, 1000));
        AnimationState animation = form.layout.findElement("moving").animation;
        assertEquals(100, animation.getOutX());
        assertTrue(form.draw(buffer, 1050));
        assertEquals(50, animation.getOutX());
    }

    @Test
    public void translatedTextIsShownUntilSwitchedBack() throws Exception {
        TranslatorStandIn standIn = new TranslatorStandIn(0, Path.of("stubs/translator/dictionary.tsv"));
        try {
            Files.writeString(Path.of(AppPaths.baseDir, "settings.properties"), "translator=http://127.0.0.1:" + standIn.getPort() + "/\n");
            AppController.start(3, 1, null);
            NodeStore.Node node = definition(400);
            column(node.profile.tables.get(0), "greeting", 0, 20, 20, 500, 80);
            ValueTable data = new ValueTable();
            data.putValue("greeting", "Привет");
            FormRenderer form = form(node, data, 0, 0);
            assertSame(form, form.pickElement(30, 30));

            form.translateItem(0, 1);
            form.draw(buffer, 1000);
            assertEquals("Hello ", form.groupRenderer.lines.get(0).text);
            form.translateItem(0, 1);
            form.draw(buffer, 1000);
            assertEquals("Привет ", form.groupRenderer.lines.get(0).text);
        } finally {
            standIn.stop();
        }
    }
}
