package app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.render.ScreenScale;
import localization.Viewport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyledCanvasTest {
    private StyledCanvas canvas;

    @Before
    public void halfScale() {
        // 540 px across 1080 design units: one design unit is half a pixel.
        Viewport viewport = new Viewport();
        viewport.width = 540;
        viewport.height = 960;
        ScreenScale.updateScale(viewport);
        canvas = new StyledCanvas();
    }

    private int pixel(int x, int y) {
        return canvas.getBuffer().getPixel(x, y);
    }

    @Test
    public void frameIsFlatGradientOrNothing() {
        canvas.drawStroke(0, 0, 200, 200, 0, Color.YELLOW, 0, Color.BLACK, 0, true, 4);
        assertEquals(Color.YELLOW, pixel(50, 50));
        assertEquals(Color.BLACK, pixel(100, 50));
        // A vertical gradient (type 2) runs from the fill colour at the top to the second colour at the bottom of the box.
        canvas.drawStroke(300, 0, 500, 200, 0, Color.RED, Color.BLUE, 0, 2, true, 1);
        assertTrue(Color.red(pixel(200, 1)) > 240);
        assertTrue(Color.blue(pixel(200, 98)) > 240);
        // Neither a fill nor a line colour: nothing is drawn.
        canvas.drawStroke(600, 0, 800, 200, 0, 0, Color.BLUE, 0, 0, true, 1);
        assertEquals(0, pixel(350, 50));
    }

    @Test
    public void centredBitmapMovesByHalfTheSpareSpace() {
        Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // A 400×400 box is 200×200 px; the bitmap fits as 200×100 px, so 50 px are left above and below.
        assertTrue(canvas.drawScaledBitmap(wide, 0, 0, 400, 400, 1));
        assertEquals(0, pixel(100, 45));
        assertEquals(Color.RED, pixel(100, 55));
        assertEquals(Color.RED, pixel(100, 145));
        assertEquals(0, pixel(100, 155));
        // Position 0 fits the same bitmap to the top of its box.
        assertTrue(canvas.drawScaledBitmap(wide, 600, 0, 400, 400, 0));
        assertEquals(Color.RED, pixel(400, 5));
        assertEquals(0, pixel(400, 105));
    }
}
