/*
 * Connects the game engine in GameView to Android: it starts the app, binds the activity's views,
 * and answers the navigator's callbacks with toasts, dialogs, pickers, print and share sheets, and
 * a native text field or spinner placed over the diagram field being edited. An input request goes
 * from the navigator's showAction through dispatchAction to a picker method. That method stores a
 * one-shot callback and launches an activity with a request code. When onActivityResult is called
 * with the same code, it runs the stored callback, which hands the result back to the game through
 * sendCommand or openRecord. The photoUri field carries the target file of a camera capture from
 * launch to result. Location tracking registers a single listener with the LocationManager and
 * passes fixes to the game's settings storage.
 */
package app.ui2;

import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;

import app.layout.Navigator;

import app.data.FrameList;
import app.data.Project;
import app.data.Scene;

import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.render.ScreenScale;

import app.config.ValueTable;

import app.desk.DeskSession;

import app.store3.ColorSource;

import app.draw.ConfigFlags;
import app.draw.StyledCanvas;

import app.settings.SettingsStore;

import app.grouping.ProcessScreen;

import game.view.GameView;

import localization.TranslationSession;
import localization.Translations;

import app.alvodor.BlobFileItem;

import app.store.NoteList;

import androidx.print.PrintHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.navigation.NavigationView;
import com.dalreza.Scubis.R;
import com.dalreza.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

public class MainScreen {
    /**
     * Created in the constructor, and every other method reaches the activity, its views and the
     * game through it, so none of them can run before construction finishes.
     */
    public GameView screen;
    /**
     * Set just before a camera capture starts (barcode scan or photo) and read back in
     * onActivityResult for request codes 0 and 1; a later capture overwrites it.
     */
    private Uri photoUri;
    /**
     * Stays null unless requestStoragePermissions found a storage permission missing;
     * requestPhonePermissions then appends it to its own request.
     */
    private String storagePermission;
    /**
     * Each callback kind has one pending slot: a picker method fills it right before launching its
     * activity and onActivityResult calls it, so a second request of the same kind before the
     * result arrives replaces the first handler.
     */
    private ImagePickCallback imagePickCallback;
    private ScanDoneCallback scanDoneCallback;
    private PickUriCallback pickUriCallback;
    /**
     * Created lazily on the UI thread by requestLocation once fine location is granted; while it
     * is null, stopLocationUpdates does nothing.
     */
    private LocationManager locationManager;
    /**
     * Kept as one final instance so that removeUpdates in stopLocationUpdates unregisters exactly
     * the listener that requestLocation registered.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Each fix goes through onLocationUpdate, which drops null fixes and fixes from
            // providers other than GPS and network.
            onLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Passing the provider name makes requestLocation read that provider's last known fix
            // instead of registering the listener again.
            requestLocation(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Startup order matters here. The expiry check runs first, so nothing else starts after the
     * cut-off. The paths are set before AppController.start. The storage permission is checked
     * before the phone request so that it can join that request. Callbacks are registered before
     * game.start, and views are bound only after showLayout.
     */
    public MainScreen(MainActivity activity) {
        checkExpiry(activity);
        AppController.setLogDebug(true);
        // Both the base and root directories point to the activity's private cache directory.
        AppPaths.baseDir = AppPaths.rootDir = activity.getCacheDir().getAbsolutePath();
        // The number parsed from the package versionName is passed to the controller;
        // readVersionCode supplies 1 when the package lookup fails.
        AppController.start(AppController.MODE_ANDROID, readVersionCode(activity), null);
        // The translation table is filled once; the language comes with the user's profile.
        Translations.loadStrings();
        // Maps are kept in a maps subfolder of the public Downloads directory, and the path keeps
        // a trailing separator so file names can be appended directly.
        AppPaths.mapsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        AppPaths.mapsDir += File.separator + "maps" + File.separator;

        // Only records which storage permission is missing; the request itself is made by the next
        // call.
        requestStoragePermissions(activity);
        requestPhonePermissions(activity);
        screen = new GameView(activity);
        registerCallbacks();
        screen.game.start();
        screen.showLayout();
        // bindViews reads the game's settings and user info, so it runs after the game has started
        // and the layout is shown.
        bindViews();
    }

    /**
     * Parses the installed package's versionName as an integer, so a versionName of "42" gives 42;
     * when the package lookup throws NameNotFoundException, the exception is logged and 1 is
     * returned.
     */
    private int readVersionCode(MainActivity activity) {
        int config;
        try {
            config = Integer.parseInt(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)
                    .versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logException(e);
            config = 1;
        }
        return config;
    }

    /**
     * Routes each request from the game's navigator to a method of this class. Several of these
     * requests may arrive off the UI thread, so the targets that touch views post their work to
     * the UI thread themselves.
     */
    private void registerCallbacks() {
        //Регистрация событий
        screen.game.setView(new Navigator.NavigatorView() {
            @Override
            public void showItems(ArrayList<StyledCanvas> canvases) {
                printPages(canvases);
            }

            @Override
            public void showStatus(String message, int type) {
                if (type == 2) { //Error
                    showErrorText(message);
                } else if (type == 1) { //Processing
                    showProgressText(message);
                } else { //Info
                    showToast(message);
                }
            }

            @Override
            public NoteList getPanel(DeskSession view) {
                // Contacts are read synchronously; without permission the call starts the
                // permission request and returns an empty list.
                return loadContacts(view);
            }

            @Override
            public ValueTable getParams() {
                // Hides the spinner and returns the option the user selected in it.
                return startRecognition();
            }

            @Override
            public void hideAll() {
                // Toggles the progress bar only when the busy state has changed since the last
                // call.
                updateProgressState();
            }

            @Override
            public void repaint() {
                // Does anything only while tracking is enabled in the settings storage.
                refreshLocation();
            }

            @Override
            public void setBusy(boolean busy) {
                screen.setRunning(busy);
            }

            @Override
            public void showError(String message, int type) {
                screen.playSound(message, type);
            }

            // A thread whose name starts with "main" is taken to be the UI thread and dispatches
            // directly; any other thread posts the dispatch to the UI thread, because the pickers,
            // dialogs and input fields it opens need that thread.
            @Override
            public void showAction(DiagramLayout.DiagramElement bounds, FormRenderer renderer, String newItem) {
                //Выполнение действий с различным типом интерфейса ввода Выбор даты/времени, бар код и т. д.
                if (Thread.currentThread().getName().startsWith("main")) {
                    dispatchAction(bounds, renderer, newItem);
                } else {
                    screen.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dispatchAction(bounds, renderer, newItem);
                        }
                    });
                }
            }

            @Override
            public void showChoices(String title, ArrayList<String> options) {
                showChoiceDialog(title, options);
            }

            @Override
            public void showProgress(String title, int step) {
                // step is passed on as clearParams: 0 adds a No button, and any other value leaves
                // only Yes.
                showConfirmDialog(title, step);
            }

