/*
 * Draws diagram shapes, text, bitmaps and SVG icons into an offscreen ARGB bitmap, taking
 * coordinates in design units and converting most of them to pixels through ScreenScale. A
 * StyledPaint tells each shape method, via applyPaint, whether to fill, stroke or both; when fill
 * and stroke colours differ the shape is drawn twice, fill first and outline on top, and when no
 * mode flag is set nothing is drawn. applyPaint changes the style and colour of the paint passed
 * in, so a paint leaves each call in its last-applied state. Bitmap placement goes through
 * drawScaledBitmap, which fits, stretches or centres the image in a box, and stroke drawing is
 * handed to a StrokeDrawer that receives this canvas.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import app.process.AppController;
import app.process.AppUtils;

import app.map.Point;

import app.render.DiagramLayout;
import app.render.ScreenScale;
import app.render.StrokeDrawer;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.util.ArrayList;

//работает на DP
public class StyledCanvas extends Canvas {
	/**
	 * Offscreen target for every draw call, created after ScreenScale.reset so its size uses the
	 * reset dimensions; getBuffer and snapshot hand out this same live object.
	 */
	private final Bitmap buffer;
    private final StrokeDrawer renderer;

	public StyledCanvas() {
		super(Bitmap.createBitmap(ScreenScale.getWidthDp(), ScreenScale.getHeightDp(), Bitmap.Config.ARGB_8888));
		
		ScreenScale.reset();
		
		buffer = Bitmap.createBitmap(ScreenScale.getWidthDp(), ScreenScale.getHeightDp(), Bitmap.Config.ARGB_8888);
		
		// Redirects drawing from the bitmap given to super, which was sized before the reset, to
		// buffer.
		setBitmap(buffer);
    	
        renderer = new StrokeDrawer();
	}

    /**
     * Resizes bitmap to width by height; with keepAspectRatio the larger of the two
     * source-to-target ratios decides, so the result fits inside the box with one side touching
     * it. Example: a 200x100 source into 100x100 gives ratios 2 and 1, so the result is 100x50.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, Integer width, Integer height, boolean keepAspectRatio) {
        int targetWidth = width;
        int targetHeight = height;

        if (keepAspectRatio) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            float widthScale = (float) originalWidth / width;
            float heightScale = (float) originalHeight / height;

            if (heightScale > widthScale) {
                targetWidth = (int) (originalWidth / heightScale);
                targetHeight = height;
            } else if (widthScale > heightScale) {
                targetWidth = width;
                targetHeight = (int) (originalHeight / widthScale);
            } else if (heightScale == widthScale) {
                targetWidth = width;
                targetHeight = height;
            } else {
                return bitmap;
            }
        }

        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
    }

	/**
	 * Sets style and colour on paint for one pass. With a shader only the style follows the mode
	 * flags and the colour is left as it is; without one, isFill picks the fill pass (fill colour,
	 * or a single FILL_AND_STROKE pass when both colours match) or the stroke pass (stroke
	 * colour). Flags are tested in the order fill-and-stroke, fill, stroke, so the first set one
	 * wins.
	 */
	private void applyPaint(StyledPaint paint, boolean isFill) {
		if (paint.shader!=null) {
			if (paint.fillAndStroke) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
			} else if (paint.fillOnly) {
				paint.setStyle(Paint.Style.FILL);
			} else if (paint.strokeOnly) {
				paint.setStyle(Paint.Style.STROKE);
			}
			
			paint.setShader(paint.shader);
		} else if (paint.fillAndStroke) {
			if (!isFill) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(paint.strokeColor);
			} else {
				// Equal colours let one FILL_AND_STROKE pass replace separate fill and outline
				// draws; callers test the same condition to skip their second draw.
				if (paint.fillColor == paint.strokeColor) {
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setColor(paint.fillColor);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(paint.fillColor);
				}
			}
		} else if (paint.fillOnly) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(paint.fillColor);
		} else if (paint.strokeOnly) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(paint.strokeColor);
		}
	}


	/**
	 * Draws a pie wedge, an arc closed to the centre, inside the square reaching radius on each
	 * side of x,y, starting at rotationAngle and sweeping sectorAngle degrees clockwise.
	 */
	public void drawSector(int x, int y, int radius, int rotationAngle, int sectorAngle, int initAngle, int finalAngle, StyledPaint paint) {
		// The four-float drawArc and drawOval overloads exist only from API 21, so below it
		// nothing is drawn.
		if (Build.VERSION.SDK_INT>=21) {
			float left = x-radius;
			float top = y-radius;
			float right = x+radius;
			float bottom = y+radius;

			// Fill pass first; if fill and stroke colours differ the wedge is drawn filled here
			// and the paint is switched to its outline settings before the common draw below.
			applyPaint(paint, true);
			if (paint.fillAndStroke) {
				if (paint.fillColor!=paint.strokeColor) {
					drawArc(ScreenScale.toScreenX((int) left),
							ScreenScale.toScreenY((int) top),
							ScreenScale.toScreenX((int) right),
							ScreenScale.toScreenY((int) bottom),
							rotationAngle, sectorAngle, true, paint);
					
					applyPaint(paint, false);
				}
			} else if (paint.fillOnly) {

			} else if (paint.strokeOnly) {

			} else {
                // No mode flag is set, so nothing is drawn.
                return;
            }

            // The float bounds are truncated to int and each corner is converted separately with
            // toScreenX or toScreenY.
            left = ScreenScale.toScreenX((int) left);
            top = ScreenScale.toScreenY((int) top);
            right = ScreenScale.toScreenX((int) right);
            bottom = ScreenScale.toScreenY((int) bottom);
            drawArc(left, top, right, bottom, rotationAngle, sectorAngle, true, paint);
		}
	}

	/**
	 * Decodes the image file and places it in the element's bounds according to the element
	 * model's imagePosition; returns false for an empty name, an undecodable file or a failed
	 * draw.
	 */
	public boolean drawFileBitmap(String iconFileName, DiagramLayout.DiagramElement diagramElement) {
		boolean result = false;
		
		if (!iconFileName.isEmpty()) {
            Bitmap bitmap;
            try {
                // decodeFile returns null rather than throwing when the file is missing or not an
                // image, and drawScaledBitmap then returns false.
                bitmap = BitmapFactory.decodeFile(new File(iconFileName).getAbsolutePath(), new BitmapFactory.Options());
            } catch (Exception e) {
                bitmap = null;
                AppUtils.logException(e);
            }
			result = drawScaledBitmap(bitmap, diagramElement.bounds.x, diagramElement.bounds.y, diagramElement.bounds.width, diagramElement.bounds.height, diagramElement.model.imagePosition);
		}
		
		return result;
	}

	/**
	 * Draws bitmap into the design-unit box xDp,yDp,widthDp,heightDp: imagePosition 0 fits it with
	 * its aspect kept at the box's top-left, 3 stretches it to the box, and any other value fits
	 * and centres it. Returns true only after a draw; a null bitmap or any exception gives false,
	 * with the exception logged.
	 */
	public boolean drawScaledBitmap(Bitmap bitmap, int xDp, int yDp, int widthDp, int heightDp, int imagePosition) {
		boolean result = false;
		
		try {
            if (bitmap != null) {
                if (imagePosition == 0) {
                    int bitmapWidth = ScreenScale.toScreenFloat(widthDp);
                    int bitmapHeight = ScreenScale.toScreenFloat(heightDp);
                    Bitmap scaledBitmap = scaleBitmap(bitmap, bitmapWidth, bitmapHeight, true);

                    int sourceSymbolsWidth = ScreenScale.toScreenFloat(widthDp);
                    int sourceSymbolsHeight = ScreenScale.toScreenFloat(heightDp);
                    // The source rectangle spans the box's pixel size from the bitmap's top-left
                    // corner, and the destination is the box converted corner by corner.
                    Rect bGRect = new Rect(0, 0, sourceSymbolsWidth, sourceSymbolsHeight);
                    RectF bFRect = new RectF(ScreenScale.toScreenX(xDp),
                            ScreenScale.toScreenY(yDp),
                            ScreenScale.toScreenX(widthDp + xDp),
                            ScreenScale.toScreenY(heightDp + yDp));
                    drawBitmap(scaledBitmap, bGRect, bFRect, new StyledPaint());
                    result = true;
                } else if (imagePosition == 3) {
                    int bitmapWidth = ScreenScale.toScreenFloat(widthDp);
                    int bitmapHeight = ScreenScale.toScreenFloat(heightDp);
                    // Aspect ratio is not kept, so the bitmap is resized to exactly the box's
                    // pixel size.
                    Bitmap scaledBitmap = scaleBitmap(bitmap, bitmapWidth, bitmapHeight, false);

                    int sourceSymbolsWidth = ScreenScale.toScreenFloat(widthDp);
                    int sourceSymbolsHeight = ScreenScale.toScreenFloat(heightDp);
                    Rect bGRect = new Rect(0, 0, sourceSymbolsWidth, sourceSymbolsHeight);
                    RectF bFRect = new RectF(ScreenScale.toScreenX(xDp),
                            ScreenScale.toScreenY(yDp),
                            ScreenScale.toScreenX(widthDp + xDp),
                            ScreenScale.toScreenY(heightDp + yDp));
                    drawBitmap(scaledBitmap, bGRect, bFRect, new StyledPaint());
                    result = true;
                } else {
                    int bitmapWidth = ScreenScale.toScreenFloat(widthDp);
                    int bitmapHeight = ScreenScale.toScreenFloat(heightDp);
                    Bitmap scaledBitmap = scaleBitmap(bitmap, bitmapWidth, bitmapHeight, true);

					int offsetX = 0;
					int offsetY = 0;
					
					// Half of the spare width, measured in pixels and shifted in design units: a
					// 100-px box and an 80-px bitmap shift by 10 px.
					if (bitmapWidth>scaledBitmap.getWidth()) {
						offsetX =  ScreenScale.toDp(bitmapWidth-scaledBitmap.getWidth())/2;
					}
					
					if (bitmapHeight>scaledBitmap.getHeight()) {
						offsetY =  ScreenScale.toDp(bitmapHeight-scaledBitmap.getHeight())/2;
					}

                    int sourceSymbolsWidth = ScreenScale.toScreenFloat(widthDp);
                    int sourceSymbolsHeight = ScreenScale.toScreenFloat(heightDp);
                    Rect bGRect = new Rect(0, 0, sourceSymbolsWidth, sourceSymbolsHeight);
					// Both corners move by the same offsets, so the destination keeps the box size
					// while shifting toward its centre.
					RectF bFRect = new RectF(ScreenScale.toScreenX(xDp+offsetX),
							ScreenScale.toScreenY(yDp+offsetY),
							ScreenScale.toScreenX(widthDp+xDp+offsetX),
							ScreenScale.toScreenY(heightDp+yDp+offsetY));
					
					drawBitmap(scaledBitmap, bGRect, bFRect, new StyledPaint());
					result = true;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}
			
		return result;
	}
	
	/**
	 * Renders the SVG document scaled by symbolScale with its top-left at x,y; for example width
	 * 20 with symbolScale 1.5 gives a 30-unit side before pixel conversion. A null document draws
	 * nothing, and errors are logged with iconFileName without being rethrown.
	 */
	public void drawSvg(SvgIcon svg, String iconFileName, int x, int y, int width, int height, float symbolScale) {
		SVG svgStroke = svg.getDocument();
		if (svgStroke != null) {
			try {
				int adjustedWidth = ScreenScale.toScreenFloat(symbolScale * width);
				int adjustedHeight = ScreenScale.toScreenFloat(symbolScale * height);
				svgStroke.setDocumentWidth(adjustedWidth);
				svgStroke.setDocumentHeight(adjustedHeight);
				// The viewport is the converted origin plus the same pixel sizes set on the
				// document, so document size and target rectangle match.
				svgStroke.renderToCanvas(this, new RectF(ScreenScale.toScreenX(x),
						ScreenScale.toScreenY(y),
						ScreenScale.toScreenX(x) + adjustedWidth,
						ScreenScale.toScreenY(y) + adjustedHeight));
			} catch (Exception e) {
				AppController.log("ErrorSVGName "+iconFileName);
				AppUtils.logException(e);
			}
		}
	}
	
	/**
	 * Offsets are used as pixels directly, with no ScreenScale conversion, and drawn with a fresh
	 * default paint.
	 */
	public void drawBitmapAt(int dx, int dy, Bitmap symbolSVGBitmap) {
		drawBitmap(symbolSVGBitmap, dx, dy, new StyledPaint());
	}

	/**
	 * Delegates to the StrokeDrawer with this canvas as target, passing every argument through
	 * unchanged.
	 */
	public void drawStroke(int x0, int y0, int x1, int y1, int radius, int fillColor, int gradientEndColor, int lineColor, int gradientType, boolean flag, int lineWidth) {
		renderer.drawStroke(this, x0, y0, x1, y1, radius, fillColor, gradientEndColor, lineColor, gradientType, flag, lineWidth);
	}

	/**
	 * Draws label starting at x on baseline y, filled and then outlined when the two colours
	 * differ, like the shape methods.
	 */
	public void drawLabel(String label, int x, int y, StyledPaint paint, int align) {
		applyPaint(paint, true);
		
		// The position goes through ScreenScale.toScreenDp before toScreenX or toScreenY, whereas
		// the shape methods call toScreenX and toScreenY directly.
		int left_top_x = ScreenScale.toScreenX(ScreenScale.toScreenDp(x));
		int left_top_y = ScreenScale.toScreenY(ScreenScale.toScreenDp(y));
		
		if (paint.fillAndStroke) {
			if (paint.fillColor!=paint.strokeColor) {
				drawText(label, left_top_x, left_top_y, paint);
				applyPaint(paint, false);
			}
		} else if (paint.fillOnly) {

		} else if (paint.strokeOnly) {

		} else {
            return;
        }

        drawText(label, left_top_x, left_top_y, paint);
	}
	
	/**
	 * Draws text at x,y as given, with no ScreenScale conversion and without applyPaint, so the
	 * shader field is not installed here. Differing fill and stroke colours produce a filled pass
	 * and an outlined pass, and needDraw stops a third draw; otherwise one draw uses the style the
	 * flags choose, or the paint's current style when no flag is set.
	 */
	public void drawStyledText(String text, int x, int y, StyledPaint stroke) {
		boolean needDraw = true;
		
		if (stroke.fillAndStroke) {
			if (stroke.fillColor!=stroke.strokeColor) {
				needDraw = false;
				stroke.setStyle(Paint.Style.FILL);
				stroke.setColor(stroke.fillColor);
                float left = x;
                float top = y;
				drawText(text, left, top, stroke);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setColor(stroke.strokeColor);
				drawText(text, left, top, stroke);
			} else {
				stroke.setStyle(Paint.Style.FILL_AND_STROKE);
				stroke.setColor(stroke.fillColor);
			}
		} else if (stroke.fillOnly) {
			stroke.setStyle(Paint.Style.FILL);
			stroke.setColor(stroke.fillColor);
		} else if (stroke.strokeOnly) {
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setColor(stroke.strokeColor);
		}

		if (needDraw) {
			drawText(text, x, y, stroke);
		}
	}
	
	/**
	 * Draws the oval inscribed in l,t,r,b, filled then outlined when the colours differ; it needs
	 * API 21 like drawSector.
	 */
	public void drawEllipse(int l, int t, int r, int b, StyledPaint paint) {
		if (Build.VERSION.SDK_INT>=21) {
			applyPaint(paint, true);
			
			if (paint.fillAndStroke) {
				if (paint.fillColor!=paint.strokeColor) {
					drawOval(ScreenScale.toScreenX(l),
							ScreenScale.toScreenY(t),
							ScreenScale.toScreenX(r),
							ScreenScale.toScreenY(b),
							paint);
					applyPaint(paint, false);
				}
			} else if (paint.fillOnly) {

			} else if (paint.strokeOnly) {

			} else {
                return;
            }

            drawOval(ScreenScale.toScreenX(l),
                            ScreenScale.toScreenY(t),
                            ScreenScale.toScreenX(r),
                            ScreenScale.toScreenY(b),
                            paint);
		}
	}

	/**
	 * Returns the live buffer, the same object as getBuffer, so drawing after the call changes the
	 * returned bitmap.
	 */
	public Bitmap snapshot(int bgWidth, int bgHeight) {
		return getBuffer();
	}

	public Bitmap getBuffer() {
		return buffer;
	}

	/**
	 * Draws a circle centred at dx,dy; width is used as the radius and converted with
	 * toScreenFloat, so width 10 gives a circle 20 units across.
	 */
	public void drawCircleAt(int dx, int dy, int width, StyledPaint strokePaint) {
		applyPaint(strokePaint, true);
		
		if (strokePaint.fillAndStroke) {
			if (strokePaint.fillColor!=strokePaint.strokeColor) {
				float local_x = ScreenScale.toScreenX(dx);
				float local_y = ScreenScale.toScreenY(dy);
				float local_radius = width;
				drawCircle(local_x, local_y, ScreenScale.toScreenFloat(local_radius), strokePaint);
				applyPaint(strokePaint, false);
			}
		} else if (strokePaint.fillOnly) {

		} else if (strokePaint.strokeOnly) {

		} else {
            return;
        }

        drawCircle(ScreenScale.toScreenX(dx),
                        ScreenScale.toScreenY(dy),
                        ScreenScale.toScreenFloat(width),
						strokePaint);
	}

	/**
	 * A line is drawn once, so with fill-and-stroke and different colours it takes the fill colour
	 * from the fill pass; with no mode flag nothing is drawn.
	 */
	public void drawLineSegment(int x0, int y0, int x1, int y1, StyledPaint strokePaint) {
		applyPaint(strokePaint, true);
		if (strokePaint.fillAndStroke) {

		} else if (strokePaint.fillOnly) {

		} else if (strokePaint.strokeOnly) {

		} else {
            return;
        }
		
		drawLine(ScreenScale.toScreenX(x0), ScreenScale.toScreenY(y0), ScreenScale.toScreenX(x1), ScreenScale.toScreenY(y1), strokePaint);
	}
	
	/**
	 * Resets the paint, clearing its mode flags, shader and colours, then fills l,t,r,b in color;
	 * the coordinates reach drawRect unconverted.
	 */
	public void fillRectangle(int l, int t, int r, int b, int color, StyledPaint paint) {
		paint.resetState();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		drawRect(l, t, r, b, paint);
	}
	
	/**
	 * Draws the rectangle l,t,r,b with the same fill-then-outline scheme as drawEllipse,
	 * converting each corner to pixels.
	 */
	public void drawRectangle(int l, int t, int r, int b, StyledPaint paint) {
		applyPaint(paint, true);
		
		if (paint.fillAndStroke) {
			if (paint.fillColor!=paint.strokeColor) {
				drawRect(ScreenScale.toScreenX(l),
						ScreenScale.toScreenY(t),
						ScreenScale.toScreenX(r),
						ScreenScale.toScreenY(b),
					paint);
				applyPaint(paint, false);
			}
		} else if (paint.fillOnly) {

		} else if (paint.strokeOnly) {

		} else {
            return;
        }

        drawRect(ScreenScale.toScreenX(l),
                        ScreenScale.toScreenY(t),
                        ScreenScale.toScreenX(r),
                        ScreenScale.toScreenY(b),
                            paint);
	}
	
	/**
	 * dx and dy are the corner radii, converted with toScreenFloat; the rectangle is built once
	 * and reused for both passes.
	 */
	public void drawRoundedRect(int l, int t, int r, int b, int dx, int dy, StyledPaint paint) {
		RectF rect = new RectF();
		rect.left = ScreenScale.toScreenX(l);
		rect.top = ScreenScale.toScreenY(t);
		rect.right = ScreenScale.toScreenX(r);
		rect.bottom = ScreenScale.toScreenY(b);
		
		applyPaint(paint, true);
		
		if (paint.fillAndStroke) {
			if (paint.fillColor != paint.strokeColor) {
				drawRoundRect(rect,
						ScreenScale.toScreenFloat(dx),
						ScreenScale.toScreenFloat(dy),
						paint);
				applyPaint(paint, false);
			}
		} else if (paint.fillOnly) {

		} else if (paint.strokeOnly) {

		} else {
            return;
        }

        drawRoundRect(rect,
                        ScreenScale.toScreenFloat(dx),
                        ScreenScale.toScreenFloat(dy),
                    paint);
	}

	/**
	 * Draws a ring segment centred at x,y: diameter1 bounds the outer arc and diameter0 the inner
	 * one, each value taken as the distance from the centre to the edge of its bounding square.
	 */
	public void drawRingSector(int x, int y, int diameter0, int diameter1, int rotationAngle, int sectorAngle, StyledPaint paint) {
		int left0 = x - diameter0;
		int right0 = x + diameter0;
		int top0 = y - diameter0;
		int bottom0 = y + diameter0;

		int left1 = x - diameter1;
		int right1 = x + diameter1;
		int top1 = y - diameter1;
		int bottom1 = y + diameter1;

		RectF outerRect = new RectF(
				ScreenScale.toScreenX(left1), 
				ScreenScale.toScreenY(top1), 
				ScreenScale.toScreenX(right1), 
				ScreenScale.toScreenY(bottom1)
		);
		
		RectF innerRect = new RectF(
				ScreenScale.toScreenX(left0), 
				ScreenScale.toScreenY(top0), 
				ScreenScale.toScreenX(right0), 
				ScreenScale.toScreenY(bottom0)
		);
		
		float startAngle =  rotationAngle;
		float sweepAngle =  sectorAngle;
		
		// a full 360° sweep would collapse the arc, so it is drawn as 359°
		if (sweepAngle == 360) {
			sweepAngle = 359;
		}
		
		// The outer arc runs forward from startAngle, the inner one runs back to it, and close
		// joins the ends; rotation 0 and sector 90 trace outer 0 to 90, then inner 90 back to 0.
		// The first arcTo on an empty path starts with a move, and the second adds a straight join
		// from the outer end to the inner start.
		Path path = new Path();
		path.arcTo(outerRect, startAngle, sweepAngle);
		path.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
		path.close();
		
		applyPaint(paint, true);
		
		if (paint.fillAndStroke) {
			if (paint.fillColor!=paint.strokeColor) {
				drawPath(path, paint);
				applyPaint(paint, false);
			}
		} else if (paint.fillOnly) {

		} else if (paint.strokeOnly) {

		} else {
            return;
        }

        drawPath(path, paint);
	}

	/**
	 * Points are used as pixel coordinates without conversion and the colour is always
	 * strokeColor; outline only strokes the path, otherwise it is filled and stroked. The path is
	 * not closed, so an outline leaves the last edge open while filling closes it implicitly.
	 * Fewer than two points draw nothing.
	 */
	public void drawPolygon(ArrayList<Point> path, StyledPaint paint, boolean outline) {
		if (outline) {
			paint.setStyle(Paint.Style.STROKE);
		} else {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		
		paint.setColor(paint.strokeColor);

		if (path.size() > 1) {
			Path p = new Path();
			p.moveTo(path.get(0).x, path.get(0).y);
			
			for (int i = 1; i < path.size(); i++)  {
				p.lineTo(path.get(i).x, path.get(i).y);
			}
			
			drawPath(p, paint);
		}
	}

	/**
	 * Strokes the polyline in strokeColor, then, if label is not empty, writes it along the path
	 * from its first point with zero offsets, in the same stroke style so the glyphs come out as
	 * outlines.
	 */
	public void drawPolylineText(ArrayList<Point> path, String label, StyledPaint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(paint.strokeColor);

		if (path.size() > 1) {
			Path p = new Path();
			p.moveTo(path.get(0).x, path.get(0).y);

			for (int i = 1; i < path.size(); i++)  {
				p.lineTo(path.get(i).x, path.get(i).y);
			}

			drawPath(p, paint);

			if (!label.isEmpty()) {
				drawTextOnPath(label, p, 0, 0, paint);
			}
		}
	}
}
