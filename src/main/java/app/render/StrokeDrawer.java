package app.render;

import app.draw.StyledCanvas;
import app.draw.StyledPaint;

public class StrokeDrawer
{
    private final StyledPaint paint = new StyledPaint();

    public void drawStroke(StyledCanvas canvas, int left, int top, int right, int bottom, int radius, int fillColor, int gradientEndColor, int lineColor, int gradientType, boolean available, int lineWidth)
    {
        // The paint is reused across calls, so its mode, colours and gradient are cleared first;
        // otherwise the previous stroke's settings would carry over.
        this.paint.resetState();

        // A zero gradientType selects flat colours, where 0 means "no colour". Any other value
        // draws a gradient from fillColor to gradientEndColor instead.
        if (gradientType == 0)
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
                canvas.drawRoundedRect(left, top, right, bottom, radius, radius, this.paint);
            }
        }
        else
        {
            this.paint.setStrokeWidth(lineWidth);
            // The shader works on the canvas, so its end points are in pixels like the drawn box.
            this.paint.setGradient(gradientType, ScreenScale.toScreenX(left), ScreenScale.toScreenY(top), ScreenScale.toScreenX(right), ScreenScale.toScreenY(bottom), fillColor, gradientEndColor);
            canvas.drawRoundedRect(left, top, right, bottom, radius, radius, this.paint);
        }
    }
}
