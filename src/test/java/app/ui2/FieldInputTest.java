/*
 * Robolectric tests that open form fields on the main screen through GameView's action path and
 * check what each field commits back to the form. Each test builds columns with OnScreen and wraps
 * them in a FormRenderer over a ValueTable. It then calls show, which finds the drawn cell and
 * passes it, with the field's current string, to showAction. Fields that leave the app (camera,
 * gallery, file picker, scanner) are finished by calling onActivityResult with the request code
 * their started intent carried, so show must come first.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.config.ValueTable;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store3.ColumnDef;

import game.view.GameView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.BehindTheCheck;
import testsupport.OnScreen;

/** Field input of the main screen (NavigatorView.showAction → dispatchAction by control type). */
@RunWith(RobolectricTestRunner.class)
public class FieldInputTest {
    /**
     * The started app and its main GameView, rebuilt by startBehindTheCheck before every test.
     */
    private BehindTheCheck app;
    private GameView view;

    @Before
    public void startBehindTheCheck() {
        app = BehindTheCheck.start();
        view = app.main.screen;
        // A 1080x1920 recording surface gives the view a real screen size; the keyboard checks in
        // the text test measure against the 1920.
        OnScreen.startSurface(view, new OnScreen.RecordingHolder(1080, 1920));
    }

    @After
    public void release() {
        // ScreenScale keeps its height in static fields (heightDp is read through the class), so
        // the size is restored and committed here. Without this the next test would start from a
        // shrunken screen.
        view.game.release();
        view.setScreenSize(360, 640);
        ScreenScale.commitPendingHeight();
    }

    /** The media provider of the device: the DATA column of a picked gallery item, no row for a null path. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every query; the test sets it before each picker result it delivers.
         */
        static String path = "";

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection and selection and answers only from path, so one provider
         * serves both image and video uris. A null path gives an empty cursor, which is how a
         * picked item that is gone is simulated.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (path != null)
                cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Finds the cell drawn for the column and opens it as a tap would, passing the form's current
     * string for that column; the cell is returned for callers that need it.
     */
    private DiagramLayout.DiagramElement show(FormRenderer form, ColumnDef column) {
        DiagramLayout.DiagramElement cell = OnScreen.cell(form, column);
        view.game.view.showAction(cell, form, form.getString(column.name));
        return cell;
    }

    /**
     * Writes a solid blue JPEG of the given size, then writes the EXIF orientation tag separately,
     * because Bitmap.compress stores no orientation. The camera path reads this tag to turn the
     * picture upright.
     */
    private static File jpeg(File file, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void textNumberAndPasswordFieldsCommitTheirText() {
        ColumnDef name = OnScreen.column("name", 0);
        name.hint = "Имя";
        ColumnDef pin = OnScreen.column("pin", 1);
        // valueType 1 with format "*" gives the numeric password input type asserted further down.
        pin.valueType = 1;
        pin.format = "*";
        ColumnDef note = OnScreen.column("note", 0);
        // Placed low (top 1500, height 150) so the field lies below the keyboard line and gets the
        // multi-line, shrinking treatment checked at the end.
        note.bounds.y = 1500;
        note.bounds.height = 150;
        ValueTable data = new ValueTable();
        data.addEntry("name", "Ann");
        // A popup element scrolls by itself, so the form has a scroll field (scroll mode 2).
        ColumnDef more = OnScreen.column("more", 0);
        more.popupInfo.viewId = java.util.UUID.randomUUID();
        more.popupInfo.active = true;
        FormRenderer form = OnScreen.form(view.game, data, name, pin, note, more);
        EditText input = view.textInput;
        // Read through its shadow to check that the soft keyboard is shown on open and hidden on
        // commit.
        InputMethodManager keyboard = (InputMethodManager) app.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Text: the field placed over the element in the style's colours; Enter commits.
        show(form, name);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("Ann", input.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) input.getLayoutParams();
        assertEquals(20, place.leftMargin);
        assertEquals(40, place.topMargin);
        assertEquals(200, place.width);
        assertEquals(OnScreen.TEXT_COLOR, input.getCurrentTextColor());
        assertEquals(OnScreen.FIELD_COLOR, ((ColorDrawable) input.getBackground()).getColor());
        assertEquals("Имя", input.getHint().toString());
        assertEquals(OnScreen.HINT_COLOR, input.getCurrentHintTextColor());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        input.setText("Bob");
        // Done from the keyboard commits the text and hides both the field and the soft keyboard.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Bob", form.getString("name"));
        assertEquals(View.INVISIBLE, input.getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Numeric password: a tap elsewhere commits; a number with two separators is refused.
        show(form, pin);
        assertEquals(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER, input.getInputType());
        input.setText("1.2.3");
        // A touch at (500, 1000), away from the pin cell, ends editing; "1.2.3" has two
        // separators, so the field keeps its empty value.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        assertEquals("", form.getString("pin"));
        // The refused edit closed the field, so it is opened again; "12.5" has one separator and
        // is stored.
        show(form, pin);
        input.setText("12.5");
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 1000, 0));
        assertEquals("12.5", form.getString("pin"));

        // A tall field below the keyboard line: multi-line, the screen shrinks while it is open; Back commits.
        show(form, note);
        assertEquals(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT, input.getInputType());
        // The height drops by the same amount the field's top margin moves up (1500 to 760), so
        // the open field stays above the keyboard.
        assertEquals(1920 - 740, ScreenScale.heightDp);
        assertEquals(1500 - 740, ((RelativeLayout.LayoutParams) input.getLayoutParams()).topMargin);
        input.setText("two\nlines");
        // Back commits the multi-line text and gives the screen its full 1920 height again.
        app.activity.onBackPressed();
        assertEquals("two\nlines", form.getString("note"));
        assertEquals(1920, ScreenScale.heightDp);
    }

