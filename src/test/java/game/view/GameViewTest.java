package game.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
            assertEquals(360, ScreenScale.widthDp);
            assertEquals(640, ScreenScale.heightDp);
            assertNotNull(view.game.tasks.buffer);
            // The system's surfaceChanged keeps the running thread, so pausing reaches it.
            assertTrue("the stored render thread is the running one", thread.isAlive());
            waitFor("a frame is drawn", () -> holder.drawnCount() > 0);
            assertSame(view.game.tasks.buffer.getBuffer(), holder.drawn.get(0));
            view.setRunning(true);
            Thread.sleep(2 * RenderThread.FRAME_PERIOD);
            int paused = holder.drawnCount();
            Thread.sleep(4 * RenderThread.FRAME_PERIOD);
            assertEquals("no frames while paused", paused, holder.drawnCount());
            view.setRunning(false);
            waitFor("drawing resumes", () -> holder.drawnCount() > paused);
        } finally {
            view.game.release();
        }
    }

    @Test
    public void theLifecycleStopsLocationAndReleasesTheGame() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        GameView view = app.main.screen;
        RenderThread thread = OnScreen.startSurface(view, new OnScreen.RecordingHolder());
        app.controller.pause().stop().destroy();
        assertFalse(view.game.isEnabled());
        thread.join(1000);
        assertFalse("the render loop ends", thread.isAlive());
    }

    @Test
    public void playSoundVibratesOrPlaysALoadedSample() {
        BehindTheCheck app = BehindTheCheck.start();
        GameView view = app.main.screen;
        Navigator.NavigatorView callbacks = view.game.view;
        callbacks.showError("0", 120);
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        ShadowSoundPool pool = shadowOf((android.media.SoundPool) BehindTheCheck.get(GameView.class, view, "soundPool"));
        callbacks.showError("1", 2);
        assertFalse("a sample still loading is not played", pool.wasResourcePlayed(R.raw.sound1));
        pool.notifyResourceLoaded(R.raw.sound1, true);
        pool.notifyResourceLoaded(R.raw.sound2, true);
        callbacks.showError("1", 2);
        callbacks.showError("2", 0);
        assertEquals(2, pool.getResourcePlaybacks(R.raw.sound1).size());
        assertFalse(pool.wasResourcePlayed(R.raw.sound2));
    }
}
