package testsupport;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;

import app.config.ValueTable;
import app.data.FrameList;
import app.data.Project;
import app.data.Scene;
import app.data.Slot;
import app.desk.DeskSession;
import app.layout.Navigator;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.ProfileList;
import app.store3.TableDef;
import app.ui2.MainScreen;

import datapacket.TumlGson;

import game.view.GameView;
import game.view.RenderThread;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The main screen's surface and forms for tests behind the check: the surface's one-time startup with a
 * style of one scene and one frame, and forms of the own server's session built from the app's classes.
 */
public final class OnScreen {

    /** A surface (360x640 unless given) whose canvas records the bitmaps drawn on it. */
    public static final class RecordingHolder implements SurfaceHolder {
        public final List<Bitmap> drawn = new ArrayList<>();
        private final Rect frame;

        public RecordingHolder() {
            this(360, 640);
        }

        public RecordingHolder(int width, int height) {
            frame = new Rect(0, 0, width, height);
        }

        private final Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                synchronized (drawn) {
                    drawn.add(bitmap);
                }
            }
        };

        public int drawnCount() {
            synchronized (drawn) {
                return drawn.size();
            }
        }

        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Canvas lockCanvas() { return canvas; }
        public Canvas lockCanvas(Rect dirty) { return canvas; }
        public void unlockCanvasAndPost(Canvas canvas) {}
        public Rect getSurfaceFrame() { return new Rect(frame); }
        public Surface getSurface() { return null; }
    }

    /**
     * Loads the style the startup waits for (one scene, one frame), runs the surface's one-time startup as
     * the system calls it (surfaceCreated, then surfaceChanged), builds an empty page and asks for a frame.
     * Returns the render thread; release the game to end it.
     */
    public static RenderThread startSurface(GameView view, RecordingHolder holder) {
        DeskSession own = view.game.screens.tlSelf;
        own.projectState.scheduleStore.load(style());
        showSurface(view, holder);
        view.game.tasks.handleServerAction(own, null, new ValueTable(), 0, 0, 0, null);
        view.game.session.flags.setRedraw(true);
        return (RenderThread) BehindTheCheck.get(GameView.class, view, "renderThread");
    }

    /** The system's calls when the surface appears: surfaceCreated (which waits for the style), then surfaceChanged. */
    public static void showSurface(GameView view, RecordingHolder holder) {
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, holder.frame.width(), holder.frame.height());
    }

    /**
     * A finger down and up on the view at a page point (design units), as the system delivers it; waits for
     * the click-up thread.
     */
    public static void touch(GameView view, int x, int y) throws InterruptedException {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, ScreenScale.toPixelsInt(x),
                    ScreenScale.toPixelsInt(y), 0));
        }
        join("mouse_click_up");
    }

    /** A touch inside the element of the field on the form, once the render thread has placed the form. */
    public static void touch(GameView view, FormRenderer form, String field) throws InterruptedException {
        DiagramLayout.DiagramElement cell = null;
        for (int i = 0; i < 500 && cell == null; i++) {
            // Between frames: the render thread draws the page under this lock.
            synchronized (view.game.tasks) {
                if (form.baseY != -1)
                    cell = form.layout.findElement(field);
            }
            if (cell == null)
                Thread.sleep(10);
        }
        touch(view, form.originX + cell.bounds.x + 10, form.originY + cell.rowOffset + cell.bounds.y + 10);
    }

    /** Touches the field, types the text into the input box that opens and presses Done. */
    public static void type(MainScreen main, FormRenderer form, String field, String text) throws InterruptedException {
        touch(main.screen, form, field);
        main.screen.textInput.setText(text);
        main.screen.textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Text, hint and field colours of the input style. */
    public static final int TEXT_COLOR = 0xff202020, HINT_COLOR = 0xff808080, FIELD_COLOR = 0xfff0f0f0;

    /**
     * A style of one scene: one frame (the form frame 0, filled with FIELD_COLOR) and one layer (text size
     * and colour, hint colour as its left margin), reached from input controls of type 0 through slot 0.
     */
    public static String style() {
        TumlGson layerText = new TumlGson();
        layerText.addInt("B2", 18);
        layerText.addInt("B1", TEXT_COLOR);
        layerText.addInt("72", HINT_COLOR);
        Scene.Layer layer = new Scene.Layer();
        layer.load(layerText.serialize());
        TumlGson frameText = new TumlGson();
        frameText.addInt("B1", FIELD_COLOR);
        FrameList.Frame frame = new FrameList.Frame();
        frame.load(frameText.serialize());
        Scene scene = new Scene();
        scene.layers.add(layer);
        scene.frames.frames.add(frame);
        Project style = new Project();
        style.scenes.add(scene);
        Slot slot = new Slot();
        slot.base = 0;
        slot.index = 0;
        slot.hasIndex = true;
        style.selectSlotTable(null, false).slots.add(slot);
        return style.save();
    }

    /** A column of a view: the field name and its control type. */
    public static ColumnDef column(String name, int controlType) {
        ColumnDef column = new ColumnDef();
        column.name = name;
        column.control.type = controlType;
        column.bounds.x = 20;
        column.bounds.y = 40;
        column.bounds.width = 200;
        column.bounds.height = 50;
        return column;
    }

    /** A form of the own server's session (no process) with one view of the given columns over the data. */
    public static FormRenderer form(Navigator game, ValueTable data, ColumnDef... columns) {
        TableDef view = new TableDef();
        view.id = UUID.randomUUID();
        view.enabled = true;
        // One visible panel that holds the columns.
        view.panels.items.add(new ProfileList.Profile());
        for (ColumnDef column : columns) {
            view.columns.add(column);
        }
        NodeStore.Node node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        node.profile.tables.add(view);
        DeskSession own = game.screens.tlSelf;
        return new FormRenderer(own, own, own.blobList, null, data, node, UUID.randomUUID(), 0, 0, 0, null,
                game.getUserId());
    }

    /**
     * A page of one row: a form of the own server's session over the given columns (its view definition
     * stored in the session), built as a server action builds it and laid out by a frame pass.
     */
    public static FormRenderer page(Navigator game, ValueTable data, ColumnDef... columns) {
        DeskSession own = game.screens.tlSelf;
        NodeStore.Node node = form(game, data, columns).viewDefinition;
        own.projectState.store.items.add(node);
        game.tasks.handleServerAction(own, node.id, data, 0, 0, 0, null);
        game.tasks.drawFrame();
        return game.tasks.mainLayer.groups.get(0).rows.get(0);
    }

    /** The form's laid-out element of a column, as a tap finds it. */
    public static DiagramLayout.DiagramElement cell(FormRenderer form, ColumnDef column) {
        form.updateLayout();
        return form.layout.findElement(column.name);
    }

    /** The alert dialog that another thread has the main looper show (null after 2 s without one). */
    public static AlertDialog awaitDialog() throws InterruptedException {
        AlertDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        return dialog;
    }

    /** Runs the main looper and waits for the app's threads of the given name to end. */
    public static void join(String threadName) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(threadName)) {
                thread.join(2000);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
