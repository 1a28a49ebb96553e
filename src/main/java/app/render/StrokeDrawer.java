package app.render;

import app.draw.StyledCanvas;
import app.draw.StyledPaint;

public class StrokeDrawer
{
    private final StyledPaint paint = new StyledPaint();

    public void drawStroke(StyledCanvas canvas, int offsetX, int offsetY, int offsetW, int offsetH, int radius, int fillColor, int strokeColor, int lineColor, int lineAlpha, boolean available, int lineWidth)
    {
        // The paint is reused across calls, so its mode, colours and gradient are cleared first;
        // otherwise the previous stroke's settings would carry over.
        this.paint.resetState();

        // A zero lineAlpha selects flat colours, where 0 means "no colour". Any other value draws
        // a gradient from fillColor to strokeColor instead.
        if (lineAlpha == 0)
        {
            boolean drawn = false;
            if (lineColor != 0)
            {
                if (fillColor != 0)
                {
                    this.paint.useFillAndStroke();
                    this.paint.setColors(fillColor, lineColor);
                }
                else
                {
                    this.paint.useStroke();
                    this.paint.setStrokeColor(lineColor);
                }

                drawn = true;
            }
            else if (fillColor != 0)
            {
                this.paint.useFill();
                this.paint.setFillColor(fillColor);
                drawn = true;
            }

            this.paint.setStrokeWidth(lineWidth);

            // When lineColor and fillColor are both 0, nothing is drawn.
            if (drawn)
            {
                canvas.drawRoundedRect(offsetX, offsetY, offsetW, offsetH, radius, radius, this.paint);
            }
        }
        else
        {
            this.paint.setStrokeWidth(lineWidth);
            // The shader works on the canvas, so its end points are in pixels like the drawn box.
            this.paint.setGradient(lineAlpha, ScreenScale.toScreenX(offsetX), ScreenScale.toScreenY(offsetY), ScreenScale.toScreenX(offsetW), ScreenScale.toScreenY(offsetH), fillColor, strokeColor);
            canvas.drawRoundedRect(offsetX, offsetY, offsetW, offsetH, radius, radius, this.paint);
        }
    }
}
