/*
 * Holds shared static scaling state that converts between design units and screen pixels.
 * updateScale derives baseScale from a viewport, and every conversion multiplies or divides by it;
 * the toScreen methods also add the offsets and, while zoom is enabled, multiply by zoomScale. The
 * dp size (widthDp/heightDp) and the design size (designWidth/designHeight) are kept in step
 * through baseScale, each pair computed from the other. setFromScreen saves the dp size into
 * DEFAULTS so refresh can restore it, and commitPendingHeight/applyPendingHeight snapshot and
 * restore heightDp in the same way. Conversions made before updateScale runs use the initial
 * baseScale of 0.3.
 */
package app.render;

import app.process.AppController;
import app.process.AppUtils;
import localization.Viewport;

public class ScreenScale
{
    /**
     * Screen size in dp units; applySize rewrites it from a viewport and setDesignSize rewrites it
     * from a design size.
     */
    public static int widthDp = 360;
    public static int heightDp = 640;
    /**
     * Snapshot of heightDp taken by commitPendingHeight and written back by applyPendingHeight; it
     * is public, so other code can also set it directly.
     */
    public static int pendingHeightDp;

    private static int designWidth = 1080;
    private static int designHeight = 1920;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static float userScale = 1.0f;
    /**
     * Pixels per design unit, set by updateScale against a 1080x1920 design; every conversion
     * below depends on it.
     */
    private static float baseScale = 0.3f;
    private static float zoomScale = 1.0f;
    private static boolean zoomed = false;
    /**
     * Saved dp size, written by setFromScreen and reapplied by refresh.
     */
    private static final Viewport DEFAULTS = new Viewport();

    /**
     * Takes the viewport size as the dp size and derives the design size by dividing by baseScale;
     * e.g. a viewport 540 wide with baseScale 0.5 gives widthDp 540 and designWidth 1080.
     */
    private static void applySize(Viewport viewport)
    {
        ScreenScale.widthDp = AppUtils.roundToInt(viewport.width);
        ScreenScale.heightDp = AppUtils.roundToInt(viewport.height);
        ScreenScale.designWidth = AppUtils.roundToInt(AppUtils.toFloat(ScreenScale.widthDp) / ScreenScale.baseScale);
        ScreenScale.designHeight = AppUtils.roundToInt(AppUtils.toFloat(ScreenScale.heightDp) / ScreenScale.baseScale);
    }

    /**
     * Saves the current dp size into DEFAULTS before it is replaced by one derived from the
     * renderer's size, so a later refresh can return to the saved size.
     */
    public static void setFromScreen(FormRenderer renderer)
    {
        DEFAULTS.width = AppUtils.toFloat(ScreenScale.widthDp);
        DEFAULTS.height = AppUtils.toFloat(ScreenScale.heightDp);
        setDesignSize(renderer.getWidth(), renderer.getHeight());
    }

    /**
     * Inverse of applySize: the design size is given, and the dp size is the design size times
     * baseScale, rounded.
     */
    private static void setDesignSize(int width, int height)
    {
        ScreenScale.designWidth = width;
        ScreenScale.designHeight = height;
        ScreenScale.widthDp = AppUtils.roundToInt(AppUtils.toFloat(ScreenScale.designWidth) * ScreenScale.baseScale);
        ScreenScale.heightDp = AppUtils.roundToInt(AppUtils.toFloat(ScreenScale.designHeight) * ScreenScale.baseScale);
    }

    public static void updateScale(Viewport viewport)
    {
        // Desk mode fits the whole 1080x1920 design inside the viewport by taking the smaller
        // ratio (e.g. 1200x1920 gives min(1.11, 1.0) = 1.0) and sets the text scale to
        // 1/baseScale; otherwise only the width decides the scale and the text scale is left
        // unchanged.
        if (AppController.isDeskMode())
        {
            ScreenScale.baseScale = Math.min(viewport.width / 1080.0f, viewport.height / 1920.0f);
            ScreenScale.applySize(viewport);
            ScreenScale.setTextScale(1.0f / ScreenScale.baseScale);
        }
        else
        {
            ScreenScale.baseScale = viewport.width / 1080.0f;
            ScreenScale.applySize(viewport);
        }
    }

