package com.dalreza.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.process.AppController;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start command (README "Start"): creates MainActivity under Robolectric with its real onCreate, as Android
 * would, and prints what the app shows: its toasts, its log file and the visible texts of its window. The app
 * may end the process itself (MainScreen.checkExpiry), so the report is printed when the process ends.
 * Not a test of the suite (its name matches no Surefire pattern); main runs it through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static volatile MainActivity shown;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Runtime.getRuntime().addShutdownHook(new Thread(StartApp::report));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        shown = controller.get();
        controller.setup();
    }

    private static void report() {
        System.out.println("== toasts");
        ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
        for (Toast toast : app.getShownToasts()) {
            System.out.println((String) ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        String log = AppController.getLogFilePath();
        System.out.println("== app log " + (log.isEmpty() ? "(none)" : log));
        try {
            if (!log.isEmpty() && Files.exists(Paths.get(log))) {
                System.out.print(new String(Files.readAllBytes(Paths.get(log)), "UTF-8"));
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        System.out.println("== visible texts");
        if (shown != null && shown.getWindow() != null) {
            printTexts(shown.getWindow().getDecorView(), "");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