            @Override
            public void showPrompt(String app, String openFileName) {
                openExternalApp(app, openFileName);
            }

            @Override
            public void showDialog(String toastMessage, boolean isExit, boolean clearParams) {
                exitApp(toastMessage, isExit, clearParams);
            }

            @Override
            public void showMessage(String newItem) {
                // The wait runs on its own thread because it loops on AppUtils.sleepAndReport
                // until uiState allows installing, which would otherwise block the caller.
                Thread myThready = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Ждём, когда можно будет установить apk
                        long tim = AppUtils.nowMillis();
                        while (!screen.game.session.uiState.canInstall()) {
                            AppUtils.sleepAndReport(10, "InstallUpdateApp", 10, tim);
                        }
                        // A rejected or failed package returns here, so the params are not saved
                        // and the update stays marked as pending.
                        if (!installApk(newItem)) {
                            return;
                        }
                        // Params are saved and the pending flag is cleared as soon as the
                        // installer activity has started, not when installation finishes.
                        screen.game.saveParams();
                        screen.game.session.uiState.setUpdatePending(false);
                    }
                });
                myThready.setName("InstallNewAPK");
                myThready.start();
            }

            @Override
            public String getTitle() {
                return readInputText();
            }

            @Override
            public void updateItem(String screenText, StyledCanvas toShareCanvas) {
                // A null canvas means plain text: the text goes to the clipboard and a translated
                // notice is shown. Otherwise the canvas is turned into a shareable uri and sent
                // together with the text.
                if (toShareCanvas == null) {
                    ClipboardManager cb = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", screenText);
                    cb.setPrimaryClip(clip);
                    screen.game.tasks.showMessage(Translations.translate("Текст скопирован в буфер обмена"));
                } else {
                    Uri uri = ConfigFlags.shareUri(toShareCanvas, screen.activity);
                    shareText(screenText, uri);
                }
            }
        });
    }

    /**
     * Each canvas becomes its own print job, named with a 1-based page suffix, so three canvases
     * give jobs ending in page1, page2 and page3.
     */
    private void printPages(ArrayList<StyledCanvas> canvases) {
        //Печать страниц по одной
        PrintHelper printer = new PrintHelper(screen.activity);
        printer.setScaleMode(1);
        int page = 0;
        for (StyledCanvas canvas : canvases) {
            page++;
            printer.printBitmap("scubis_test_print_page".concat(String.valueOf(page)), canvas.getBuffer());
        }
    }

    /**
     * Returns true once the installer activity is started, and false when the signature check
     * fails or any step throws; the outcome of the installation itself is never reported.
     */
    private boolean installApk(String path) {
        try {
            File file = new File(path);
            if (!hasOwnSignature(file)) {
                AppController.log(Translations.translate("Подпись пакета не совпадает с подписью приложения: ") + path);
                return false;
            }
            // The file is made readable for all users before it is handed to another app.
            file.setReadable(true, false);
            // FileProvider wraps the file in a content uri under the app's provider authority; the
            // read-grant flag below lets the installer open it.
            Uri uri = FileProvider.getUriForFile(screen.activity, "com.dalreza.Scubis.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            screen.activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            AppUtils.logException(e);
            return false;
        }
    }

    /**
     * Compares the set of signing certificates in the archive with the set of the running app, so
     * order and duplicates do not matter. It returns false for an archive without signatures, for
     * missing package info, and for any exception.
     */
    private boolean hasOwnSignature(File file) {
        PackageManager pm = screen.activity.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(screen.activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own == null || own.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            AppUtils.logException(e);
            return false;
        }
    }

    /**
     * The picked content is copied into the external cache under the last segment of its uri, and
     * the path of that copy is sent to the game with load type 0.
     */
    private void pickFile(final FormRenderer renderer, final DiagramLayout.DiagramElement bounds, final String currentText) {
        setPickUriCallback(new PickUriCallback() {
            @Override
            public void onFilePicked(Uri uri) {
                // The "scubis" marker makes resolveFilePath build a cache path from the uri's last
                // segment instead of querying a column.
                String filePath = resolveFilePath(uri, "scubis");
                copyUriToFile(uri, filePath);
                screen.game.sendCommand(renderer, bounds, filePath, currentText, 0);
            }
        });
        Intent i = new Intent();
        i.setType("*/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 4 sends the result to pickUriCallback in onActivityResult.
        screen.activity.startActivityForResult(i, 4);
    }

    /**
     * Streams the uri content into filePath in 8 KB chunks until read returns -1 at the end of the
     * stream. Try-with-resources closes both streams, and any failure is only logged, which can
     * leave a partial or missing file.
     */
    private void copyUriToFile(Uri uri, String filePath) {
        try (InputStream in = screen.activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(filePath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Choosing a video goes through the gallery with request code 3 and reuses the image callback.
     * Playing looks up the video path for currentText and does nothing when that path is empty.
     * Other offsetX values do nothing.
     */
    private void pickVideo(final FormRenderer renderer, final DiagramLayout.DiagramElement bounds, final String currentText) {
        int etype = bounds.bounds.offsetX; //1-Прочитать из телефона (запись), 0-воспроизвести имеющуюся
        if (etype == 1) { //Выбрать видео
            setImagePickCallback(new ImagePickCallback() {
                @Override
                public void onImagePicked(Uri uri, boolean useData, int rotationDegree) {
                    // Gallery results carry a content uri, so the file path is read from the
                    // MediaStore DATA column.
                    String filePath = resolveFilePath(uri, (useData) ? MediaStore.Images.Media.DATA : "scubis");
                    downscaleImage(filePath, rotationDegree, bounds.model.imageLimits);
                    screen.game.sendCommand(renderer, bounds, filePath, currentText, 0);
                }
            });
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("video/*");
            screen.activity.startActivityForResult(i, 3);
        } else if (etype == 0) { //Воспроизвести видео
            //Получить имя поля и видео связанное с ним
            String fileName = screen.game.session.getOwner().media.videoPath(currentText);
            if (!fileName.isEmpty()) {
                screen.videoView.setVideoPath(fileName);
                // The view is made visible only when uiState does not hide video, but playback
                // starts and the playing flag is set in both cases.
                if (!screen.game.session.uiState.isVideoHidden()) {
                    screen.videoView.setVisibility(View.VISIBLE);
                }
                screen.videoView.start();
                screen.game.session.uiState.setVideoPlaying(true);
            }
        }
    }

    /**
     * Launches the camera into a file in the external cache with request code 0. When the photo
     * comes back, the callback runs barcode detection on it and sends the found value to the game
     * as the record value of the element's model name.
     */
    private void scanBarcode(final FormRenderer renderer, final DiagramLayout.DiagramElement bounds) {
        //Сканировать баркод
        setScanDoneCallback(new ScanDoneCallback() {
            @Override
            public void onScanDone() {
                //Преобразуем содержимое фото (запись)
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media scanner broadcast registers the new photo with the media store before
                // the photo is decoded.
                intent.setData(photoUri);
                screen.activity.sendBroadcast(intent);
                // Stays empty when nothing is found or detection fails, and openRecord is still
                // called with that empty value.
                String newValue = "";
                BarcodeDetector barcodeDetector = null;
                try {
                    // A detector is built for each scan and released in finally, so its resources
                    // do not outlive one photo.
                    barcodeDetector =
                            new BarcodeDetector.Builder(screen.activity.getApplicationContext())
                                    .setBarcodeFormats(273)
                                    .build();
                    Frame frame = ConfigFlags.loadFrame(photoUri, screen.activity);
                    // A detector that is not operational, or a photo that cannot be loaded into a
                    // frame, ends with an error toast instead of detection.
                    if (barcodeDetector.isOperational() && frame != null) {
                        SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);
                        if (barcodes.size() > 0) {
                            //Читаем все баркоды
                            for (int i = 0; i < barcodes.size(); i++) {
                                // Every decoded value is shown as its own toast.
                                showToast(barcodes.valueAt(i).displayValue);
                            }
                        }
                        // Each barcode overwrites newValue, so when there are several codes the
                        // last one in the array wins. Each handled format takes its matching
                        // structured field, and any other format takes rawValue.
                        for (int i = 0; i < barcodes.size(); i++) {
                            Barcode code = barcodes.valueAt(i);
                            int codeType = barcodes.valueAt(i).valueFormat;
                            switch (codeType) {
                                case 1:
                                    newValue = code.contactInfo.title;
                                    break;
                                case 2:
                                    newValue = code.email.address;
                                    break;
                                case 4:
                                    newValue = code.phone.number;
                                    break;
                                case 6:
                                    newValue = code.sms.message;
                                    break;
                                case 8:
                                    // URL values carry a "url: " prefix.
                                    newValue = "url: " + code.url.url;
                                    break;
                                case 9:
                                    newValue = code.wifi.ssid;
                                    break;
                                case 10:
                                    // A geo point becomes latitude and longitude joined by a
                                    // colon, for example 55.75:37.61.
                                    newValue = code.geoPoint.lat + ":" + code.geoPoint.lng;
                                    break;
                                case 11:
                                    newValue = code.calendarEvent.description;
                                    break;
                                case 12:
                                    newValue = code.driverLicense.licenseNumber;
                                    break;
                                default:
                                    newValue = code.rawValue;
                            }
                        }
                        if (barcodes.size() == 0) {
                            showToast(Translations.translate("Ошибка сканирования: Ничего не найдено"));
                        }
                    } else {
                        showToast(Translations.translate("Ошибка сканирования: Не удалось настроить детектор"));
                    }
                } catch (Exception ex) {
                    showToast(Translations.translate("Ошибка сканирования: Ошибка загрузки изображения"));
                } finally {
                    if (barcodeDetector != null) {
                        barcodeDetector.release();
                    }
                }
                screen.game.openRecord(renderer, bounds.model.name, newValue, "");
            }
        });
        // The current millisecond count keeps successive scan file names distinct.
        String fileName = "sc_scan_" + Long.toString(AppUtils.nowMillis()) + ".jpg";
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File sdImageMainDirectory = new File(screen.activity.getExternalCacheDir(), fileName);
        // photoUri must be set before launching, because onActivityResult reads it for request
        // code 0.
        this.photoUri = FileProvider.getUriForFile(screen.activity, "com.dalreza.Scubis.provider", sdImageMainDirectory);
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        screen.activity.startActivityForResult(i, 0);
    }

    /**
     * showImageMenu is consulted first and returns a load type; -1 means no picker opens.
     * Otherwise the load type is passed on to sendCommand after the pick.
     */
    private void pickImage(final FormRenderer renderer, final DiagramLayout.DiagramElement bounds, final String currentText) {
        //Надо узнать - сделать или выбрать из телефона
        final int loadType = screen.game.tasks.showImageMenu(renderer, bounds, currentText);
        if (loadType != -1) {
            setImagePickCallback(new ImagePickCallback() {
                @Override
                public void onImagePicked(Uri uri, boolean useData, int rotationDegree) {
                    String filePath = resolveFilePath(uri, (useData) ? MediaStore.Images.Media.DATA : "scubis");
                    downscaleImage(filePath, rotationDegree, bounds.model.imageLimits);
                    screen.game.sendCommand(renderer, bounds, filePath, currentText, loadType);
                }
            });
            // Any other offsetX value leaves the callback set but launches nothing.
            int loadFrom = bounds.bounds.offsetX; //1 - с телефона, 2 - Сделать
            if (loadFrom == 1) {
                //выбираем из телефона
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                // Request code 2 reaches the generic branch of onActivityResult, which reads the
                // uri from the result data.
                screen.activity.startActivityForResult(i, 2);
            } else if (loadFrom == 2) {
                String fileName = "sc_photo_" + Long.toString(AppUtils.nowMillis()) + ".jpg";
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File sdImageMainDirectory = new File(screen.activity.getExternalCacheDir(), fileName);
                // The camera writes to a known cache file, and request code 1 reads it back
                // through photoUri and resolveFilePath.
                this.photoUri = FileProvider.getUriForFile(screen.activity, "com.dalreza.Scubis.provider", sdImageMainDirectory);
                i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                screen.activity.startActivityForResult(i, 1);
            }
        }
    }

    /**
     * The picker starts from the current time, or from currentText when that text parses with the
     * element's format. hasDate chooses between a date picker and a 24-hour time picker, and the
     * chosen value is formatted and sent with openRecord.
     */
    private void pickDateTime(final FormRenderer renderer, final DiagramLayout.DiagramElement bounds, final String currentText) {
        //Если уже вводили данные, то показать их
        Calendar calendar = Calendar.getInstance();
        Date newDate = AppUtils.parseDate(currentText, bounds.model.format, true, "ShowEditDateTime");
        if (newDate != null) {
            calendar.setTime(newDate);
        }
        int day = calendar.get(Calendar.DATE);
        // Calendar months are zero-based, and so are DatePickerDialog's, so the value is passed
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        if (AppUtils.hasDate(currentText, bounds.model.format)) {
            DatePickerDialog dialog = new DatePickerDialog(screen.activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int pickerYear, int pickerMonth, int pickerDay) {
                    // pickerMonth arrives zero-based, for example 0 for January, and is passed to
                    // formatDate as is.
                    String selectedDate = AppUtils.formatDate(pickerDay, pickerMonth, pickerYear);
                    screen.game.openRecord(renderer, bounds.model.name, selectedDate, "");
                }
            }, year, month, day);
            dialog.show();
        } else {
            TimePickerDialog dialog = new TimePickerDialog(screen.activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int selectHour, int selectMin) {
                    String selectedDate = AppUtils.formatTime(selectHour, selectMin);
                    screen.game.openRecord(renderer, bounds.model.name, selectedDate, "");
                }
            }, hour, min, true);
            dialog.setTitle(Translations.translate("Установите время"));
            dialog.show();
        }
    }

    /**
     * Only data sources of kind 0 open the list here; for other kinds nothing happens, and
     * dispatchAction still runs placeInputField afterwards.
     */
    private void pickFromList(final FormRenderer renderer, final DiagramLayout.DiagramElement bounds, final String currentText) {
        if (bounds.model.dataSource.kind == 0) {
            // The dispatcher is started with mode 1 here, whereas applyRecognizedText uses mode 0.
            screen.game.dispatcher.start(currentText, renderer, bounds, 1);
            screen.spinner.populate(renderer, bounds, screen.activity, screen.game.findScreen(renderer.ownerId));
        }
    }

    /**
     * Wraps the view intent in a browser chooser started as a new task. A bad uri or a missing
     * handler is logged together with the url, and nothing else happens.
     */
    public void openBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent chooser = Intent.createChooser(intent, Translations.translate("Выберите браузер"));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            screen.activity.startActivity(chooser);
        } catch (Exception e) {
            AppController.log(Translations.translate("Ошибка перехода по ссылке: ") + url);
        }
    }

    /**
     * Builds one note per contact with its id as title, display name as text and phone number as
     * type. Only contacts whose number has more than 7 characters are kept, so "+15551234567"
     * stays and "5551234" is dropped. Without permission the list is empty.
     */
    public NoteList loadContacts(DeskSession view) {
        //Загружаем контакты с телефона
        NoteList app = new NoteList();
        if (hasContactsPermission()) {
            Cursor cursor = screen.activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    NoteList.Note note = new NoteList.Note();
                    note.title = getStringColumn(cursor, ContactsContract.Contacts._ID);
                    note.text = getStringColumn(cursor, ContactsContract.Contacts.DISPLAY_NAME);
                    int hasPhone = getIntColumn(cursor, ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    // -1 means the column is missing; a value of 0 still runs the phone query.
                    if (hasPhone != -1) {
                        Cursor cursor2 = screen.activity.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{note.title},
                                null);

                        if (cursor2 != null) {
                            while (cursor2.moveToNext()) {
                                // When a contact has several numbers, the last one read is kept.
                                note.type = getStringColumn(cursor2, ContactsContract.CommonDataKinds.Phone.NUMBER);
                            }
                            // The inner cursor is closed for each contact, and the outer cursor is
                            // closed once after the loop.
                            cursor2.close();
                        }
                        if (note.type.length() > 7) {
                            app.notes.add(note);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return app;
    }

    /**
     * Below API 23 permissions come from the manifest, so this returns true. Otherwise a missing
     * permission triggers a request for both read and write contacts under code 11 and returns
     * false; the user's answer arrives later through the activity.
     */
    private boolean hasContactsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        int result = screen.activity.checkSelfPermission(Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) return true;
        screen.activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 11);
        return false;
    }

    /**
     * Works in one of two ways. With the "scubis" marker the path is the external cache directory
     * plus the uri's last segment, so a uri ending in /sc_photo_42.jpg becomes
     * <cache>/sc_photo_42.jpg. Otherwise the uri is queried for the given column and the first
     * row's value is returned. Any miss gives an empty string.
     */
    private String resolveFilePath(Uri uri, String column) {
        String appPath = "";
        Cursor cursor = null;
        if (column != null && column.equals("scubis")) {
            //Файл лежит во внешнем кеше приложения под тем же именем
            String githubPath = uri.getPath();
            if (githubPath != null) {
                String[] validPath = githubPath.split("/");
                File sdImageMainDirectory = screen.activity.getExternalCacheDir();
                if (sdImageMainDirectory != null) {
                    appPath = sdImageMainDirectory.getPath() + "/" + validPath[validPath.length - 1];
                }
            }
        } else {
            try {
                String[] projection = (column != null) ? new String[]{column} : null;
                cursor = screen.activity.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(column);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        appPath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return appPath;
    }

    private void setImagePickCallback(ImagePickCallback callback) {
        imagePickCallback = callback;
    }

    private void setScanDoneCallback(ScanDoneCallback callback) {
        scanDoneCallback = callback;
    }

    private void setPickUriCallback(PickUriCallback callback) {
        pickUriCallback = callback;
    }

    /**
     * Looks up the activity's views, stores them in screen fields and wires their listeners. An
     * editor action in the text field and an item selected in the spinner both report to
     * dispatchTap, with false for text and true for the spinner.
     */
    private void bindViews() {
        screen.progressBar = screen.activity.findViewById(R.id.progressBar);
        screen.textInput = screen.activity.findViewById(R.id.editText);
        screen.spinner = screen.activity.findViewById(R.id.spinner);
        screen.titleView = screen.activity.findViewById(R.id.appProg);
        screen.statusView = screen.activity.findViewById(R.id.appStatus);
        screen.videoView = screen.activity.findViewById(R.id.videoView);
        screen.mediaController = new MediaController(screen.activity);
        screen.videoView.setMediaController(screen.mediaController);
        screen.textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes every editor action, so the keyboard's default action
                // does not run.
                screen.dispatchTap(false);
                return true;
            }
        });
        screen.spinner.setOnSelectedItem(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                screen.dispatchTap(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppController.log("This function never call"); //Никогда не вызывается
            }
        });
        //Инициализация бокового меню
        DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
        NavigationView navigationView = screen.activity.findViewById(R.id.nav_view);
        NavigationUI.setupWithNavController(navigationView, Navigation.findNavController(screen.activity, R.id.nav_host_fragment));
        // Добавляем элементы меню для выхода с очисткой и без очистки кеша параметров
        Menu menu = navigationView.getMenu();
        // The navigation menu is cleared and rebuilt with three items in group 2, with ids 0 to 2;
        // the listener below tells them apart by group and id.
        menu.clear();
        int group = 2;
        menu.add(group, 0, 0, Translations.translate("Выйти из учетной записи"));
        menu.add(group, 1, 0, Translations.translate("Выйти и очистить кэш"));
        menu.add(group, 2, 0, Translations.translate("Отправить логи"));
        //Получаем реальный размер экрана
        Rect svgBounds = new Rect();
        // The label shows the right and bottom edges of the window's visible display frame, for
        // example 1080x2200.
        screen.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(svgBounds);
        TextView screenSizeView = screen.activity.findViewById(R.id.appScreenSize);
        screenSizeView.setText(String.valueOf(svgBounds.right) + "x" + String.valueOf(svgBounds.bottom));

        TextView button = screen.activity.findViewById(R.id.appVersion);
        button.setText(AppController.getVersionString(screen.game.settings.darkMode));
        // Taps on the version label drive the tester unlock in handleTitleTap.
        button.setOnTouchListener((view3, event) -> handleTitleTap(button, view3, event));

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemIndex = item.getItemId();
                // Items outside group 2 only close the drawer.
                if (item.getGroupId() == group) {
                    if (itemIndex == 0) {
                        exitApp(Translations.translate("Завершение..."), true, false);
                    } else if (itemIndex == 1) {
                        //Очищаем кеш
                        exitApp(Translations.translate("Завершение..."), true, true);
                    } else if (itemIndex == 2) {

                        // Logs are sent only when both the user's nickname and the log file name
                        // are non-empty. The blob id joins the two, so nickname n1 and file
                        // app.log give n1_app.log.
                        String companyCode = screen.game.getUserInfo().nickname;
                        String file = AppController.getLogFileName();
                        if (!companyCode.isEmpty() && !file.isEmpty()) {
                            BlobFileItem blobItem = new BlobFileItem();
                            blobItem.fileId = companyCode.concat("_").concat(file);
                            blobItem.filePath = AppController.getLogFilePath();
                            blobItem.name = AppController.getModeLabel();
                            screen.game.screens.tlSelf.sendEvent(blobItem);

                            showToast(Translations.translate("Отправлено"));
                        }
                    }
                }
                // The drawer closes after any item, and returning true marks the item as handled.
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

    }

    /**
     * Counts taps only while darkMode is off and no deviceId is set. From the third tap a toast
     * counts down: tap 4 shows 3 steps left, tap 6 shows one step, and tap 7 turns darkMode on and
     * refreshes the label. It always returns false, so the touch is never consumed.
     */
    private boolean handleTitleTap(TextView appVersion, View dv, MotionEvent event) {
        // Семь нажатий на строку версии включают режим тестировщика
        boolean app = false;
        if (screen.game.settings.darkMode == false &&
                screen.game.settings.deviceId == null) {
            // tapCount keeps growing only until darkMode turns on at 7, because this block is
            // skipped from then on.
            screen.game.session.tapCount++;
            String msg;

            if (screen.game.session.tapCount == 7) {
                screen.game.settings.darkMode = true;
                appVersion.setText(AppController.getVersionString(true));
                msg = "Вы стали тестировщиком!";
            } else if (screen.game.session.tapCount == 6) {
                msg = "Вы почти у цели. Остался 1 шаг.";
            } else if (3 <= screen.game.session.tapCount && screen.game.session.tapCount <= 5) {
                msg = "Вы почти у цели. Осталось " + (7 - screen.game.session.tapCount) + " шага.";
            } else {
                return app;
            }
            showToast(msg);
        }
        return app;
    }

    /**
     * Places and styles the native input over the field the dispatcher targets. It acts only while
     * dispatcher.state is 1 and moves it to 2, so a repeated call does nothing, and only when the
     * renderer's frame exists. Edit mode uses the spinner; otherwise the text field is used and
     * the keyboard opens.
     */
    private void placeInputField() {
        final TranslationSession keyDispatcher = screen.game.dispatcher;
        final Navigator engine = screen.game;
        if (keyDispatcher.state == 1) {
            keyDispatcher.state = 2;
            FormRenderer cast = keyDispatcher.targetNode;
            final DiagramLayout.DiagramElement bounds = keyDispatcher.targetElement;
            Project list = engine.screens.tlSelf.projectState.scheduleStore;
            FrameList.Frame frame = list.frameAt(cast.style.frameId);
            if (frame != null) {
                if (screen.game.dispatcher.isEditMode()) {
                    screen.spinner.setVisibility(View.VISIBLE);
                } else {
                    screen.textInput.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The left margin is the element's x plus the renderer's originX plus
                // frame.opacity. The top margin is the element's y plus originY plus the row
                // offset, each converted by ScreenScale.
                lp.setMargins(ScreenScale.toPixelsInt((bounds.bounds.x + cast.originX +
                                frame.opacity))
                        , ScreenScale.toPixelsInt(bounds.bounds.y + cast.originY) + ScreenScale.toPixelsInt(bounds.rowOffset), 0, 0);
                if (screen.game.dispatcher.isEditMode()) {
                    // The spinner is shrunk to 1x1 at the field's position, so only its placement
                    // is used; only the text field takes the element's full size.
                    lp.width = 1;
                    lp.height = 1;
                    screen.spinner.setLayoutParams(lp);
                } else {
                    lp.height = ScreenScale.toPixelsInt(bounds.bounds.height);
                    lp.width = ScreenScale.toPixelsInt(bounds.bounds.width);
                    // minHeight is the room kept free below the field: 620 for numeric fields and
                    // 740 for others. For example, heightDp 2000 with a text field gives a limit
                    // of 1260, and a topMargin of 1400 exceeds it and triggers the adjustment
                    // below.
                    int minHeight = 620;
                    if (!bounds.model.isNumeric()) {
                        minHeight = 740;
                    }

                    // Поле не помещается над клавиатурой
                    if (ScreenScale.heightDp - minHeight < lp.topMargin) {
                        // With scrollMode 2 the screen is shortened by minHeight, sizeMode is set
                        // to 4 and the field is lifted by minHeight; readInputText restores the
                        // size when applyPendingHeight reports it.
                        if (cast.scrollMode == 2) {
                            //Есть поле прокрутки
                            screen.setScreenSize(ScreenScale.widthDp
                                    , ScreenScale.heightDp - minHeight);
                            screen.game.session.uiState.setSizeMode(4);
                            lp.topMargin = (ScreenScale.toPixelsInt(bounds.bounds.y + cast.originY) + ScreenScale.toPixelsInt(bounds.rowOffset)) - minHeight;
                        } else {
                            // Without that scroll mode, the page scroller moves by topMargin minus
                            // minHeight and the field keeps its computed top margin.
                            ProcessScreen w = screen.game.tasks;
                            w.pageView.scroller.positionView(w, lp.topMargin - minHeight);
                            lp.topMargin = ScreenScale.toPixelsInt(bounds.bounds.y + cast.originY) + ScreenScale.toPixelsInt(bounds.rowOffset);
                        }
                    } else {
                        lp.topMargin = ScreenScale.toPixelsInt(bounds.bounds.y + cast.originY) + ScreenScale.toPixelsInt(bounds.rowOffset);
                    }
                    screen.textInput.setLayoutParams(lp);
                    // A format of "*" marks a password. Numeric fields get a number pad with
                    // either decimals or hidden digits, and plain text fields taller than 100
                    // become multi-line.
                    boolean isPassword = bounds.model.format.equals("*");
                    if (bounds.model.isNumeric()) {
                        if (isPassword) {
                            screen.textInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                        } else {
                            screen.textInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        }
                    } else {
                        if (isPassword) {
                            screen.textInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        } else {
                            if (bounds.bounds.height > 100) {
                                screen.textInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                            } else {
                                screen.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                        }
                    }
                }
                // Styling needs a control type other than -1 and at least one scene in the store.
                if (keyDispatcher.targetElement.model.control.type != -1) {
                    if (list.scenes.size() > 0) {
                        int slotId = list.findSlotBase(keyDispatcher.targetElement.model.control.type, keyDispatcher.targetElement.bounds.offsetX, screen.game.session.getOwner(),
                                bounds.model.orientation);
                        // Without a slot there is no layer (findSlotIndex below is -1 too).
                        final Scene.Layer layer = (slotId != -1) ? list.layerAt(slotId) : null;
                        if (slotId != -1) {
                            int bgColor;
                            ColorSource addr = bounds.model.colorSource;
                            // The background comes from layer 0's color at the configured index
                            // when useLayer is set, and from the frame's primary color otherwise.
                            if (addr.useLayer) {
                                bgColor = list.colorAtLayer(0, addr.layerIndex);
                            } else {
                                bgColor = frame.primaryArgb();
                            }
                            if (screen.game.dispatcher.isEditMode()) {
                                screen.spinner.setBackgroundColor(bgColor);
                            } else {
                                screen.textInput.setTextSize(layer.getSize());
                                int textColor = layer.colorFor(bounds.model.control.colorIndex);
                                screen.textInput.setTextColor(textColor);
                                screen.textInput.setBackgroundColor(bgColor);
                            }
                        }

                        //Установим подсказку
                        if (!screen.game.dispatcher.isEditMode()) {
                            // The hint and its color are set only when findSlotIndex finds a slot.
                            int slotOrient = list.findSlotIndex(bounds.model.control.type,
                                    keyDispatcher.targetElement.bounds.offsetX, screen.game.session.getOwner(),
                                    bounds.model.orientation);
                            if (slotOrient != -1) {
                                screen.textInput.setHint(bounds.model.hint);
                                screen.textInput.setHintTextColor(layer.marginFor(bounds.model.control.colorIndex));
                            }
                        }
                    }
                }
                // Outside edit mode the text field takes focus, the keyboard opens, and the cursor
                // moves to the end of the current text.
                if (!screen.game.dispatcher.isEditMode()) {
                    screen.textInput.requestFocus();
                    ((MainActivity) screen.activity).showKeyboard();
                    screen.textInput.setSelection(screen.textInput.getText().length());
                }
            }
        }
    }

    /**
     * Compares the current time with a fixed cut-off. After it, the activity's task is finished
     * (finishAndRemoveTask from API 21), a toast is shown through the activity and the process
     * exits. Exceptions from finishing are ignored, so the exit still happens.
     */
    private void checkExpiry(MainActivity activity) {
        // После 1 мая 2023 приложение закрывается
        Date newDate = new GregorianCalendar(2023, 5 - 1, 1).getTime();
        if (new Date().compareTo(newDate) > 0) {
            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    activity.finishAndRemoveTask();
                } else {
                    activity.finishAffinity();
                }
            } catch (Exception e) {
            }
            // The screen does not exist yet, so the toast goes through the activity.
            Toast.makeText(activity, Translations.translate("Scubis. Конец жизни приложения"), Toast.LENGTH_SHORT).show();
            AppUtils.exitApp();
        }
    }

    /**
     * Asks for phone state and call log, plus phone numbers from API 26. From API 23 the whole set
     * is requested under code 33 with storagePermission appended when it is set, so three entries
     * become four. Below API 23 nothing is requested.
     */
    public void requestPhonePermissions(MainActivity activity) {
        String[] permArray = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permArray = new String[]{
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.READ_PHONE_NUMBERS,
                    android.Manifest.permission.READ_CALL_LOG
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android drops a request made while another one is pending, so the storage permission
            // that requestStoragePermissions found missing is asked in the same set.
            if (storagePermission != null) {
                permArray = Arrays.copyOf(permArray, permArray.length + 1);
                permArray[permArray.length - 1] = storagePermission;
            }
            activity.requestPermissions(permArray, 33);
        }
    }

    /**
     * Write access is checked only after read access is granted, so each start asks at most one
     * storage permission; requestPhonePermissions asks it.
     */
    public void requestStoragePermissions(MainActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            } else {
                int result2 = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result2 != PackageManager.PERMISSION_GRANTED) {
                    storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
            }
        }
    }

    /**
     * Picks the input method for the element's control type: text, date or time, list, image,
     * video, file, browser or barcode, with game handlers for types 7 and 17. Unlisted types start
     * nothing, and placeInputField runs afterwards for every type.
     */
    public void dispatchAction(DiagramLayout.DiagramElement bounds, FormRenderer renderer, String value) {
        // Способ ввода зависит от типа поля
        switch (bounds.model.control.type) {
            case 0:
            case 1:
                applyRecognizedText(renderer, bounds, value);
                break;
            case 2:
                pickDateTime(renderer, bounds, value);
                break;
            case 3:
                pickFromList(renderer, bounds, value);
                break;
            case 4:
                pickImage(renderer, bounds, value);
                break;
            case 7:
                screen.game.handleAction(renderer, bounds, value);
                break;
            case 8:
                pickVideo(renderer, bounds, value);
                break;
            case 11:
                pickFile(renderer, bounds, value);
                break;
            case 13:
                openBrowser(value);
                break;
            case 14:
                scanBarcode(renderer, bounds);
                break;
            case 17:
                screen.game.handleRelated(renderer, bounds, value);
                break;
        }
        placeInputField();
    }

    /**
     * Compares the session's working flag with the last shown state and posts a progress bar
     * change only on a transition; for example, working after idle shows the bar. The new state is
     * stored on every call.
     */
    private void updateProgressState() {
        //Определяем обрабатывает ли что-нибудь сейчас программа ?
        boolean workNow = screen.game.session.isWorking();
        boolean saveWorkNow = screen.game.session.uiState.isProgressShown();
        if ((saveWorkNow == false && workNow) ||
                (saveWorkNow == true && workNow == false)) {
            boolean isNot = workNow;
            screen.activity.runOnUiThread(() -> setProgressVisible(isNot));
        }
        screen.game.session.uiState.setProgressShown(workNow);
    }

    /**
     * A missing column (-1) or a null value gives "".
     */
    private String getStringColumn(Cursor cursor, String key) {
        int column_index = cursor.getColumnIndex(key);
        String app = "";
        if (column_index >= 0) {
            String value = cursor.getString(column_index);
            if (value != null) {
                app = value;
            }
        }
        return app;
    }

    /**
     * Returns -1 when the column is missing from the cursor.
     */
    private int getIntColumn(Cursor cursor, String key) {
        int column_index = cursor.getColumnIndex(key);
        int app = -1;
        if (column_index >= 0) {
            app = cursor.getInt(column_index);
        }
        return app;
    }

    /**
     * Starts the dispatcher in mode 0 with the current text and preloads that text into the field,
     * which placeInputField then positions and shows.
     */
    private void applyRecognizedText(FormRenderer renderer, DiagramLayout.DiagramElement bounds, String currentText) {
        screen.game.dispatcher.start(currentText, renderer
                , bounds, 0);
        screen.textInput.setText(currentText);
    }

    /**
     * Decodes the bounds first to pick a sample size from the side that exceeds its limit most,
     * with getBufferSize as the width limit and getMaxSize as the height limit. For example,
     * 4000x3000 with limits 1200x1600 has an aspect of 1.33, which beats 0.75, so inSampleSize is
     * 3. The decoder rounds that down to 2 and decodes 2000x1500. That is still too wide, so
     * fitBitmap gives 1200x900 and the file is overwritten as a JPEG. Every Throwable is
     * swallowed.
     */
    public static void downscaleImage(String filePath, int rotation, SettingsStore storage) {
        try {
            BitmapFactory.Options bmp_opts = new BitmapFactory.Options();
            bmp_opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bmp_opts);
            bmp_opts.inJustDecodeBounds = false;
            if ((float) bmp_opts.outWidth / bmp_opts.outHeight >
                    (float) storage.getBufferSize() / storage.getMaxSize()) {
                // Integer division: an image smaller than the limit gives 0, which the decoder
                // treats as 1, meaning no sampling.
                bmp_opts.inSampleSize = bmp_opts.outWidth / storage.getBufferSize();
            } else {
                bmp_opts.inSampleSize = bmp_opts.outHeight / storage.getMaxSize();
            }
            Bitmap bMap = BitmapFactory.decodeFile(filePath, bmp_opts);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // The rotation is applied to the pixels themselves, so a file written below is
                // already upright.
                bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
            }
            // Only bitmaps still over a limit are written back; within the limits the file is left
            // untouched, rotation included.
            boolean shouldSave = bMap.getWidth() > storage.getBufferSize() || bMap.getHeight() > storage.getMaxSize();
            if (shouldSave) {
                bMap = fitBitmap(bMap
                        , storage.getBufferSize(), storage.getMaxSize(), 0);
                File imageFile = new File(filePath);
                try {
                    FileOutputStream outputStream = new FileOutputStream(imageFile);
                    int quality = 70; //[0 - 100] - JPEG сжатие
                    bMap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bMap.recycle();
            } else {
                bMap.recycle();
            }
        } catch (Throwable err) {
            //память переполнена или файл испорчен
        }
    }

    /**
     * An empty text hides the title view instead of showing a blank line.
     */
    private void setStatusText(String text) {
        screen.titleView.setText(text);
        screen.titleView.setVisibility(text.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Marks a dialog as open with no choice (-1) before showing it, and tapping an item stores the
     * chosen index. The builder is prepared on the calling thread and the dialog is shown on the
     * UI thread.
     */
    private void showChoiceDialog(String title, ArrayList<String> options) {
        screen.game.session.uiState.setDialogState(true, -1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(screen.activity);
        alertDialogBuilder.setTitle(Translations.translate(title));
        CharSequence[] map = new CharSequence[options.size()];
        for (int i = 0; i < options.size(); i++) {
            map[i] = options.get(i);
        }
        alertDialogBuilder.setItems(map, (dialog, which) -> onDialogChoice(dialog, which));
        screen.activity.runOnUiThread(() -> showDialog(alertDialogBuilder));

    }

    private void onDialogChoice(DialogInterface d, int selected) {
        screen.game.session.uiState.setDialogState(false, selected);
    }

    private static void showDialog(AlertDialog.Builder alertDialogBuilder) {
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void setProgressVisible(boolean visible) {
        screen.progressBar.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }

    public ValueTable startRecognition() {
        screen.spinner.setVisibility(View.INVISIBLE);
        return screen.spinner.getSelectedOption();
    }

    public void showProgressText(String text) {
        screen.activity.runOnUiThread(() -> setStatusText(text));
    }

    /**
     * Posted to the UI thread; an empty error text hides the status view.
     */
    public void showErrorText(String error) {
        screen.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.statusView.setText(error);
                screen.statusView.setVisibility(error.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public void refreshLocation() {
        if (screen.game.settings.storage.isTracking()) {
            requestLocation(null);
        }
    }

    /**
     * The dialog cannot be cancelled, so its state changes only through a button: Yes stores 1 and
     * No stores 0. The No button exists only when clearParams is 0.
     */
    public void showConfirmDialog(String text, int clearParams) {
        screen.game.session.uiState.setDialogState(true, -1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(screen.activity);
        alertDialogBuilder.setTitle(Translations.translate("Внимание!"));
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(Translations.translate("Да"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        screen.game.session.uiState.setDialogState(false, 1);
                    }
                });
        if (clearParams == 0) {
            alertDialogBuilder.setNegativeButton(Translations.translate("Нет"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            screen.game.session.uiState.setDialogState(false, 0);
                        }
                    });
        }
        screen.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Unregisters the listener only while tracking is on and the manager exists; clearing
     * listening lets requestLocation register again later.
     */
    public void stopLocationUpdates() {
        //Отключение слушателя
        if (screen.game.settings.storage.isTracking()) {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                screen.game.settings.storage.listening = false;
            }
        }
    }

    /**
     * Matches the request codes used at launch: 0 is a barcode scan, 1 a camera photo and 4 a
     * file. Any other code (2 for a gallery image, 3 for a video) reads the uri from data. Camera
     * results are read through photoUri because the camera writes to that file.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 0) {
            if (photoUri != null) {
                scanDoneCallback.onScanDone();
            }
        } else if (requestCode == 1) {
            if (photoUri != null) {
                // useData false keeps resolveFilePath on the cache path, and the rotation comes
                // from the photo's EXIF orientation tag.
                imagePickCallback.onImagePicked(photoUri, false
                        , getExifRotation(resolveFilePath(photoUri, "scubis")));
            }
        } else if (requestCode == 4) {
            //Выбран файл он получен как uriPath
            Uri uri = data.getData();
            if (uri != null) {
                pickUriCallback.onFilePicked(uri);
            }
        } else {
            if (data == null) return;
            Uri uri = data.getData();
            if (uri == null) return;
            String targetFile = resolveFilePath(uri, MediaStore.Images.Media.DATA);
            imagePickCallback.onImagePicked(uri, true, getExifRotation(targetFile));
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; flipped, unknown or unreadable files give 0.
     */
    public int getExifRotation(String imgPath) {
        try {
            ExifInterface ei = new ExifInterface(imgPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Called from onActivityResult for request code 4 with the picked content uri.
     */
    private interface PickUriCallback {
        void onFilePicked(Uri uri);
    }

    /**
     * Run for request code 0 after the camera has saved its photo at photoUri.
     */
    private interface ScanDoneCallback {
        void onScanDone();
    }

    /**
     * isData tells resolveFilePath to read the MediaStore DATA column instead of building the
     * cache path, and rotation is the EXIF angle in degrees.
     */
    private interface ImagePickCallback {
        void onImagePicked(Uri uri, boolean isData, int rotation);
    }

    /**
     * Draws originalImage scaled into a new ARGB bitmap. With fit 1 the centre is cropped to the
     * target aspect and stretched to exactly maxWidth by maxHeight: 2000x1000 into 900x1200 crops
     * x from 625 to 1375 (750x1000) and scales that to 900x1200. The source bitmap is not recycled
     * here.
     */
    public static Bitmap fitBitmap(Bitmap originalImage, int maxWidth, int maxHeight, int fit) {
        final Rect inRect;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        if (fit == 1) {
            float originalAspect, boundsAspect = maxWidth / (float) maxHeight;
            originalAspect = width / (float) height;
            if (originalAspect > boundsAspect) {
                width = (int) (height * boundsAspect);
                inRect = new Rect((originalImage.getWidth() - width) / 2, 0
                        , (originalImage.getWidth() + width) / 2, height);
            } else {
                height = (int) (width / boundsAspect);
                inRect = new Rect(0, (originalImage.getHeight() - height) / 2
                        , width, (originalImage.getHeight() + height) / 2);
            }
        } else {
            inRect = new Rect(0, 0, width, height);
        }
        final Rect outRect;
        // Other fits keep the aspect inside the limits: a 1500x2000 portrait becomes 900x1200.
        if (fit != 1) {
            float originalAspect, boundsAspect = maxWidth / (float) maxHeight;
            originalAspect = originalImage.getWidth() / (float) originalImage.getHeight();
            if (originalAspect > boundsAspect) {
                width = maxWidth;
                height = (int) (width / originalAspect);
                outRect = new Rect(0, 0, width, height);
            } else {
                height = maxHeight;
                width = (int) (height * originalAspect);
                outRect = new Rect(0, 0, width, height);
            }
        } else {
            // Fit 1 fills exactly maxWidth x maxHeight with the centre cropped to that aspect above.
            outRect = new Rect(0, 0, maxWidth, maxHeight);
        }
        Bitmap bitmap = Bitmap.createBitmap(outRect.width(), outRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The filter flag smooths the scaling.
        canvas.drawBitmap(originalImage, inRect, outRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /**
     * An empty package lets any app handle the view intent, and an empty text leaves the data
     * unset. A failed start is shown as a toast and logged with the package, the text and the
     * exception message.
     */
    public void openExternalApp(String activityPakage, String text) {
        Intent mapIntent = new Intent();
        mapIntent.setAction(Intent.ACTION_VIEW);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!activityPakage.isEmpty()) {
            mapIntent.setPackage(activityPakage);
        }
        if (!text.isEmpty()) {
            mapIntent.setData(Uri.parse(text));
        }
        try {
            screen.activity.startActivity(mapIntent);
        } catch (Exception e) {
            String err = e.getMessage();
            if (err != null) {
                err = Translations.translate("Не удалось запустить стороннее приложение ") +
                        activityPakage + " " + text + " " + err;
            }
            showToast(err);
            AppController.log(err);
        }
    }

    /**
     * Posts to the UI thread, so callers on worker threads can use it.
     */
    public void showToast(String msg) {
        screen.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(screen.activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With a uri the share carries the image as a stream with a read grant and an image type;
     * without one it is plain text. A failure to start the chooser is logged and reported with a
     * toast.
     */
    public void shareText(String message, Uri uri) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        if (uri != null) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.setType("image/*");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sharingIntent.setType("text/plain");
        }

        try {
            screen.activity.startActivity(Intent.createChooser(sharingIntent, Translations.translate("Поделиться")));
        } catch (Exception ex) {
            AppUtils.logException(ex);
            showToast(Translations.translate("Ошибка в функции поделиться"));
        }
    }

    /**
     * Hides the keyboard and the field, and restores the full screen size when ScreenScale reports
     * a pending height after placeInputField shortened the screen. Returns the entered text.
     */
    public String readInputText() {
        ((MainActivity) screen.activity).hideKeyboard();
        screen.textInput.setVisibility(View.INVISIBLE);
        if (ScreenScale.applyPendingHeight()) {
            screen.game.session.uiState.setSizeMode(4);
            screen.setScreenSize(ScreenScale.widthDp, ScreenScale.heightDp);
        }
        return screen.textInput.getText().toString();
    }

    /**
     * A logout clears deviceId and saves the params, and with deleteCash also calls
     * openParamsFolder. The task is then finished and the process exits; without fromLogout only
     * the exit happens.
     */
    public void exitApp(String title, boolean fromLogout, boolean deleteCash) {
        if (!title.isEmpty()) {
            showToast(title);
        }
        if (fromLogout) {
            screen.game.settings.deviceId = null;
            screen.game.saveParams();
            if (deleteCash) {
                screen.game.openParamsFolder();
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            screen.activity.finishAndRemoveTask();
        } else {
            screen.activity.finishAffinity();
        }
        AppUtils.exitApp();
    }

    /**
     * Runs on the UI thread and only from API 23. Without fine location it requests that
     * permission under code 11. With a provider name it reports that provider's last fix. With
     * null it starts updates once, every 10000 ms or 10 m, on the network provider first and then
     * GPS, and opens the location settings when both are off.
     */
    public void requestLocation(String gpsProvider) {
        screen.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23) {
                    int result = screen.activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        screen.activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
                    } else {
                        if (locationManager == null) {
                            locationManager = (LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE);
                        }
                        if (gpsProvider != null) {
                            Location location = locationManager.getLastKnownLocation(gpsProvider);
                            onLocationUpdate(location);
                        } else if (!screen.game.settings.storage.listening) {//Пока не включен
                            //Сначала пробуем NETWORK_PROVIDER
                            //Проверка разрешено ли использование NETWORK_PROVIDER
                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                // Setting listening stops later repaint calls from registering the
                                // listener a second time.
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
                                screen.game.settings.storage.listening = true;
                            } else {
                                //Не разрешено использование NETWORK_PROVIDER.
                                // Проверка разрешено ли использование GPS
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
                                    screen.game.settings.storage.listening = true;
                                } else {
                                    //не разрешено использование ни одного провайдера
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    screen.activity.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Drops null fixes and any provider other than GPS or network. Longitude is passed before
     * latitude, both as floats, together with the fix time in milliseconds and the game's screens.
     */
    public void onLocationUpdate(Location location) {
        //Пока не получено
        if (location == null) return;
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER) ||
                location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            //Получено значение
            screen.game.settings.storage.updatePosition((float) location.getLongitude(), (float) location.getLatitude()
                    , location.getTime(), screen.game.screens);
        }

    }
}
