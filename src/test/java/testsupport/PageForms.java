package testsupport;

import app.config.ValueTable;
import app.data.FrameList;
import app.data.Palette;
import app.data.Scene;
import app.data.Slot;
import app.data.SlotMap;
import app.desk.DeskSession;
import app.grouping.ProcessScreen;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.layout.Navigator;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.ProfileList;
import app.store3.TableDef;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Page data for the page tests, fed through the app's own stores: the style project (packet "B9":
 * one scene with a white background, a text layer, two form frames and a chart palette, one font slot) and
 * view definitions in the session's NodeStore. Coordinates are design units (1080 wide).
 */
public final class PageForms {
    public static final int FRAME_COLOR = 0xFFFFF3C0;
    public static final int FRAME2_COLOR = 0xFFD8ECFF;

    private PageForms() {
    }

    /** Loads the style into the session's project (SyncSession.scheduleStore) as the server's "B9" packet does. */
    public static void loadStyle(DeskSession desk) {
        TumlGson t = new TumlGson();
        t.addInt("B5", 0xFFFFFFFF);
        Scene scene = new Scene();
        scene.load(t.serialize());
        Scene.Layer text = new Scene.Layer();
        t = new TumlGson();
        t.addInt("B2", 12);
        t.addEntry("B3", "sans-serif");
        t.addInt("B1", 0xFF202020);
        text.load(t.serialize());
        scene.layers.add(text);
        for (int color : new int[] {FRAME_COLOR, FRAME2_COLOR}) {
            FrameList.Frame frame = new FrameList.Frame();
            t = new TumlGson();
            t.addInt("B1", color);
            t.addInt("1H", 0xFF606060);
            t.addInt("1R", 12);
            frame.load(t.serialize());
            scene.frames.frames.add(frame);
        }
        Palette palette = new Palette();
        palette.colors.add(0xFF2E7D32);
        palette.colors.add(0xFF1565C0);
        palette.colors.add(0xFFC62828);
        scene.palettes.palettes.add(palette);
        SlotMap slots = new SlotMap();
        Slot slot = new Slot();
        slot.base = 0;
        slot.hasIndex = true;
        slot.index = 0;
        slot.hasValue = true;
        slot.value = 0;
        slot.hasRight = true;
        slot.right = 0;
        slots.slots.add(slot);
        TumlGson scenes = new TumlGson();
        scenes.addValue(scene.save());
        t = new TumlGson();
        t.addEntry("24", slots.save());
        t.addEntry("B9", scenes.serialize());
        desk.projectState.scheduleStore.load(t.serialize());
    }

    /** A view definition with one enabled view (frame = code) of one visible panel, added to the session's NodeStore. */
    public static NodeStore.Node node(DeskSession desk, String name, int code, ColumnDef... columns) {
        NodeStore.Node node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        node.name = name;
        TableDef view = new TableDef();
        view.id = UUID.randomUUID();
        view.enabled = true;
        view.code = code;
        view.panels.items.add(new ProfileList.Profile());
        for (ColumnDef column : columns) {
            view.columns.add(column);
        }
        node.profile.tables.add(view);
        desk.projectState.store.items.add(node);
        return node;
    }

    /** A view definition with one text field at the top left (500 × 80). */
    public static NodeStore.Node textNode(DeskSession desk, String name, String field) {
        return node(desk, name, 0, column(field, 0, 0, 500, 80, -1));
    }

    /** The page's rows in page order. */
    public static ArrayList<FormRenderer> rows(RowStore store) {
        ArrayList<FormRenderer> rows = new ArrayList<>();
        for (RowGroup group : store.groups) {
            rows.addAll(group.rows);
        }
        return rows;
    }

    /** GameView.surfaceCreated on a 540 × 960 px surface (design 1080 × 1920): size, the height kept for the keyboard, the buffer. */
    public static void surface(BehindTheCheck app) {
        app.main.screen.setScreenSize(540, 960);
        ScreenScale.commitPendingHeight();
        app.main.screen.game.tasks.initTasks();
    }

    /** A signed-in user whose own session is started. */
    public static void signIn(Navigator nav) {
        nav.getUserInfo().uuid = UUID.randomUUID();
        nav.getUserInfo().active = true;
        nav.screens.tlSelf.startConnection();
    }

    /** A column at (x, y) of size w × h; input 0..17 is its control type (-1 none), shown as an input field. */
    public static ColumnDef column(String name, int x, int y, int w, int h, int input) {
        ColumnDef column = new ColumnDef();
        column.name = name;
        column.bounds.x = x;
        column.bounds.y = y;
        column.bounds.width = w;
        column.bounds.height = h;
        column.control.type = input;
        if (input != -1) {
            column.style.type = 3;
        }
        return column;
    }

    /** Adds a row of the node to the page (ProcessScreen.mainLayer), one group of its own. */
    public static FormRenderer row(Navigator nav, NodeStore.Node node, ValueTable data) {
        DeskSession desk = nav.screens.tlSelf;
        return nav.tasks.mainLayer.createRow(node, UUID.randomUUID(), data, desk, desk.blobList, 0, null);
    }

    /** A finger at (x, y) page design units: down and up, as GameView passes them (UP runs on its own thread). */
    public static void tap(Navigator nav, int x, int y) {
        nav.session.tracker.x = x;
        nav.session.tracker.y = y;
        nav.tasks.onPressDown();
        up(nav, x, y);
    }

    /** Lifts the finger at (x, y) on another thread, as GameView's "mouse_click_up" thread does, and waits for it. */
    public static void up(Navigator nav, int x, int y) {
        nav.session.tracker.x = x;
        nav.session.tracker.y = y;
        Thread up = new Thread(() -> {
            synchronized (nav) {
                nav.tasks.onClickUp();
            }
        }, "mouse_click_up");
        up.start();
        try {
            up.join(10000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the finger to (x, y) (one ACTION_MOVE). */
    public static boolean move(Navigator nav, int x, int y) {
        nav.session.tracker.x = x;
        nav.session.tracker.y = y;
        return nav.tasks.isMoving();
    }

    /** The number of messages the session has queued for its server. */
    public static int outgoing(DeskSession desk) {
        return ((java.util.List<?>) BehindTheCheck.get(DeskSession.class, desk, "outgoing")).size();
    }

    /** Draws frames until the page stands still (at most n). */
    public static void frames(ProcessScreen tasks, int n) {
        for (int i = 0; i < n; i++) {
            tasks.drawFrame();
            try {
                Thread.sleep(55);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
