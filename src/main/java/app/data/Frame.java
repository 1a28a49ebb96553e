package app.data;

import android.graphics.Bitmap;

/**
 * Decoded photo handed to the barcode detector (ConfigFlags.loadFrame builds it, MainScreen scans it).
 */
public class Frame {
    private final Bitmap bitmap;

    public Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
