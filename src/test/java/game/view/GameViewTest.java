/*
 * Runs the game surface under Robolectric and checks its render thread, release on destroy, sound
 * and vibration feedback, and how touches and back reach the page. Tests attach a recording
 * surface holder through OnScreen.startSurface. The surface and touch tests release the game in
 * finally so its thread does not outlive them. waitFor polls conditions that depend on the render
 * thread.
 */
package game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.config.ValueTable;
import app.process.AppController;
import app.process.AppPaths;
import app.render.FormRenderer;
import app.store3.ColumnDef;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import android.os.Vibrator;

import app.layout.Navigator;
import app.render.ScreenScale;

import com.dalreza.Scubis.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import testsupport.BehindTheCheck;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

    /**
     * Polls up to 200 times with 10 ms sleeps, about two seconds, then asserts once more so a
     * timeout fails with the given message.
     */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void theSurfaceStartsOneRenderThreadThatCopiesThePage() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        GameView view = app.main.screen;
        OnScreen.RecordingHolder holder = new OnScreen.RecordingHolder();
        RenderThread thread = OnScreen.startSurface(view, holder);
        try {
            // A fresh start reports a 360 by 640 dp screen, and the touch test resets to this size
            // when it ends.
            assertEquals(360, ScreenScale.widthDp);
            assertEquals(640, ScreenScale.heightDp);
            assertNotNull(view.game.tasks.buffer);
            // The system's surfaceChanged keeps the running thread, so pausing reaches it.
            assertTrue("the stored render thread is the running one", thread.isAlive());
            waitFor("a frame is drawn", () -> holder.drawnCount() > 0);
            // The frame handed to the holder is the page buffer itself.
            assertSame(view.game.tasks.buffer.getBuffer(), holder.drawn.get(0));
            // NavigatorView.setBusy pauses the drawing.
            view.game.view.setBusy(true);
            // Two frame periods let a frame already in progress finish before the count is taken.
            // Four more with no new frame show that the pause holds.
            Thread.sleep(2 * RenderThread.FRAME_PERIOD);
            int paused = holder.drawnCount();
            Thread.sleep(4 * RenderThread.FRAME_PERIOD);
            assertEquals("no frames while paused", paused, holder.drawnCount());
            view.game.view.setBusy(false);
            waitFor("drawing resumes", () -> holder.drawnCount() > paused);
        } finally {
            // Releasing here stops the render thread even when an assertion fails.
            view.game.release();
        }
    }

    @Test
    public void destroyingTheActivityReleasesTheGame() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        GameView view = app.main.screen;
        RenderThread thread = OnScreen.startSurface(view, new OnScreen.RecordingHolder());
        File params = new File(AppPaths.baseDir, "params.dat");
        // params.dat is deleted first so its presence afterwards shows that destroy saved it.
        params.delete();
        // The full pause, stop, destroy sequence must disable the game and end the render loop
        // within a second.
        app.controller.pause().stop().destroy();
        assertFalse(view.game.isEnabled());
        thread.join(1000);
        assertFalse("the render loop ends", thread.isAlive());
        assertTrue("the params are saved", params.exists());
    }

    @Test
    public void playSoundVibratesOrPlaysALoadedSample() {
        BehindTheCheck app = BehindTheCheck.start();
        GameView view = app.main.screen;
        Navigator.NavigatorView callbacks = view.game.view;
        // Key 0 vibrates for the given 120 ms.
        callbacks.showError("0", 120);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        ShadowSoundPool pool = shadowOf((android.media.SoundPool) BehindTheCheck.get(GameView.class, view, "soundPool"));
        // A call for sample 1 made before the pool reports it loaded plays nothing.
        callbacks.showError("1", 2);
        assertFalse("a sample still loading is not played", pool.wasResourcePlayed(R.raw.sound1));
        pool.notifyResourceLoaded(R.raw.sound1, true);
        pool.notifyResourceLoaded(R.raw.sound2, true);
        callbacks.showError("1", 2);
        callbacks.showError("2", 0);
        // The one call made after loading, with 2, gives two playbacks of sample 1. Sample 2,
        // called with 0, is not played at all.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.sound1).size());
        assertFalse(pool.wasResourcePlayed(R.raw.sound2));
    }

    /**
     * Builds a MotionEvent from x, y pairs with pointer ids 0, 1 and so on; an odd last value is
     * ignored. Times, meta state and device fields are 0 and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesAndBackReachThePage() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        GameView view = app.main.screen;
        OnScreen.startSurface(view, new OnScreen.RecordingHolder(1080, 1920));
        // textScale is static and the pinch below changes it, so it is saved here and restored in
        // finally.
        float textScale = AppController.textScale;
        try {
            ColumnDef name = OnScreen.column("name", 0);
            name.style.type = 3;
            ValueTable data = new ValueTable();
            data.addEntry("name", "Ann");
            FormRenderer row = OnScreen.page(view.game, data, name);
            // The touch point lies 10 px inside the field, offset by the page origin.
            int x = row.originX + name.bounds.x + 10;
            int y = row.originY + name.bounds.y + 10;

            // A tap: the page finds the field under the finger and the screen opens its input.
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
            OnScreen.join("mouse_click_up");
            assertEquals(View.VISIBLE, view.textInput.getVisibility());
            assertEquals("Ann", view.textInput.getText().toString());
            // The next press closes the input and goes no further (the page would drop the block it
            // found under the first press: there is none under this one).
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 900, 1800));
            // The press outside closes the input and leaves the earlier block selected.
            assertEquals(View.INVISIBLE, view.textInput.getVisibility());
            assertSame(row, view.game.tasks.selectedBlock);
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, 900, 1800));
            OnScreen.join("mouse_click_up");

            // A long press takes the desktop block; the finger drags it.
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
            // Advancing the looper by the long-press timeout fires the long press, which makes the
            // block the dragged one. A 100 px move then shifts its origin by 100.
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
            assertSame(row, view.game.tasks.draggedBlock);
            int originX = row.originX;
            view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 100, y));
            assertEquals(originX + 100, row.originX);
            view.onTouchEvent(touch(MotionEvent.ACTION_UP, x + 100, y));
            OnScreen.join("mouse_click_up");

            // Back with no input and no video asks the page: the moved block offers to be saved.
            app.activity.onBackPressed();
            AlertDialog ask = OnScreen.awaitDialog();
            assertEquals("Сохранить изменения на сервере ?", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Declining the save leaves the block not ready.
            OnScreen.join("onBackPressed");
            assertFalse(row.ready);

            // Two fingers: the start distance is taken when the second finger comes down (dx 30, dy 40);
            // spreading them zooms the page text.
            view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
            view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 130, 140));
            // The second finger at 130,140 is 30 and 40 away from the first, so the start distance
            // is 50.
            assertEquals(50f, (Float) BehindTheCheck.get(GameView.class, view, "startDistance"), 0.01f);
            view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 160, 180));
            view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 220, 260));
            // The moves spread the distance to 100 and then 200, and the text scale must end 0.1
            // above where it started.
            assertEquals(textScale + 0.1f, AppController.textScale, 0.001f);
        } finally {
            AppController.textScale = textScale;
            view.game.release();
            // Resetting to 360 by 640 and committing the height leaves later tests on the default
            // screen they expect.
            view.setScreenSize(360, 640);
            ScreenScale.commitPendingHeight();
        }
    }
}