    public static void setTextScale(float scale)
    {
        // A zero scale falls back to the zoom factor alone; any other value is multiplied by it.
        ScreenScale.userScale = scale == 0.0f ? ScreenScale.zoomScale : scale * ScreenScale.zoomScale;
    }

    public static float getTextScale()
    {
        // The global AppController.textScale is added to the scale, not multiplied with it.
        return ScreenScale.userScale + AppController.textScale;
    }

    public static float getZoom()
    {
        return ScreenScale.zoomScale;
    }

    public static void reset()
    {
        ScreenScale.zoomScale = 1.0f;
        ScreenScale.offsetX = 0;
        ScreenScale.offsetY = 0;
        ScreenScale.zoomed = false;
    }

    public static void enableZoom()
    {
        ScreenScale.zoomed = true;
    }

    public static void disableZoom()
    {
        ScreenScale.zoomed = false;
    }

    public static void setOffset(int x, int y)
    {
        ScreenScale.offsetX = x;
        ScreenScale.offsetY = y;
    }

    public static int getOffsetX()
    {
        return ScreenScale.offsetX;
    }

    public static int getOffsetY()
    {
        return ScreenScale.offsetY;
    }

    public static int toPixels(float value)
    {
        return AppUtils.roundToInt(value * ScreenScale.baseScale);
    }

    public static int toPixelsInt(int value)
    {
        return AppUtils.roundToInt(AppUtils.toFloat(value) * ScreenScale.baseScale);
    }

    /**
     * Inverse of toPixelsInt, up to rounding.
     */
    public static int toDp(int value)
    {
        return AppUtils.roundToInt(AppUtils.toFloat(value) / ScreenScale.baseScale);
    }

    public static int toScreenX(int value)
    {
        // The offset is added before scaling, so offsets are in design units; e.g. value 100,
        // offsetX 20 and baseScale 0.5 give 60, which becomes 120 when zoomed with zoomScale 2.
        float result = ScreenScale.zoomed ? (AppUtils.toFloat(value + ScreenScale.offsetX) * ScreenScale.baseScale) * ScreenScale.zoomScale : AppUtils.toFloat(value + ScreenScale.offsetX) * ScreenScale.baseScale;
        return AppUtils.roundToInt(result);
    }

    public static int toScreenY(int value)
    {
        float result = ScreenScale.zoomed ? (AppUtils.toFloat(value + ScreenScale.offsetY) * ScreenScale.baseScale) * ScreenScale.zoomScale : AppUtils.toFloat(value + ScreenScale.offsetY) * ScreenScale.baseScale;
        return AppUtils.roundToInt(result);
    }

    public static int toScreenFloat(float value)
    {
        float result = ScreenScale.zoomed ? (value * ScreenScale.baseScale) * ScreenScale.zoomScale : value * ScreenScale.baseScale;
        return AppUtils.roundToInt(result);
    }

    public static int toScreenDp(float value)
    {
        // Divides by baseScale, turning pixels back into design units, then applies the zoom
        // factor only while zoom is enabled.
        return AppUtils.roundToInt(ScreenScale.zoomed ? (value / ScreenScale.baseScale) * ScreenScale.zoomScale : value / ScreenScale.baseScale);
    }

    public static int getHeight()
    {
        // The visible design height shrinks as zoomScale grows, whether or not the zoomed flag is
        // set.
        return AppUtils.roundToInt(AppUtils.toFloat(ScreenScale.designHeight) / ScreenScale.zoomScale);
    }

    public static int getWidth()
    {
        return AppUtils.roundToInt(AppUtils.toFloat(ScreenScale.designWidth) / ScreenScale.zoomScale);
    }

    public static int getHeightDp()
    {
        return ScreenScale.heightDp;
    }

    public static int getWidthDp()
    {
        return ScreenScale.widthDp;
    }

    public static void commitPendingHeight()
    {
        ScreenScale.pendingHeightDp = ScreenScale.heightDp;
    }

    public static boolean applyPendingHeight()
    {
        // Returns true only when heightDp actually changed.
        if (ScreenScale.heightDp != ScreenScale.pendingHeightDp)
        {
            ScreenScale.heightDp = ScreenScale.pendingHeightDp;
            return true;
        }

        return false;
    }

    public static void refresh()
    {
        // Restores the dp size saved by setFromScreen and recomputes the design size with the
        // current baseScale.
        ScreenScale.applySize(DEFAULTS);
    }
}
