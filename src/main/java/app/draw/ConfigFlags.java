package app.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.process.AppController;
import app.process.AppUtils;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

/**
 * Reference to an image (a scene canvas, a frame's pen, a fill's brush) by its id, plus the static helpers
 * that move images between the app and other activities.
 */
public class ConfigFlags {
	/** Authority of the FileProvider declared in the manifest. */
	private static final String AUTHORITY = "com.dalreza.Scubis.provider";

	private UUID id = null;

	/**
	 * shared is true for the one instance shared app-wide (AppUtils.sharedFlags).
	 */
	public ConfigFlags(boolean shared) {
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}

	/**
	 * Reads a source text: a UUID text sets the id, any other text leaves none.
	 */
	public void load(String text) {
		id = AppUtils.parseUuidOrDefault(text, null, "");
	}

	/**
	 * Saves the canvas bitmap as a PNG in the app cache and returns its content URI for sharing, or null
	 * when the file cannot be written.
	 */
	public static Uri shareUri(StyledCanvas canvas, Activity activity) {
		try {
			File dir = new File(activity.getCacheDir(), "share");
			if (!dir.exists() && !dir.mkdirs()) {
				AppController.log("shareUri: cannot create " + dir.getAbsolutePath());
				return null;
			}
			File file = new File(dir, "screen_" + AppUtils.nowMillis() + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				canvas.getBuffer().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return FileProvider.getUriForFile(activity, AUTHORITY, file);
		} catch (Exception e) {
			AppUtils.logException(e);
			return null;
		}
	}

	/**
	 * Decodes the image behind the URI into a detector frame; null when it cannot be read or decoded.
	 */
	public static Frame loadFrame(Uri uri, Activity activity) {
		if (uri == null) return null;
		try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
			if (in == null) return null;
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return (bitmap != null) ? new Frame.Builder().setBitmap(bitmap).build() : null;
		} catch (Exception e) {
			AppUtils.logException(e);
			return null;
		}
	}
}
