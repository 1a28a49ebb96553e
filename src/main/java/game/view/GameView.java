/*
 * Hosts the game's drawing surface on Android. It builds the Navigator from the device id, sets up
 * a sound pool, turns touch events into press, long-press, release and two-finger zoom-rotate
 * calls on the navigator's tasks, and drives a RenderThread through the surface callbacks.
 * showLayout must run before the surface is created, because surfaceCreated does its setup only
 * when the flag it sets is present. That setup covers screen scale, task init, waiting for the
 * style and starting the render thread. Sounds are tracked in the session's listener list and play
 * only once their load has completed.
 */
package game.view;

import app.process.AppController;
import app.process.AppUtils;
import app.layout.Navigator;
import app.layout.PageScroller;
import app.actions.SoundEntry;
import app.render.ScreenScale;
import localization.Viewport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalreza.Scubis.R;
import com.dalreza.ui.MainActivity;
import com.dalreza.ui.MainFragment;
import com.dalreza.ui.MySpinner;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    public final Navigator game;

    /**
     * Bound to the thread that builds the view. It runs the long-press callback after the system
     * long-press timeout unless a release or a drag removes it first.
     */
    private final Handler handler = new Handler();
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            game.tasks.onLongPress();
        }
    };

    private RenderThread renderThread;

    public EditText textInput;
    public MySpinner spinner;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView statusView;
    public MediaController mediaController;
    public VideoView videoView;

    public final Activity activity;

    public GameView(MainActivity activity) {
        super(activity);
        this.activity = activity;
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().addCallback(this);
        setFocusable(true);

        String deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        AppController.log("DeviceID:".concat(deviceId));
        game = new Navigator(deviceId);

        startDistance = 0;
        startAngle = 0;

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // The music stream's current-to-max ratio becomes the play volume; for example, 6 of 15
        // gives 0.4.
        float volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        game.session.scale = volumeCurrent / volumeMax;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SoundPool sp;
        // SoundPool.Builder is used only on Lollipop and later, and both branches allow 5
        // simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            sp = new SoundPool.Builder().setAudioAttributes(aa)
                    .setMaxStreams(5)
                    .build();
        } else {
            sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        this.soundPool = sp;

        // Clears the "loading" state of the entry whose sample just loaded, which lets playSound
        // use it.
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                for (SoundEntry sound : game.session.listeners) {
                    if (sound.soundId == sampleId) {
                        sound.state = "";
                        break;
                    }
                }
            }
        });

        // Entries stay "loading" until the listener above clears them, and their sample ids come
        // from load.
        game.session.listeners.add(new SoundEntry("1", sp.load(activity, R.raw.sound1, 1), "loading"));
        game.session.listeners.add(new SoundEntry("2", sp.load(activity, R.raw.sound2, 1), "loading"));
    }

    /**
     * Commits the dispatcher with open and resets the spinner. The session mode is reset too when
     * the dispatcher was active beforehand. Returns commit's result, and ACTION_DOWN starts press
     * handling only when that result is false.
     */
    public boolean dispatchTap(boolean open) {
        boolean isBusy = game.dispatcher.isActive();
        boolean result = game.dispatcher.commit(open);
        spinner.reset();
        if (isBusy) {
            game.session.flags.resetMode();
        }
        return result;
    }

    /**
     * Acts only when the ready flag is set, and returns that flag, so callers learn whether a
     * video was stopped. A failing visibility change is only logged, and the dismissable flag is
     * still set.
     */
    public boolean stopVideo() {
        boolean video = game.session.flags.isReady();
        if (video) {
            videoView.stopPlayback();
            game.session.flags.setReady(false);
            try {
                videoView.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
            game.session.flags.setDismissable(true);
        }
        return video;
    }

    /**
     * Needs surfaceChanged to have created the render thread first.
     */
    public void setRunning(boolean run) {
        renderThread.setRunning(run);
    }

    /**
     * Updates the screen scale from the pixel size, then sets the text scale in sp units. The
     * value is 2.9 on default-density (160 dpi) screens and 1.6 otherwise, and the int cast
     * truncates it to 2 or 1 before toDp.
     */
    public void setScreenSize(int x, int y) {
        Viewport size = new Viewport();
        size.width = x;
        size.height = y;
        ScreenScale.updateScale(size);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        ScreenScale.setTextScale(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                ScreenScale.toDp((int) (getResources()
                        .getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_DEFAULT ? 2.9 : 1.6)),
                metrics));
    }

    private boolean surfaceReady;

    /**
     * Sets the flag that lets the next surfaceCreated run its setup, registers this view as the
     * fragment's root view, then inflates the activity layout.
     */
    public void showLayout() {
        surfaceReady = true;
        MainFragment.rootView = this;
        activity.setContentView(R.layout.activity_main);
    }

    private float startDistance;
    private float startAngle;

    private final SoundPool soundPool;

    /**
     * Touches are ignored while the game is disabled. Otherwise the session state is reset and the
     * touch point in dp is stored before dispatch. Returns true in every case, so the view keeps
     * receiving the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game.isEnabled()) {
            game.session.state = 0;
            game.session.tracker.x = ScreenScale.toDp((int) event.getX());
            game.session.tracker.y = ScreenScale.toDp((int) event.getY());

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The second finger arrives here (ACTION_DOWN has one pointer). The starting
                    // distance and angle are recorded so that ACTION_MOVE can report the change.
                    // For example, dx 30 and dy 40 give distance 50.
                    if (event.getPointerCount() == 2) {
                        int dx = (int) (event.getX(0) - event.getX(1));
                        int dy = (int) (event.getY(0) - event.getY(1));
                        startDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        startAngle = (float) Math.toDegrees(Math.atan2(dx, dy));
                    }
                }
                break;
                // A tap consumed by the dispatcher starts no press handling and no long-press
                // timer.
                case MotionEvent.ACTION_DOWN: {
                    if (!dispatchTap(false)) {
                        game.tasks.onPressDown();
                        handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
                // Release cancels the pending long press. It then runs onClickUp on a new thread
                // that locks the navigator, so the UI thread does not wait on it.
                case MotionEvent.ACTION_UP: {
                    handler.removeCallbacks(longPressRunnable);
                    Thread clickUp = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (game) {
                                game.tasks.onClickUp();
                            }
                        }
                    });
                    clickUp.setName("mouse_click_up");
                    clickUp.start();
                }
                break;
                // Reports the change from the pinch start; for example, a distance that starts at
                // 50 and is now 80 gives -30. A one-finger drag cancels the long press once tasks
                // report movement.
                case MotionEvent.ACTION_MOVE: {
                    if (event.getPointerCount() == 2) {
                        int dx = (int) (event.getX(0) - event.getX(1));
                        int dy = (int) (event.getY(0) - event.getY(1));
                        float endDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        float endAngle = (float) Math.toDegrees(Math.atan2(dx, dy));
                        game.tasks.zoomRotate(startDistance - endDistance, startAngle - endAngle);
                    } else if (game.tasks.isMoving())
                        handler.removeCallbacks(longPressRunnable);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The render thread is created once, while expanded: the system's own call after
        // surfaceCreated must not replace the running one. The timer fires a single refresh after
        // 1 second.
        if (game.session.flags.isExpanded() && renderThread == null) {
            renderThread = new RenderThread(holder, game);
            final Timer timer = new Timer("refreshProgress");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    game.view.hideAll();
                    timer.cancel();
                }
            }, 1000);
        }
        // Runs on every surface change, whether or not a thread was created.
        game.startAuto(4);
    }

    /**
     * Does its work only after showLayout. It calls surfaceChanged directly to create the render
     * thread before sizing and task init, and starts the thread only after the style's scenes
     * exist.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceReady) {
            surfaceReady = false;
            this.surfaceChanged(holder, PixelFormat.RGBA_8888, 0, 0);

            setScreenSize(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());

            ScreenScale.commitPendingHeight();
            game.tasks.initTasks();
            long millisecond = AppUtils.nowMillis();
            // Blocks the callback, polling every 100 ms until the style has loaded.
            while (!game.screens.tlSelf.projectState.scheduleStore.hasScenes) {
                AppUtils.sleepAndReport(100, " waitLoadStyle", 3000, millisecond);
            }
            renderThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears expanded, so the next surfaceChanged creates no thread until the flag is set
        // again; a new ScrollState built from the scroller's state is kept in the session.
        game.session.flags.setExpanded(false);
        PageScroller scroller = game.tasks.pageView.scroller;
        game.session.lastAction = new PageScroller.ScrollState(scroller.state);
    }

    public void playSound(String id, int loop) {
        // id "0" means vibrate for the given number of milliseconds
        if (id.equals("0") && loop > 0) {
            long mills = loop;

            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            boolean hasVibrator = v.hasVibrator();
            if (hasVibrator)
                v.vibrate(mills);
        } else {
            // The first loaded entry with that id is played loop times, each call a separate play
            // at the session volume with no repeat. For example, id "1" with loop 3 starts three
            // plays. Entries still loading and unknown ids play nothing.
            outer:
            for (SoundEntry sound : game.session.listeners) {
                if (sound.id.equals(id) && sound.state.isEmpty()) {
                    for (int i = 0; i < loop; i++) {
                        soundPool.play(sound.soundId, game.session.scale, game.session.scale, 1, 0, 1);
                    }
                    break outer;
                }
            }
        }
    }

}
