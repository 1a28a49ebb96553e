/*
 * Runs a drawing loop for as long as the navigator is enabled, copying the tasks' buffer bitmap
 * onto the surface at most about 15 times a second. A frame is drawn only when running is false,
 * the session flags ask for a relayout and the tasks are ready to draw; otherwise the loop just
 * keeps its pace.
 */
package game.view;

import app.layout.Navigator;
import app.process.AppUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {

    private final SurfaceHolder holder;
    private final Navigator game;

    // while set, no frames are drawn
    private volatile boolean running;

    private final Paint paint;

    /**
     * Integer division gives 66 ms per frame.
     */
    static final long FRAME_PERIOD = 1000 / 15;

    public RenderThread(SurfaceHolder holder, Navigator game) {
        this.holder = holder;
        this.game = game;
        setName("MainScubis");
        paint = new Paint();
        running = false;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    @Override
    public void run() {
        long beginTime, timeDiff, sleepTime;

        while (game.isEnabled()) {
            beginTime = AppUtils.nowMillis();
            if (!running && game.session.flags.shouldRelayout() && game.tasks.isReadyToDraw()) {
                Canvas canvas = null;
                try {
                    canvas = this.holder.lockCanvas();
                    if (canvas != null) {
                        synchronized (holder) {
                            Bitmap bufferBitmap = game.tasks.buffer.getBuffer();
                            canvas.drawBitmap(bufferBitmap, 0, 0, paint);
                        }
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                } finally {
                    // The canvas is posted even after an exception, so the surface is unlocked for
                    // the next frame.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            timeDiff = AppUtils.nowMillis() - beginTime;
            // A frame that took 20 ms sleeps 46 ms, while one that took over 66 ms does not sleep
            // at all.
            sleepTime = (int) (FRAME_PERIOD - timeDiff);
            if (sleepTime > 0) {
                AppUtils.sleepAndReport((int) sleepTime, "MainThread", 0, 0);
            }
        }

    }

}
