/*
 * Hosts the app's main screen: onCreate gets the input method service and builds a MainScreen
 * around this activity, and the later callbacks forward to it. Pausing stops location updates and
 * resuming refreshes location, while pause, stop and destroy also hide the soft keyboard from the
 * screen's text input. OK results from launched activities go to the controller. A back press goes
 * to the screen first and otherwise runs a game check on a background thread.
 */
package com.dalreza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;

import com.dalreza.Scubis.R;

import app.process.AppController;
import app.process.AppUtils;
import app.ui2.MainScreen;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

    private InputMethodManager inputMethodManager;

    private MainScreen controller;

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(controller.screen.textInput.getWindowToken(), 0);
    }

    public void showKeyboard() {
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as the pause, stop
        // and destroy callbacks do.
        inputMethodManager.showSoftInput(controller.screen.textInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped, so the controller only sees RESULT_OK with its
        // request code and data.
        if (resultCode == Activity.RESULT_OK) {
            controller.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The press ends here when dispatchTap(false) returns true or a video is stopped; only
        // otherwise does the game check run.
        if (!controller.screen.dispatchTap(false)) {
            if (controller.screen.stopVideo()) {
                return;
            }
            // The check runs on its own named thread, off the UI thread, and its exceptions are
            // logged instead of thrown.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        controller.screen.game.checkAndRun("Обработка нажатия назад");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            });
            t.setName("onBackPressed");
            t.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set here, so the keyboard methods throw NullPointerException if called
        // before onCreate.
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        controller = new MainScreen(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The game is released before the superclass teardown; hideKeyboard afterwards still uses
        // the controller field, which stays set.
        controller.screen.game.release();
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppController.log("");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with refreshLocation in onResume.
        controller.stopLocationUpdates();
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.refreshLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }
}
