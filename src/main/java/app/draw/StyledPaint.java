/*
 * Paint subclass carrying the fill colour, stroke colour, draw-mode flags and optional gradient
 * that StyledCanvas reads to choose how many passes to draw and in which style. The use methods
 * reset everything, including both colours back to opaque black, before setting one mode flag, so
 * colours must be set after choosing a mode. Each colour setter clears the gradient, which is why
 * setGradient assigns colours before creating it.
 */
package app.draw;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import app.process.AppController;

public class StyledPaint extends Paint {
    public int redColor = 0xFFFF0000;
    public int fillColor;
    public int strokeColor;
    public boolean fillOnly;
    public boolean strokeOnly;
    /**
     * The use methods set at most one of these three flags, and StyledCanvas checks
     * fill-and-stroke first, then fill, then stroke.
     */
    public boolean fillAndStroke;
    public int whiteColor = 0xFFFFFFFF;
    public int greenColor = 0xFF00FF00;
    public int yellowColor = 0xFFFFFF00;
    public int blackColor = 0xFF000000;
    /**
     * When non-null, StyledCanvas installs this gradient and leaves the paint colour untouched.
     */
    public LinearGradient shader;

    public StyledPaint() {
        super();
        resetState();
    }

    public StyledPaint(boolean antiAlias) {
        super(Paint.ANTI_ALIAS_FLAG);
        resetState();
    }

    /**
     * Paint.reset also clears the style, typeface and installed shader of the underlying Paint;
     * the extra fields then go back to black with no mode.
     */
    public void resetState() {
        reset();
        fillColor = 0xFF000000;
        strokeColor = 0xFF000000;
        fillOnly = false;
        strokeOnly = false;
        fillAndStroke = false;
        shader = null;
    }

    public int getTextHeight() {
        Rect bounds = new Rect();
        String heightString = "Xy)"; // Строка для вычисления высоты букв, включая те, у которых есть выступающие части.
        this.getTextBounds(heightString, 0, heightString.length(), bounds); // Получаем прямоугольник, который содержит данную надпись.
        return bounds.height(); // Возвращаем высоту этого прямоугольника.
    }

    public int getTextWidth(String text) {
        // getTextBounds measures drawn ink, so spaces, which have none, would be dropped at the
        // ends; underscores stand in for them to keep their width.
        text = text.replace(" ", "_");
        Rect bounds = new Rect();
        this.getTextBounds(text, 0, text.length(), bounds); // Получаем прямоугольник, который содержит данную надпись.
        return bounds.width(); // Возвращаем ширину этого прямоугольника.
    }


    public void useFill() {
        resetState();
        strokeOnly = false;
        fillOnly = true;
        fillAndStroke = false;
    }

    public void useFillAndStroke() {
        resetState();
        strokeOnly = false;
        fillOnly = false;
        fillAndStroke = true;
    }

    /**
     * Example: type 2 from y 0 to 100 blends color1 into color2 downwards, and MIRROR repeats the
     * blend reversed past the ends. Both colours are set to color1 so StyledCanvas draws a single
     * FILL_AND_STROKE pass.
     */
    public void setGradient(int type, int screenX1, int screenY1, int screenX2, int screenY2, int color1, int color2) {
        useFillAndStroke();
        setColors(color1, color1);

        // type 2 is a vertical gradient, anything else is horizontal
        if (type == 2) {
            shader = new LinearGradient(screenX1, screenY1, screenX1, screenY2, color1, color2, Shader.TileMode.MIRROR);
        } else {
            shader = new LinearGradient(screenX1, screenY1, screenX2, screenY1, color1, color2, Shader.TileMode.MIRROR);
        }
    }

    public void useStroke() {
        resetState();
        fillOnly = false;
        strokeOnly = true;
        fillAndStroke = false;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        shader = null;
    }

    public void setColors(int fillColor, int strokeColor) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        shader = null;
    }

    public void clearFillColor() {
        fillColor = 0xFFFFFFFF;
        shader = null;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        shader = null;
    }

    /**
     * If creating the typeface throws, the font name is logged and the default family is used with
     * the same bold and italic style.
     */
    public void setFont(String font, boolean isBold, boolean isItalic) {
        int fontStyle = Typeface.NORMAL;

        if (isBold && isItalic) {
            fontStyle = Typeface.BOLD_ITALIC;
        } else if (isItalic) {
            fontStyle = Typeface.ITALIC;
        } else if (isBold) {
            fontStyle = Typeface.BOLD;
        }

        try {
            setTypeface(Typeface.create(font, fontStyle));
        } catch (Exception e) {
            AppController.log("Не удалось установить шрифт: " + font);
            setTypeface(Typeface.create(Typeface.DEFAULT, fontStyle));
        }
    }

    @Override
    public void reset() {
        super.reset();
    }
}
