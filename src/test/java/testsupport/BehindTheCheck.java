package testsupport;

import android.app.Activity;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import app.process.AppController;
import app.process.AppPaths;
import app.ui2.MainScreen;

import com.dalreza.ui.MainActivity;

import game.view.GameView;

import localization.Translations;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.objenesis.ObjenesisStd;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric behind the expiry check: MainActivity is built
 * without its onCreate, which would end at MainScreen.checkExpiry; its superclass onCreate runs instead, and
 * a MainScreen allocated without its constructor runs the constructor's steps after checkExpiry, in order.
 * Keep the steps below in step with MainScreen's constructor and MainActivity.onCreate.
 */
public final class BehindTheCheck {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final MainScreen main;

    private BehindTheCheck(ActivityController<MainActivity> controller, MainScreen main) {
        this.controller = controller;
        this.activity = controller.get();
        this.main = main;
    }

    /** The app of the last start: its timers and threads would run on into later tests. */
    private static BehindTheCheck last;

    /**
     * Builds the activity and runs MainScreen's constructor steps after the check; the activity is then started.
     * The app of the previous start is released first (Navigator.release), as when its activity is destroyed.
     */
    public static BehindTheCheck start() {
        if (last != null && last.main.screen.game.isEnabled()) {
            last.main.screen.game.release();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Each test has new app folders: FileProvider's path cache (static, per authority) is emptied.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        MainActivity activity = controller.get();
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            // MainActivity.onCreate: super.onCreate, the input method manager, then the MainScreen.
            MethodHandles.privateLookupIn(MainActivity.class, MethodHandles.lookup())
                    .findSpecial(AppCompatActivity.class, "onCreate", MethodType.methodType(void.class, Bundle.class), MainActivity.class)
                    .invoke(activity, (Bundle) null);
            set(MainActivity.class, activity, "inputMethodManager", activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
            MainScreen main = new ObjenesisStd().newInstance(MainScreen.class);
            // MainScreen's field initializer: its location listener (an anonymous class).
            set(MainScreen.class, main, "locationListener", newInner(main, LocationListener.class));
            set(MainActivity.class, activity, "controller", main);

            // MainScreen's constructor after checkExpiry(activity).
            AppController.setLogDebug(true);
            AppPaths.baseDir = AppPaths.rootDir = activity.getCacheDir().getAbsolutePath();
            AppController.start(AppController.MODE_ANDROID, (Integer) call(main, "readVersionCode", new Class<?>[] {MainActivity.class}, activity), null);
            Translations.loadStrings();
            AppPaths.mapsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            AppPaths.mapsDir += File.separator + "maps" + File.separator;
            main.requestStoragePermissions(activity);
            main.requestPhonePermissions(activity);
            main.screen = new GameView(activity);
            call(main, "registerCallbacks", new Class<?>[0]);
            main.screen.game.start();
            main.screen.showLayout();
            call(main, "bindViews", new Class<?>[0]);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        controller.start().postCreate(null).resume().visible();
        last = new BehindTheCheck(controller, (MainScreen) get(MainActivity.class, activity, "controller"));
        return last;
    }

    /** A new instance of MainScreen's anonymous class that implements the given interface. */
    private static Object newInner(MainScreen main, Class<?> type) throws Exception {
        for (int i = 1; ; i++) {
            Class<?> inner = Class.forName(MainScreen.class.getName() + "$" + i);
            if (type.isAssignableFrom(inner)) {
                java.lang.reflect.Constructor<?> constructor = inner.getDeclaredConstructor(MainScreen.class);
                constructor.setAccessible(true);
                return constructor.newInstance(main);
            }
        }
    }

    /** Calls a private method of MainScreen. */
    private static Object call(MainScreen main, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = MainScreen.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        try {
            return method.invoke(main, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static void set(Class<?> owner, Object target, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Class<?> owner, Object target, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
