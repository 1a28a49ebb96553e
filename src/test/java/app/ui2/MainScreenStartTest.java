/*
 * Robolectric tests of what a start of MainActivity does, and of the side menu and version label
 * it sets up. A plain start is expected to end in the expiry check, with ExitTrap turning the
 * process exit into a recorded status. The other tests use BehindTheCheck.start to get an app past
 * that check. They check paths, the log, the permission request, sounds, views and saved settings,
 * then drive menu items by id and the version label by taps. Settings saved by one start are read
 * by the next, and the translation language is static, so the constructor test resets it at the
 * end.
 */
package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import app.actions.SoundEntry;
import app.layout.UserSettings;
import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;

import com.dalreza.Scubis.R;
import com.dalreza.ui.MainActivity;
import com.dalreza.ui.MainFragment;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import localization.Translations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.BehindTheCheck;
import testsupport.ExitTrap;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void theExpiryCheckEndsEveryStartWithItsToast() {
        MainActivity activity;
        ExitTrap.Exit exit;
        // The trap is open only around setup, so the exit from the check comes back as an Exit
        // value instead of stopping the run.
        try (ExitTrap trap = new ExitTrap()) {
            org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            // Taken before setup, so the activity can still be checked after setup exits partway.
            activity = controller.get();
            exit = ExitTrap.exitOf(controller::setup);
        }
        assertNotNull("the start must exit", exit);
        assertEquals(0, exit.status);
        assertEquals("Scubis. Конец жизни приложения", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No nav_view means the main screen was never built, so nothing ran past the check.
        assertNull("nothing is shown behind the check", activity.findViewById(R.id.nav_view));
    }

    @Test
    public void theConstructorStepsRunBehindTheCheck() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        // AppController: log file, version, mode, folders derived from baseDir.
        assertEquals(app.activity.getCacheDir().getAbsolutePath(), AppPaths.baseDir);
        assertTrue(new File(AppPaths.blobDir).isDirectory());
        assertEquals(AppPaths.baseDir + File.separator + "apk", AppPaths.apkDir);
        String log = new String(java.nio.file.Files.readAllBytes(new File(AppController.getLogFilePath()).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Старт: Android, версия 1") && log.contains("DeviceID:a1b2c3d4e5f60718"));
        assertEquals("Android", AppController.getModeLabel());
        // Storage and phone permissions in one request: Android drops a second one while the first is pending.
        List<String> asked = Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                && asked.contains(Manifest.permission.READ_PHONE_STATE) && asked.contains(Manifest.permission.READ_CALL_LOG));
        // GameView: both samples loading, shown by MainFragment in the nav host.
        List<String> sounds = new ArrayList<>();
        for (SoundEntry sound : app.main.screen.game.session.listeners) {
            sounds.add(sound.id + ":" + sound.state);
        }
        assertEquals(Arrays.asList("1:loading", "2:loading"), sounds);
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // The session scale is the music stream volume as a fraction of its maximum; for example,
        // 5 of 15 gives 0.333.
        assertEquals((float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                app.main.screen.game.session.scale, 0.001f);
        assertSame(app.main.screen, MainFragment.rootView);
        assertTrue(app.main.screen.isAttachedToWindow());
        // bindViews: views, side menu, version and screen size labels.
        assertNotNull(app.main.screen.textInput);
        assertNotNull(app.main.screen.videoView);
        assertEquals("v.1", ((TextView) app.activity.findViewById(R.id.appVersion)).getText().toString());
        assertTrue(((TextView) app.activity.findViewById(R.id.appScreenSize)).getText().toString().matches("\\d+x\\d+"));
        assertArrayEquals(new String[] {"Выйти из учетной записи", "Выйти и очистить кэш", "Отправить логи"}, menuTitles(app));

        // The params and the account are saved, and the next start reads them: the profile's language
        // (1 English) applies to the translated texts.
        UUID deviceId = UUID.fromString("00000000-0000-0000-0000-0000000000d1");
        app.main.screen.game.settings.deviceId = deviceId;
        app.main.screen.game.getUserInfo().level = 1;
        // Both saves run before the second start, which reads back the device id and the level
        // that selects English.
        app.main.screen.game.saveParams();
        app.main.screen.game.saveSettings();
        try {
            BehindTheCheck again = BehindTheCheck.start();
            assertEquals(deviceId, again.main.screen.game.settings.deviceId);
            assertArrayEquals(new String[] {"Sign out", "Sign out and clear cache", "Send logs"}, menuTitles(again));
        } finally {
            // Translations keeps the language statically, so it is set back to 0 here or later
            // tests would see English texts.
            Translations.setLanguage(0);
        }
    }

    @Test
    public void sideMenuSendsTheLogSignsOutAndClearsTheCache() {
        BehindTheCheck app = BehindTheCheck.start();
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        // The log goes out under the user's company code (nickname), known once signed in.
        app.main.screen.game.getUserInfo().nickname = "";
        int shown = ShadowToast.shownToastCount();
        // Items are called by id: 2 sends the log, 0 signs out, and 1 signs out and also empties
        // the cache.
        nav.getMenu().performIdentifierAction(2, 0);
        assertEquals(shown, ShadowToast.shownToastCount());
        app.main.screen.game.getUserInfo().nickname = "ACME";
        nav.getMenu().performIdentifierAction(2, 0);
        assertEquals("Отправлено", ShadowToast.getTextOfLatestToast());

        // A set device id lets the test see that signing out clears it.
        app.main.screen.game.settings.deviceId = UUID.randomUUID();
        // A file in baseDir shows whether the cache folder was emptied.
        File marker = new File(AppPaths.baseDir, "cached.bin");
        AppUtils.writeFile(marker.getPath(), new byte[] {1}, false);
        try (ExitTrap trap = new ExitTrap()) {
            assertEquals(0, ExitTrap.exitOf(() -> nav.getMenu().performIdentifierAction(0, 0)).status);
            assertEquals("Завершение...", ShadowToast.getTextOfLatestToast());
            assertNull(app.main.screen.game.settings.deviceId);
            // A fresh UserSettings is given a random id before load, so a null afterwards proves
            // the saved file holds the cleared id.
            UserSettings saved = new UserSettings("");
            saved.deviceId = UUID.randomUUID();
            saved.load();
            assertNull("params.dat keeps the cleared device id", saved.deviceId);
            // Plain sign-out keeps cached files.
            assertTrue(marker.exists());

            assertEquals(0, ExitTrap.exitOf(() -> nav.getMenu().performIdentifierAction(1, 0)).status);
            assertFalse("item 1 empties the cache folder", marker.exists());
            // Only the folder's contents go; baseDir itself remains.
            assertTrue(new File(AppPaths.baseDir).isDirectory());
        }
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void sevenTapsOnTheVersionTurnTesterModeOn() {
        BehindTheCheck app = BehindTheCheck.start();
        TextView version = app.activity.findViewById(R.id.appVersion);
        List<String> toasts = new ArrayList<>();
        // Eight taps, so the eighth can check that nothing more is shown once tester mode is on.
        for (int tap = 1; tap <= 8; tap++) {
            int before = ShadowToast.shownToastCount();
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // null marks a tap that showed no toast.
            toasts.add(ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null);
        }
        // The first two taps are silent, taps three to six count down from 4 to 1 step left, and
        // the seventh turns tester mode on.
        assertEquals(Arrays.asList(null, null,
                "Вы почти у цели. Осталось 4 шага.", "Вы почти у цели. Осталось 3 шага.", "Вы почти у цели. Осталось 2 шага.",
                "Вы почти у цели. Остался 1 шаг.", "Вы стали тестировщиком!", null), toasts);
        // Turning tester mode on also sets darkMode and adds a suffix to the version label.
        assertTrue(app.main.screen.game.settings.darkMode);
        assertEquals("v.1 (тестировщик)", version.getText().toString());
    }

    /**
     * Titles are read in menu order from the live nav view, so they follow the language active at
     * that start.
     */
    private static String[] menuTitles(BehindTheCheck app) {
        Menu menu = ((NavigationView) app.activity.findViewById(R.id.nav_view)).getMenu();
        String[] titles = new String[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            titles[i] = menu.getItem(i).getTitle().toString();
        }
        return titles;
    }
}
