/*
 * Drives the main screen's NavigatorView callbacks under Robolectric and checks what reaches the
 * device: contacts read into a panel's notes, print jobs, clipboard and share intents, signed
 * update installs, blocking dialogs, external app launches and GPS tracking. Each test starts the
 * app through BehindTheCheck.start and reaches the callbacks as app.main.screen.game.view. Some
 * jobs are also read back through the Navigator's session, tasks and settings. Most system
 * services are Robolectric shadows. Contacts come from a provider registered in the test, and
 * printing goes to a reflective proxy. Work posted to the main thread is run with idle before
 * results are read.
 */
package app.ui2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.print.PrintManager;

import app.config.ValueTable;
import app.draw.StyledCanvas;
import app.layout.Navigator;
import app.process.AppPaths;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.session.SessionStorage;
import app.session.TrackSession;
import app.store.NoteList;
import app.store3.NodeStore;

import datapacket.TumlGson;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.BehindTheCheck;
import testsupport.OnScreen;

/** The device jobs that the engine asks of the main screen through Navigator.NavigatorView. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorViewTest {

    /** The phone's contacts provider: two contacts with numbers, one with a short number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers two kinds of query. A path under /contacts gets the three-row contact list. Any
         * other URI is treated as a phone lookup: its first selection argument is the contact id,
         * used as an index into numbers, so it must parse as an int from 0 to 3 or the call
         * throws.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts")) {
                // The provider lists _id first.
                MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[] {"1", "Olena", 1});
                contacts.addRow(new Object[] {"2", "Taxi", 1});
                contacts.addRow(new Object[] {"3", "Petro", 1});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The listed ids 1 to 3 never reach index 0. Id 2 maps to the four-digit 1580, which
            // the expected result leaves out.
            String[] numbers = {"", "+380501112233", "1580", "+380671234567"};
            phones.addRow(new Object[] {numbers[Integer.parseInt(args[0])]});
            return phones;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Runs the tasks already queued on the main looper, so dialogs and results posted by the code
     * under test exist before the assertions read them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactsAreReadIntoANoteList() {
        BehindTheCheck app = BehindTheCheck.start();
        // The provider is registered after start but before the panel is first read, so the reads
        // below query it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Without the permission it is asked and the list is empty.
        assertEquals(0, app.main.screen.game.view.getPanel(app.main.screen.game.screens.tlSelf).notes.size());
        assertTrue(Arrays.asList(shadowOf(app.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
        // Once the permission is granted, reading the panel again queries the provider. Olena and
        // Petro come back with id, name and number in title, text and type. Taxi, whose number is
        // 1580, must be absent.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        List<String> read = new ArrayList<>();
        for (NoteList.Note note : app.main.screen.game.view.getPanel(app.main.screen.game.screens.tlSelf).notes) {
            read.add(note.title + " " + note.text + " " + note.type);
        }
        assertEquals(Arrays.asList("1 Olena +380501112233", "3 Petro +380671234567"), read);
    }

    @Test
    public void pagesArePrintedOneByOne() {
        BehindTheCheck app = BehindTheCheck.start();
        // The print service of the device records the jobs.
        List<String> jobs = new ArrayList<>();
        // Its context and service fields are set by reflection so that print calls land in the
        // proxy below instead of a system binder.
        PrintManager printing = (PrintManager) app.activity.getSystemService(Context.PRINT_SERVICE);
        ReflectionHelpers.setField(printing, "mContext", app.activity);
        Class<?> service = ReflectionHelpers.loadClass(PrintManager.class.getClassLoader(), "android.print.IPrintManager");
        // The proxy implements the hidden IPrintManager interface and records the first argument
        // of each print call as the job name. It returns null for every method, so a call that
        // needs a result gets none.
        ReflectionHelpers.setField(printing, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        jobs.add((String) args[0]);
                    }
                    return null;
                }));
        ArrayList<StyledCanvas> pages = new ArrayList<>(Arrays.asList(new StyledCanvas(), new StyledCanvas()));
        // Two canvases must give two jobs whose names end in page1 and page2, in that order, one
        // per page.
        app.main.screen.game.view.showItems(pages);
        assertEquals(Arrays.asList("scubis_test_print_page1", "scubis_test_print_page2"), jobs);
    }

    @Test
    public void textIsCopiedAndAnImageIsShared() {
        BehindTheCheck app = BehindTheCheck.start();
        // A null image means a text copy: the text becomes the clipboard's first item and a
        // confirmation toast is shown.
        app.main.screen.game.view.updateItem("Order 15", null);
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Order 15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Текст скопирован в буфер обмена", ShadowToast.getTextOfLatestToast());

        // With a canvas the same call shares instead. A chooser wraps an ACTION_SEND intent
        // carrying the text, an image MIME type and a content URI from the app's file provider.
        // The image file written under the cache's share folder must be non-empty.
        app.main.screen.game.view.updateItem("Look", new StyledCanvas());
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalreza.Scubis.provider", image.getAuthority());
        assertTrue(new File(app.activity.getCacheDir(), "share/" + image.getLastPathSegment()).length() > 0);
    }

    @Test
    public void anUpdatePackageIsInstalledOnlyWithTheAppsOwnSignature() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator game = app.main.screen.game;
        Signature own = new Signature("0a0b0c");
        // The installed package's signatures are replaced so the app's own signature is known
        // before any archive is compared with it.
        shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName()).signatures = new Signature[] {own};
        File foreign = apk("2_scubis.apk", new Signature("0d0e0f"), app);
        File update = apk("3_scubis.apk", own, app);

        // Activities started during app start are cleared, so a null next activity below means the
        // foreign archive started nothing.
        shadowOf(app.activity).clearNextStartedActivities();
        // With the pending flag set, a rejected archive must leave it set and an accepted one must
        // clear it.
        game.session.uiState.setUpdatePending(true);
        game.view.showMessage(foreign.getPath());
        // The started-activity checks wait until OnScreen.join with the name InstallNewAPK has
        // returned.
        OnScreen.join("InstallNewAPK");
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertTrue(game.session.uiState.isUpdatePending());

        game.view.showMessage(update.getPath());
        OnScreen.join("InstallNewAPK");
        // The archive signed like the app is opened with ACTION_VIEW, the package-archive MIME
        // type and a file provider URI.
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dalreza.Scubis.provider", install.getData().getAuthority());
        assertFalse(game.session.uiState.isUpdatePending());
    }

    /**
     * Creates a two-byte file in the APK folder and registers PackageInfo for its path, with the
     * app's package name and the given signature. The package manager then reports that signature
     * for the archive without parsing the file.
     */
    private static File apk(String name, Signature signature, BehindTheCheck app) throws Exception {
        File file = new File(AppUtils.ensureDir(AppPaths.apkDir), name);
        java.nio.file.Files.write(file.toPath(), new byte[] {'P', 'K'});
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.activity.getPackageName();
        archive.signatures = new Signature[] {signature};
        shadowOf(app.activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        return file;
    }

    @Test
    public void dialogsStoreTheAnswerAsTheDialogState() throws Exception {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator game = app.main.screen.game;
        // ProcessScreen.waitForResult asks on the page thread and waits for the answer.
        AtomicBoolean answer = new AtomicBoolean();
        // waitForResult blocks until the dialog is answered, so it runs on its own thread while
        // this thread finds and clicks the dialog.
        Thread page = new Thread(() -> answer.set(game.tasks.waitForResult("Сохранить?", 0)));
        page.start();
        AlertDialog confirm = OnScreen.awaitDialog();
        assertNotNull(confirm);
        assertEquals("Сохранить?", shadowOf(confirm).getMessage().toString());
        // The dialog cannot be cancelled, and the session marks a dialog as open while it shows.
        assertFalse(shadowOf(confirm).isCancelable());
        assertTrue(game.session.uiState.isDialogOpen());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The join is bounded at two seconds. If the answer never arrives, answer stays false and
        // the next check fails instead of hanging.
        page.join(2000);
        assertTrue(answer.get());
        // Mode 1 offers Yes only; mode 0 also No, which stores 0.
        game.view.showProgress("Точно?", 1);
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        game.view.showProgress("Удалить?", 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The No button of the mode-0 dialog stores 0 as the choice.
        assertEquals(0, game.session.uiState.getDialogChoice());

        game.view.showChoices("Склад", new ArrayList<>(Arrays.asList("Север", "Юг", "Восток")));
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // While the list is open the stored choice reads -1. Clicking the third item stores its
        // index 2 and closes the dialog.
        assertEquals(-1, game.session.uiState.getDialogChoice());
        assertArrayEquals(new CharSequence[] {"Север", "Юг", "Восток"}, shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(2);
        assertFalse(game.session.uiState.isDialogOpen());
        assertEquals(2, game.session.uiState.getDialogChoice());
    }

    @Test
    public void anExternalAppIsOpenedByPackageAndData() {
        BehindTheCheck app = BehindTheCheck.start();
        // The first argument becomes the intent's package and the second its data, and
        // FLAG_ACTIVITY_NEW_TASK must be set.
        app.main.screen.game.view.showPrompt("com.example.maps", "geo:50.45,30.52");
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.example.maps", open.getPackage());
        assertEquals("geo:50.45,30.52", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An app that is not installed: the error is shown.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity throws when nothing resolves the intent.
        // Launching a package that is not installed therefore fails, and the error toast must name
        // that package.
        app.main.screen.game.view.showPrompt("com.example.none", "");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith("Не удалось запустить стороннее приложение com.example.none"));
    }

    @Test
    public void locationFixesGoToTheTrackOfATrackedProcess() {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator game = app.main.screen.game;
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off and GPS on, tracking registers exactly one GPS request,
        // which the counts below rely on.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A task that starts tracking asks the screen for the location (NavigatorView.repaint).
        ProcessInstance process = new ProcessInstance("", false, new NodeStore.Node(), null);
        // A false flag starts the task with tracking; the later call with true ends it.
        game.submitTask(process, UUID.randomUUID(), false, new NodeStore.Node(), new ValueTable());
        idle();
        assertTrue(game.settings.storage.listening);
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // These two fixes are accepted: one at 1000 ms and one at 12000 ms, 0.01 degrees of
        // latitude apart, about 1.1 km.
        shadowOf(locations).simulateLocation(fix(50.4501, 30.5234, 1000));
        shadowOf(locations).simulateLocation(fix(50.4601, 30.5234, 12000));
        // A fix older than the last point and one 5 m from it are not taken.
        Location older = fix(50.4701, 30.5234, 500);
        // Only its wall time, 500, is older than the last point's 12000. Its elapsed time is set
        // to 23000 ms, newer than that point's.
        older.setElapsedRealtimeNanos(23000 * 1000000L);
        shadowOf(locations).simulateLocation(older);
        // 0.00005 degrees of latitude is about 5.6 m from the 12000 ms point, so this fix is
        // dropped and two points remain.
        shadowOf(locations).simulateLocation(fix(50.46015, 30.5234, 34000));
        idle();
        assertEquals(2, savedTrack(game).points.size());
        // A new SessionStorage for the same id reads the tracking state from disk, so the state
        // has been saved and not only held in memory.
        assertTrue(new SessionStorage("a1b2c3d4e5f60718", AppPaths.baseDir, true).isTracking());

        // onPause stops listening, onResume listens again.
        app.controller.pause();
        // Pausing has cleared the listening flag and removed the GPS request. Resuming registers
        // one request again once the main looper runs.
        assertFalse(game.settings.storage.listening);
        assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        app.controller.resume();
        idle();
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // Ending the task reports the track's GPS fields into the process and drops the track.
        game.submitTask(process, UUID.randomUUID(), true, new NodeStore.Node(), new ValueTable());
        // Ending the task writes the finish time field into the process properties and clears
        // tracking both in memory and on disk.
        assertNotEquals("", process.properties.getStringValue("SYS$GPS_TIME_FINISH", ""));
        assertFalse(game.settings.storage.isTracking());
        assertFalse(new SessionStorage("a1b2c3d4e5f60718", AppPaths.baseDir, true).isTracking());
    }

    /**
     * Builds a GPS fix whose wall time and elapsed realtime both come from time in ms; for example
     * 1000 ms gives 1,000,000,000 ns. Both clocks therefore order fixes the same way unless one is
     * changed afterwards.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    private static TrackSession savedTrack(Navigator game) {
        // Reads the track file named by the session id plus _gps.dat, parses it as TumlGson and
        // wraps its first value as the TrackSession.
        File file = new File(AppPaths.baseDir, "a1b2c3d4e5f60718_gps.dat");
        TumlGson tracks = new TumlGson();
        tracks.parse(AppUtils.readFileText(file.getPath(), "<PARAMS_ENCRYPTION_KEY>", false));
        return new TrackSession(tracks.values.get(0));
    }
}