    @Test
    public void dateAndTimeFieldsOpenTheirDialogs() {
        ColumnDef day = OnScreen.column("day", 2);
        day.format = "dd.MM.yyyy";
        ColumnDef at = OnScreen.column("at", 2);
        at.format = "HH:mm";
        ValueTable data = new ValueTable();
        data.addEntry("day", "05.03.2024");
        data.addEntry("at", "not a time");
        FormRenderer form = OnScreen.form(view.game, data, day, at);

        show(form, day);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, shadowOf(date).getYear());
        assertEquals(2, shadowOf(date).getMonthOfYear());
        // Calendar months start at 0, so the field's third month shows as 2 in the dialog.
        assertEquals(5, shadowOf(date).getDayOfMonth());
        // Month 0 is written back as 01 by the dd.MM.yyyy format.
        date.updateDate(2025, 0, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so any commit posted by the button runs before the form is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("31.01.2025", form.getString("day"));

        // An unparsable value starts at now; the time dialog shows 24 hours.
        Calendar now = Calendar.getInstance();
        show(form, at);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(time).getIs24HourView());
        assertEquals(now.get(Calendar.HOUR_OF_DAY), shadowOf(time).getHourOfDay());
        // HH:mm zero-pads both parts, so 7 and 5 are stored as 07:05.
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("07:05", form.getString("at"));
    }

    @Test
    public void aListFieldCommitsTheChosenOption() {
        ColumnDef city = OnScreen.column("city", 3);
        // Source type 1 takes the options from combo.values in the order they were added.
        city.combo.sourceType = 1;
        city.combo.values.add("Kyiv");
        city.combo.values.add("Lviv");
        ValueTable data = new ValueTable();
        data.addEntry("city", "Kyiv");
        FormRenderer form = OnScreen.form(view.game, data, city);

        show(form, city);
        assertEquals(View.VISIBLE, view.spinner.getVisibility());
        // A blank first row, then the options.
        assertEquals(3, view.spinner.getAdapter().getCount());
        // Index 2 because row 0 is the blank row and row 1 is Kyiv.
        assertEquals("Lviv", view.spinner.getAdapter().getItem(2));
        // Selecting a row commits at once and hides the spinner, with no separate confirm step.
        view.spinner.setSelection(2);
        assertEquals("Lviv", form.getString("city"));
        assertEquals(View.INVISIBLE, view.spinner.getVisibility());

        // Choosing the value the field has changes nothing.
        form.putString("city", "Lviv");
        show(form, city);
        view.spinner.setSelection(2);
        assertEquals("Lviv", form.getString("city"));
        // A dispatcher state still at 0 is how the test tells that re-choosing the current value
        // sent nothing.
        assertEquals(0, view.game.dispatcher.state);
    }

    @Test
    public void aCameraPhotoIsTurnedShrunkAndSentToTheField() throws Exception {
        ColumnDef photo = OnScreen.column("photo", 4);
        // offsetX 2 opens the camera for a picture field; the gallery test uses offsetX 1 for a
        // picker.
        photo.bounds.offsetX = 2;
        // link.key names the form entry that receives the sent file's id; the photo field's own
        // entry is not where it goes.
        photo.link.key = "photo_id";
        FormRenderer form = OnScreen.form(view.game, new ValueTable(), photo);

        show(form, photo);
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 1 marks the camera photo; the same code is given back to onActivityResult.
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera would write to the external-cache file named by the output uri, so the test
        // creates that file itself before reporting success.
        assertTrue(output.getLastPathSegment(), output.getLastPathSegment().matches("sc_photo_\\d+\\.jpg"));
        // A 2000x1500 shot tagged ROTATE_90 is 1500 wide and 2000 high once upright.
        File shot = jpeg(new File(app.activity.getExternalCacheDir(), output.getLastPathSegment()), 2000, 1500,
                ExifInterface.ORIENTATION_ROTATE_90);
        app.activity.onActivityResult(1, Activity.RESULT_OK, null);

        // turned upright, the portrait keeps its aspect inside the 1024x768 limits
        Bitmap sent = BitmapFactory.decodeFile(shot.getPath());
        // The upright picture is scaled so its height meets the limit h from getMaxSize: width =
        // 1500 * h / 2000, and 576 follows for h = 768. The result replaces the shot at its own
        // path.
        assertEquals(576, sent.getWidth());
        assertEquals(photo.imageLimits.getMaxSize(), sent.getHeight());
        String id = form.getString("photo_id");
        // The id stored under photo_id maps, in blobList, to the path of the file that was sent.
        assertEquals(shot.getPath(), view.game.screens.tlSelf.blobList.getPath(id));

        // A cancelled camera sends nothing.
        form.putString("photo_id", "");
        show(form, photo);
        // RESULT_CANCELED sends nothing and leaves the cleared id empty.
        app.activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("", form.getString("photo_id"));
    }

    @Test
    public void galleryPicksAndFilesAreSentAndAFieldVideoPlaysUntilBack() throws Exception {
        // Makes Gallery answer queries on the media authority that the content uris below use.
        Robolectric.setupContentProvider(Gallery.class, "media");
        ColumnDef picture = OnScreen.column("picture", 4);
        picture.bounds.offsetX = 1;
        picture.link.key = "picture_id";
        ColumnDef clip = OnScreen.column("clip", 8);
        clip.bounds.offsetX = 1;
        clip.link.key = "clip_id";
        ColumnDef report = OnScreen.column("report", 11);
        report.link.key = "report_id";
        ColumnDef intro = OnScreen.column("intro", 8);
        FormRenderer form = OnScreen.form(view.game, new ValueTable(), picture, clip, report, intro);

        show(form, picture);
        ShadowActivity.IntentForResult pick = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Request code 2 marks an image pick; video picks use 3 and file picks use 4.
        assertEquals(2, pick.requestCode);
        Gallery.path = jpeg(new File(app.activity.getCacheDir(), "IMG_1.jpg"), 600, 400, ExifInterface.ORIENTATION_NORMAL).getPath();
        app.activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(Gallery.path, view.game.screens.tlSelf.blobList.getPath(form.getString("picture_id")));
        // An item the gallery no longer holds leaves the field as it was.
        String pictureId = form.getString("picture_id");
        // With no row for the next uri, the pick resolves to no file.
        Gallery.path = null;
        show(form, picture);
        // Takes the picker intent that show started off the queue, so the later lookups see the
        // next one.
        shadowOf(app.activity).getNextStartedActivityForResult();
        app.activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        assertEquals(pictureId, form.getString("picture_id"));

        show(form, clip);
        pick = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        assertEquals(3, pick.requestCode);
        File video = new File(app.activity.getCacheDir(), "VID_1.mp4");
        // Only the resolved path is checked, so a few bytes of content are enough.
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        Gallery.path = video.getPath();
        app.activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        String clipId = form.getString("clip_id");
        assertEquals(video.getPath(), view.game.screens.tlSelf.blobList.getPath(clipId));

        show(form, report);
        pick = shadowOf(app.activity).getNextStartedActivityForResult();
        // A file field uses GET_CONTENT instead of PICK and gets its own request code.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(4, pick.requestCode);
        File file = new File(app.activity.getExternalCacheDir(), "report.pdf");
        java.nio.file.Files.write(file.toPath(), new byte[] {'%', 'P'});
        // The file already in the external cache under the uri's last segment is sent as it is.
        app.activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/document/report.pdf")));
        assertEquals(file.getPath(), view.game.screens.tlSelf.blobList.getPath(form.getString("report_id")));
        // A file of another app's provider is copied into the cache and sent from there.
        Uri notes = Uri.parse("content://docs/document/notes.txt");
        // Robolectric's resolver serves this stream for the uri; the copy is written under the
        // uri's last path segment.
        shadowOf(app.activity.getContentResolver()).registerInputStream(notes, new ByteArrayInputStream("hi".getBytes()));
        show(form, report);
        shadowOf(app.activity).getNextStartedActivityForResult();
        app.activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(notes));
        File copy = new File(app.activity.getExternalCacheDir(), "notes.txt");
        assertEquals("hi", new String(java.nio.file.Files.readAllBytes(copy.toPath())));
        assertEquals(copy.getPath(), view.game.screens.tlSelf.blobList.getPath(form.getString("report_id")));

        // Source 0 plays the field's video; Back stops it first.
        form.putString("intro", clipId);
        show(form, intro);
        assertEquals(video.getPath(), shadowOf(view.videoView).getVideoPath());
        assertEquals(View.VISIBLE, view.videoView.getVisibility());
        app.activity.onBackPressed();
        assertEquals(View.INVISIBLE, view.videoView.getVisibility());
        // After Back stops playback, the session's ready flag is expected to be off.
        assertFalse(view.game.session.flags.isReady());
    }

    @Test
    public void browserCheckboxAndRadioFields() {
        ColumnDef site = OnScreen.column("site", 13);
        ColumnDef agree = OnScreen.column("agree", 7);
        ColumnDef small = OnScreen.column("small", 17);
        // Both radios share group 4, so choosing one clears the other.
        small.group = 4;
        ColumnDef large = OnScreen.column("large", 17);
        large.group = 4;
        ValueTable data = new ValueTable();
        data.addEntry("site", "https://example.org/a");
        data.addEntry("agree", "0");
        data.addEntry("small", "1");
        data.addEntry("large", "0");
        FormRenderer form = OnScreen.form(view.game, data, site, agree, small, large);

        show(form, site);
        // The browser opens through a chooser that wraps a VIEW intent for the field's url.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.org/a", browse.getDataString());

        // Each open of a checkbox flips it: "0" to "1", then back to "0".
        show(form, agree);
        assertEquals("1", form.getString("agree"));
        show(form, agree);
        assertEquals("0", form.getString("agree"));

        show(form, large);
        assertEquals("1", form.getString("large"));
        assertEquals("0", form.getString("small"));
        // A chosen radio stays chosen.
        show(form, large);
        assertEquals("1", form.getString("large"));
    }

    /** A photo of the given codes side by side (white between them), saved as the camera would. */
    private static void photo(File file, BitMatrix... codes) throws Exception {
        // Each code gets 40 white pixels before it, with 40 after the last and 40 above and below.
        // One 200x200 code gives a 280x280 bitmap; no codes give a blank 40x80 one.
        int width = 40, height = 0;
        for (BitMatrix code : codes) {
            width += code.getWidth() + 40;
            height = Math.max(height, code.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height + 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        int left = 40;
        for (BitMatrix code : codes) {
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // The 40 added to y is the top margin; left tracks where the current code
                        // starts.
                        bitmap.setPixel(left + x, 40 + y, Color.BLACK);
                    }
                }
            }
            left += code.getWidth() + 40;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * Opens the scanner field and checks that the camera started with request code 0 and an
     * sc_scan_ output name. It returns the file the camera would write, which the caller fills, or
     * leaves absent, before delivering the result.
     */
    private File scan(FormRenderer form, ColumnDef column) {
        show(form, column);
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getLastPathSegment().matches("sc_scan_\\d+\\.jpg"));
        return new File(app.activity.getExternalCacheDir(), output.getLastPathSegment());
    }

    @Test
    public void aScannedPhotoGivesItsCodesValue() throws Exception {
        ColumnDef code = OnScreen.column("code", 14);
        FormRenderer form = OnScreen.form(view.game, new ValueTable(), code);

        // The 200x200 QR code becomes a 280x280 photo through the margins added by photo.
        photo(scan(form, code), new QRCodeWriter().encode("https://example.org/p/15", BarcodeFormat.QR_CODE, 200, 200));
        app.activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("https://example.org/p/15", ShadowToast.getTextOfLatestToast());
        // The toast shows the decoded text, while the field stores it with a "url: " prefix.
        assertEquals("url: https://example.org/p/15", form.getString("code"));

        // Two codes: each is shown, the field gets the last one's value.
        photo(scan(form, code), new DataMatrixWriter().encode("BOX-7", BarcodeFormat.DATA_MATRIX, 120, 120),
                new Code128Writer().encode("PALLET-42", BarcodeFormat.CODE_128, 360, 120));
        // Counted before the result, so exactly two new toasts, one per code, can be checked.
        int shown = ShadowToast.shownToastCount();
        app.activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        // Either value is accepted, since the test does not fix which code is reported last.
        assertTrue(form.getString("code").equals("BOX-7") || form.getString("code").equals("PALLET-42"));
        assertEquals(form.getString("code"), ShadowToast.getTextOfLatestToast());

        // A photo with no code, and no photo at all: the error is shown and the field gets "".
        photo(scan(form, code));
        app.activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("Ошибка сканирования: Ничего не найдено", ShadowToast.getTextOfLatestToast());
        assertEquals("", form.getString("code"));
        form.putString("code", "old");
        // The camera file is never written here, so there is no photo; the field is cleared even
        // though it held "old".
        scan(form, code);
        app.activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("Ошибка сканирования: Не удалось настроить детектор", ShadowToast.getTextOfLatestToast());
        assertEquals("", form.getString("code"));
    }
}
