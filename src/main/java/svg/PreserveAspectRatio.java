package svg;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The SVG preserveAspectRatio setting: how a view box is aligned and scaled into a viewport.
 */
public class PreserveAspectRatio {
    /** Alignment names in SVG order; index 0 is "none" (stretch). */
    private static final String[] ALIGNMENTS = {"none", "xMinYMin", "xMidYMin", "xMaxYMin",
            "xMinYMid", "xMidYMid", "xMaxYMid", "xMinYMax", "xMidYMax", "xMaxYMax"};

    /** The SVG default: centred, whole box visible. */
    public static final PreserveAspectRatio DEFAULT = new PreserveAspectRatio(5, false);

    /** Index into the alignment names, 0 meaning no uniform scaling. */
    public final int alignment;
    /** True for "slice" (cover the viewport), false for "meet" (fit inside it). */
    public final boolean slice;

    public PreserveAspectRatio(int alignment, boolean slice) {
        this.alignment = alignment;
        this.slice = slice;
    }

    /** Reads "xMidYMid meet" style text; unknown or empty text gives the default. */
    public static PreserveAspectRatio parse(String text) {
        if (text == null) return DEFAULT;
        String[] parts = text.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) return DEFAULT;
        int index = -1;
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            if (ALIGNMENTS[i].equals(parts[0])) index = i;
        }
        if (index == -1) return DEFAULT;
        boolean slice = parts.length > 1 && parts[1].equals("slice");
        return new PreserveAspectRatio(index, slice);
    }

    /**
     * The matrix that maps the box (minX, minY, width, height) into the viewport rectangle.
     */
    public Matrix toMatrix(Stroke.Matrix2 box, RectF viewport) {
        Matrix matrix = new Matrix();
        if (box == null || box.width <= 0 || box.height <= 0) {
            matrix.setTranslate(viewport.left, viewport.top);
            return matrix;
        }
        float sx = viewport.width() / box.width;
        float sy = viewport.height() / box.height;
        float tx = viewport.left;
        float ty = viewport.top;
        if (alignment != 0) {
            float s = slice ? Math.max(sx, sy) : Math.min(sx, sy);
            sx = s;
            sy = s;
            float freeX = viewport.width() - box.width * s;
            float freeY = viewport.height() - box.height * s;
            int col = (alignment - 1) % 3;
            int row = (alignment - 1) / 3;
            tx += freeX * col / 2f;
            ty += freeY * row / 2f;
        }
        matrix.setTranslate(-box.minX, -box.minY);
        matrix.postScale(sx, sy);
        matrix.postTranslate(tx, ty);
        return matrix;
    }
}
