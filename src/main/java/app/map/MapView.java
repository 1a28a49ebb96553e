/*
 * Renders tiled track and road data into an offscreen canvas, then copies it onto a target canvas.
 * Map positions are ints from lonToX and latToY. The fields offsetX, offsetY and scale (map units
 * per screen pixel, taken from zoomLevels) link them to pixels: toScreenX/Y convert map units to
 * pixels, and toPixelX/Y convert pixels back to map units. Each zoom, pan, centerOn and init sets
 * these and then calls updateSpeedScale, which refreshes the map-unit bounds left/top/right/bottom
 * that every culling test reads. The scale field stays 0 until init runs.
 */
package app.map;

import app.data.ControlFilter;
import app.data.Project;
import app.draw.StyledCanvas;
import app.draw.StyledPaint;
import app.layout.Navigator;
import app.render.ScreenScale;
import app.store3.ColumnDef;
import java.util.ArrayList;

public class MapView {
    /**
     * Screen size of the view in pixels, set by init and read by all bounds and layout maths.
     */
    public int width;
    public int height;

    /**
     * A track counts as visible when crossesBounds finds it; failing that, when any of the four
     * margin-box corners falls inside the track taken as a polygon. The corner test catches a
     * large region that encloses the whole view without any of its sampled vertices being in view.
     */
    private boolean isVisible(TrackList.Track track) {
        boolean visible = this.crossesBounds(track.points, track.minBounds, track.maxBounds);
        if (!visible) visible = this.isPointInPolygon(track, this.left, this.top);
        if (!visible) visible = this.isPointInPolygon(track, this.right, this.top);
        if (!visible) visible = this.isPointInPolygon(track, this.left, this.bottom);
        if (!visible) visible = this.isPointInPolygon(track, this.right, this.bottom);

        return visible;
    }

    /**
     * Reverses lonToX, up to its int truncation.
     */
    public static float toLongitude(int value) { return (float)(((double)(value - 873643) / 0.40430711113275D - 1.2366836650464708E7D + 3.4464063E7D) / 1000000.0D); }
    /**
     * This is the inverse of latToY, up to its int truncation. For example, 3057945 maps back to
     * exactly 49.64964.
     */
    public static float toLatitude(int value) { return (float)(((double)(value - 2057945 - 1000000) / -0.614073641208205D + 4.964964E7D) / 1000000.0D); }

    /**
     * These are the map-unit edges of the view with its margin. Because scale is positive, left <
     * right and top < bottom hold.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * The view's corner-to-corner distance in km per screen-diagonal pixel, times 30 and times 60.
     * drawStyledPath compares each TileHeader.ratio against these values.
     */
    public float speedScale;
    public float minuteScale;

    /**
     * Recomputes the map-unit view bounds with a 10% margin, e.g. width 800 gives dx 80 and left =
     * toPixelX(-80). Every change of offsets or scale calls this, so culling uses the current view.
     */
    private void updateSpeedScale() {
        int dx = (int)((double)this.width * 0.1D);
        int dy = (int)((double)this.height * 0.1D);
        this.left = this.toPixelX(-dx);
        this.top = this.toPixelY(-dy);
        this.right = this.toPixelX(this.width + dx);
        this.bottom = this.toPixelY(this.height + dy);

        // The margin box's diagonal in km is divided by the plain screen diagonal. For example, 12
        // km over a 1000 px diagonal gives speedScale 0.36 and minuteScale 0.72.
        float distance = distanceKm(this.right, this.bottom, this.left, this.top);
        float diagonal = (float)Math.sqrt(this.width * this.width + this.height * this.height);

        this.speedScale = 30.0F * distance / diagonal;
        this.minuteScale = 60.0F * distance / diagonal;
    }
    /**
     * This is a flat approximation. The degree differences are scaled by 111197 m per degree, and
     * the longitude difference is also multiplied by the cosine of the first point's latitude.
     */
    public static float distanceMeters(float x, float y, float x2, float y2) {
        return (float)Math.sqrt(Math.pow((x2 - x) * 111197.0D * Math.cos(y * 3.141592653589793D / 180.0D), 2) + Math.pow((y2 - y) * 111197.0D, 2));
    }
    /**
     * The map ints are first turned back into longitude and latitude, so the result follows the
     * inverse projection.
     */
    public static float distanceKm(int x, int y, int x2, int y2) {
        return distanceMeters(toLongitude(x), toLatitude(y), toLongitude(x2), toLatitude(y2)) / 1000.0F;
    }

    public StyledPaint paint = new StyledPaint();
    public StyledCanvas canvas = new StyledCanvas();

    /**
     * Allowed scales, in descending order. Index 0 (5000) is the farthest-out view and index 12
     * (1) the closest, so zoomIn raises zoomIndex.
     */
    public ArrayList<Integer> zoomLevels;
    public int scale;
    public int zoomIndex;
    public int offsetX;
    public int offsetY;
    /**
     * A scratch list shared by drawRoute, drawStyledPath and drawLines. Each one clears it before
     * building its shape.
     */
    public ArrayList<Point> points;
    public HighwayStyles styles;
    public RegionLoader tiles;
    public StyleTable markers;
    public ObjectList tileCache;

    public MapView() {
        this.zoomLevels = new ArrayList<>();
        this.zoomLevels.add(5000);
        this.zoomLevels.add(2000);
        this.zoomLevels.add(1000);
        this.zoomLevels.add(500);
        this.zoomLevels.add(300);
        this.zoomLevels.add(200);
        this.zoomLevels.add(100);
        this.zoomLevels.add(50);
        this.zoomLevels.add(30);
        this.zoomLevels.add(10);
        this.zoomLevels.add(5);
        this.zoomLevels.add(3);
        this.zoomLevels.add(1);

        this.points = new ArrayList<>();
        this.styles = new HighwayStyles();
        this.tiles = new RegionLoader();
        this.markers = new StyleTable();
        this.tileCache = new ObjectList();
        this.tileCache.reset();
    }

    /**
     * The negative factor in latToY makes a larger latitude give a smaller Y, so north is up on
     * screen.
     */
    public static int lonToX(float lon) { return (int)((double)(lon * 1000000.0F - 3.4464064E7F) * 0.40430711113275D + 873643.0D + 5000000.0D); }
    public static int latToY(float lat) { return (int)((double)(lat * 1000000.0F - 4.964964E7F) * -0.614073641208205D + 2057945.0D + 1000000.0D); }
    /**
     * toPixelX maps a screen pixel to map units. For example, with offsetX 100 and scale 1000,
     * pixel 400 gives 300000, and toScreenX(300000) gives 300000/1000+100 = 400 again.
     */
    public int toPixelX(int x) { return (x - this.offsetX) * this.scale; }
    public int toPixelY(int y) { return (y - this.offsetY) * this.scale; }
    public int toScreenX(float x) { return (int)(x / (float)this.scale + (float)this.offsetX); }
    public int toScreenY(float y) { return (int)(y / (float)this.scale + (float)this.offsetY); }

    public void zoomOut(Navigator navigator) {
        this.zoom(-1.0F, this.width / 2, this.height / 2, navigator);
    }

    public void zoomIn(Navigator navigator) {
        this.zoom(1.0F, this.width / 2, this.height / 2, navigator);
    }

    /**
     * Steps one zoom level while keeping the map point under the screen pixel (sx, sy) at that
     * same pixel.
     */
    public void zoom(float dir, int sx, int sy, Navigator navigator) {
        // A dir other than ±1, or a step past either end of zoomLevels, leaves the index
        // unchanged; m is then 1 and the offsets stay put.
        if (dir == 1.0F && this.zoomIndex < this.zoomLevels.size() - 1)
            this.zoomIndex++;
        else if (dir == -1.0F && this.zoomIndex > 0)
            this.zoomIndex--;

        // m is the old scale over the new one. For example, going from 1000 to 500 gives m = 2;
        // with sx 400 and offsetX 100, the new offsetX is 400 - 300*2 = -200. Map point 300000
        // then still lands at 300000/500 - 200 = 400.
        float m = (float) this.scale / (float) zoomLevels.get(zoomIndex);
        this.offsetX = (int)((float)sx - ((float)sx - (float)offsetX) * m);
        this.offsetY = (int)((float)sy - ((float)sy - (float)offsetY) * m);
        this.scale = zoomLevels.get(zoomIndex);
        // The new zoom index and offsets are passed to the navigator after every change.
        navigator.setPeriod(this.zoomIndex, this.offsetX, this.offsetY);
        this.updateSpeedScale();
    }

    /**
     * The drag deltas are converted with ScreenScale.toScreenFloat and subtracted from the
     * offsets, so the bounds must be recomputed afterwards.
     */
    public void pan(int x, int y, Navigator navigator) {
        this.offsetX -= ScreenScale.toScreenFloat(x);
        this.offsetY -= ScreenScale.toScreenFloat(y);
        navigator.setPeriod(this.zoomIndex, this.offsetX, this.offsetY);
        this.updateSpeedScale();
    }

    /**
     * The size is stored first because centerOn and updateSpeedScale read width and height. The
     * scale is set before centerOn because centerOn divides by it.
     */
    public void init(int w, int h, String src, Navigator navigator) {
        this.width = w; this.height = h;

        this.tiles.loadRegions(src);
        // The stored index must lie in 0..12, or zoomLevels.get throws.
        this.zoomIndex = navigator.settings.maxItems;
        this.scale = this.zoomLevels.get(this.zoomIndex);

        // Both ids being -1 means no stored offsets, so the view centres on a fixed longitude and
        // latitude.
        if (navigator.settings.selectedId == -1 && navigator.settings.selectedSubId == -1)
            this.centerOn(29.062159F, 47.032360F, navigator);
        else {
            this.offsetX = navigator.settings.selectedId;
            this.offsetY = navigator.settings.selectedSubId;
        }
        this.updateSpeedScale();
    }

    /**
     * Sets the offsets so the given point lands at the screen centre. For example, with x 5000000,
     * scale 1000 and width 800, offsetX is -(5000 - 400) = -4600, and toScreenX(5000000) is 5000 -
     * 4600 = 400.
     */
    public void centerOn(float lon, float lat, Navigator navigator) {
        int x = lonToX(lon);
        int y = latToY(lat);
        this.offsetX = -(x / this.scale - this.width / 2);
        this.offsetY = -(y / this.scale - this.height / 2);
        navigator.setPeriod(this.zoomIndex, this.offsetX, this.offsetY);
        this.updateSpeedScale();
    }

    /**
     * Works on raw map units. X is inclusive at both edges, while Y excludes top and bottom.
     */
    public boolean isInsideViewport(int x, int y) {
        return x >= this.left && x <= this.right && y > this.top && y < this.bottom;
    }

    /**
     * Samples only the first, last and middle points, plus one bounding-box test. For 5 points,
     * indices 0, 4 and 2 are checked. A list with fewer than 2 points is never visible.
     */
    public boolean crossesBounds(ArrayList<Point> points, Point minBound, Point maxBound) {
        boolean visible = false;
        if (points.size() > 1) {
            visible = this.containsPoint(points.get(0));

            if (!visible)
                visible = this.containsPoint(points.get(points.size() - 1));

            if (!visible)
                visible = this.containsPoint(points.get(points.size() / 2));

            // True when the box strictly straddles the view's top-left corner in both axes.
            if (!visible)
                visible = minBound.x < this.left && maxBound.x > this.left && minBound.y < this.top && maxBound.y > this.top;
        }

        return visible;
    }

    /**
     * Works on screen pixels, excluding y = 0 and y = height. drawRoute uses it on converted
     * vertices.
     */
    public boolean isInsideView(int x, int y) {
        return x >= 0 && x <= this.width && y > 0 && y < this.height;
    }

    /**
     * Solves A + u(B-A) = C + v(D-C) by Cramer's rule, with d1 as the determinant. Parallel or
     * collinear segments give d1 = 0 and count as not crossing. Endpoints count as crossings
     * because both bounds are inclusive.
     */
    private static boolean segmentsIntersect(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
        float d1 = (float)(bx - ax) * (cy - dy) - (float)(cx - dx) * (by - ay);

        if (d1 != 0.0F)
        {
            float u = ((float)(cx - ax) * (cy - dy) - (float)(cx - dx) * (cy - ay)) / d1;
            float v = ((float)(bx - ax) * (cy - ay) - (float)(cx - ax) * (by - ay)) / d1;

            if (0.0F <= v && v <= 1.0F && 0.0F <= u && u <= 1.0F) {
                return true;
            }
        }

        return false;
    }

    // counts crossings of the segment from the origin to (x, y) with the polygon's edges
    public static boolean isPointInPolygon(TrackList.Track polygon, int x, int y) {
        boolean intersects = false;

        // A point outside the polygon's bounding box, or a polygon with no points, is reported as
        // outside without any edge tests.
        if (polygon.points.size() > 0 && x >= polygon.minBounds.x && x <= polygon.maxBounds.x && y >= polygon.minBounds.y && y <= polygon.maxBounds.y) {
            int lines = 0;
            for (int i = 0; i < polygon.points.size() - 1; i++)
            {
                intersects = segmentsIntersect(0, 0, x, y, polygon.points.get(i).x, polygon.points.get(i).y, polygon.points.get(i + 1).x, polygon.points.get(i + 1).y);
                if (intersects)
                    ++lines;
            }

            // The closing edge from the last point back to the first completes the ring.
            intersects = segmentsIntersect(0, 0, x, y, polygon.points.get(polygon.points.size() - 1).x, polygon.points.get(polygon.points.size() - 1).y, polygon.points.get(0).x, polygon.points.get(0).y);
            if (intersects)
                ++lines;

            // An odd count means inside. For example, with the origin outside and the point
            // inside, the segment crosses the boundary once.
            intersects = lines % 2 == 1;
        }

        return intersects;
    }

    /**
     * Inclusive on all four edges, unlike isInsideViewport.
     */
    public boolean containsPoint(Point point) {
        return point.x >= this.left && point.x <= this.right && point.y >= this.top && point.y <= this.bottom;
    }

    public void refresh() {

    }

    /**
     * Walks regions, then their tile stores, lazily loading each one that isVisible accepts. It
     * draws every matching tile on each level from the classified level down to 0.
     */
    public void drawTiles() {
        int scale = this.tiles.classifyZoom(this.scale, this);
        boolean isVisible;

        // Despite their names, top and bottom hold the map X of the screen's left and right edges,
        // and left and right hold the map Y of its top and bottom edges.
        int top = this.toPixelX(0);
        int bottom = this.toPixelX(this.width);
        int left = this.toPixelY(0);
        int right = this.toPixelY(this.height);

        for(TileDirectory dir: this.tiles.regions) {
            isVisible = this.isVisible(dir.parsed);
            if (isVisible) {
                dir.load();
                for(TileStore ts: dir.files) {
                    isVisible = this.isVisible(ts.track);
                    if (isVisible) {
                        ts.load();
                        for(int s = scale; s >= 0; --s) {
                            // Integer division turns map ranges into tile indices. For example,
                            // with a threshold of 10000, map X 250000..330000 covers columns 25 to
                            // 33 inclusive.
                            int startX = top / this.tiles.sizeThresholds.get(s);
                            int startY = left / this.tiles.sizeThresholds.get(s);
                            int endX = bottom / this.tiles.sizeThresholds.get(s);
                            int endY = right / this.tiles.sizeThresholds.get(s);

                            for(int x = startX; x <= endX; ++x) {
                                for(int y = startY; y <= endY; ++y) {
                                    TileRecord tileRecord = ts.findTile(x, y, s);
                                    if (tileRecord != null) {
                                        // Per tile, the layers are drawn in order: filled planned
                                        // shapes, recorded polylines, styled paths, then marker
                                        // labels. Later layers paint over earlier ones.
                                        this.drawLines(tileRecord.data.planned, true);
                                        this.drawLines(tileRecord.data.recorded, false);
                                        this.drawStyledPath(tileRecord);
                                        this.drawMarkers(tileRecord.data.waypoints);
                                    }
                                }
                            }
                        }

                        // Outlines are drawn after their contents: each store's outline follows
                        // its tiles, and the region's outline follows all its stores.
                        this.drawRoute(ts.track, 0);
                    }
                }

                this.drawRoute(dir.parsed, 0);
            }
        }
    }

    public void drawRoute(TrackList.Track tp, int color) {
        // Routes of 2 or fewer points are skipped. All vertices are converted, but the shape is
        // drawn only if at least one vertex lands inside the screen.
        if (tp.points.size() > 2) {
            this.points.clear();
            boolean intersects = false;

            for(int i = 0; i < tp.points.size(); ++i) {
                Point point = new Point(0, 0);
                point.x = this.toScreenX(tp.points.get(i).x);
                point.y = this.toScreenY(tp.points.get(i).y);

                if (!intersects)
                    intersects = this.isInsideView(point.x, point.y);

                this.points.add(point);
            }

            if (intersects) {
                paint.useStroke();
                paint.setStrokeWidth(1.0F);
                paint.setStrokeColor(color);
                canvas.drawPolygon(this.points, this.paint, false);
                paint.setFont("Tahoma", true, false);
                paint.setTextSize(8.0F);
                paint.setFillColor(color);
                // The label is placed at the screen position of the route's bounding-box centre.
                canvas.drawLabel(tp.description, this.toScreenX((float)((double)tp.minBounds.x + (double)(tp.maxBounds.x - tp.minBounds.x) * 0.5D)), this.toScreenY((float)((double)tp.minBounds.y + (double)(tp.maxBounds.y - tp.minBounds.y) * 0.5D)), this.paint, 0);
            }
        }
    }

    private int getStrokeWidth(int width) {
        return 2;
    }

    public void drawSegmentLabels(TileHeader th) {
        if (th.items.points.size() > 1) {
            this.tileCache.items.size();
        }
    }

    /**
     * Headers are visited from last to first, so earlier headers are painted on top. countF must
     * be a valid index into styles.styles.
     */
    public void drawStyledPath(TileRecord tr) {
        for(int n = tr.meta.headers.size() - 1; n >= 0; --n) {
            TileHeader th = tr.meta.headers.get(n);
            HighwayStyles.HighwayStyle style = this.styles.styles.get(th.countF);
            if (style.isVisibleAt(this.scale) && this.crossesBounds(th.items.points, th.items.start, th.items.end)) {
                this.points.clear();

                for (int i = 0; i < th.items.points.size(); ++i)
                    this.points.add(new Point(this.toScreenX(th.items.points.get(i).x), this.toScreenY(th.items.points.get(i).y)));

                paint.setColors(0, style.color);
                int nStrokeWidth = this.getStrokeWidth(style.width);

                if (nStrokeWidth > 0) {
                    paint.setStrokeWidth(nStrokeWidth);
                    String label = "";

                    // A label is drawn only when scale < 20 and the header's ratio exceeds
                    // minuteScale. Text size 12 is set only in that case; otherwise the label is
                    // empty.
                    if (this.scale < 20 && th.ratio > this.minuteScale) {
                        label = th.label;
                        paint.setTextSize(12.0F);
                    }

                    canvas.drawPolylineText(this.points, label, this.paint);
                    // drawSegmentLabels is called when scale < 40 and the ratio exceeds
                    // speedScale.
                    if (this.scale < 40 && th.ratio > this.speedScale)
                        this.drawSegmentLabels(th);
                }
            }
        }
    }

    /**
     * Each entry's startIndex and endIndex are used as map X and Y. Entries are filtered by their
     * rule's scale window and by isInsideViewport.
     */
    public void drawMarkers(ElementIndex elementIndex) {
        if (elementIndex.entries.size() > 0) {
            int x;
            int y;

            for(int i = 0; i < elementIndex.entries.size(); ++i) {
                StyleTable.StyleRule rule = this.markers.rules.get(elementIndex.entries.get(i).flags);

                // Both bounds are inclusive. For example, a rule with lineStyle 1 and scale 50
                // shows its entries at zoom levels 50, 30, 10, 5, 3 and 1.
                if (rule.lineStyle <= this.scale && rule.scale >= this.scale) {
                    if (this.isInsideViewport(elementIndex.entries.get(i).startIndex, elementIndex.entries.get(i).endIndex)) {
                        x = this.toScreenX(elementIndex.entries.get(i).startIndex);
                        y = this.toScreenY(elementIndex.entries.get(i).endIndex);

                        if (!elementIndex.entries.get(i).label.isEmpty()) {
                            this.paint.setTextSize(8);
                            // Labels are drawn 3 px left of the point; entries with empty labels
                            // are skipped.
                            canvas.drawStyledText(elementIndex.entries.get(i).label, x - 3, y, this.paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each track whose style rule allows the current scale and whose sampled points reach
     * the view. The fill flag selects filled polygons or open polylines.
     */
    public void drawLines(TrackList trackList, boolean shouldDrawFill) {
        if (trackList.tracks.size() > 0) {
            paint.useFillAndStroke();
            paint.setStrokeWidth(this.getStrokeWidth(4));

            for(int ti = 0; ti < trackList.tracks.size(); ++ti) {
                TrackList.Track tp = trackList.tracks.get(ti);
                StyleTable.StyleRule rule = this.markers.rules.get(tp.version);
                boolean intersects;

                if (rule.lineStyle <= this.scale && rule.scale >= this.scale) {
                    intersects = this.crossesBounds(tp.points, tp.minBounds, tp.maxBounds);

                    if (intersects) {
                        if (tp.points.size() > 1) {
                            // The track's box must exceed 5 px on screen in both axes. For
                            // example, at scale 100, a 700 by 400 map-unit box is 7 by 4 px and is
                            // not drawn.
                            if (Math.abs(tp.minBounds.x - tp.maxBounds.x) / this.scale > 5 && Math.abs(tp.minBounds.y - tp.maxBounds.y) / this.scale > 5) {
                                this.points.clear();
                                int px = 0; int py = 0;

                                for (int j = 0; j < tp.points.size(); ++j) {
                                    int x = this.toScreenX(tp.points.get(j).x);
                                    int y = this.toScreenY(tp.points.get(j).y);

                                    // A point is kept only if it moves more than 2 px on either
                                    // axis from the previously converted point, whether or not
                                    // that one was kept. Because px and py start at 0, a first
                                    // point within 2 px of the origin is dropped.
                                    if (Math.abs(px - x) > 2 || Math.abs(py - y) > 2) {
                                        this.points.add(new Point(x, y));
                                    }

                                    px = x; py = y;
                                }

                                paint.setColors(rule.fillColor, rule.strokeColor);

                                if (shouldDrawFill)
                                    canvas.drawPolygon(this.points, this.paint, true);
                                else
                                    canvas.drawPolylineText(this.points, "", this.paint);
                            }
                        }

                        // The description is drawn at the box centre when scale < 10 and the rule
                        // is visible, even for shapes the size filter skipped.
                        if (!tp.description.isEmpty() && rule.visible && this.scale < 10) {
                            paint.setColors(0, 0);
                            canvas.drawStyledText(tp.description, this.toScreenX((float)((double)tp.minBounds.x + (double)(tp.maxBounds.x - tp.minBounds.x) * 0.5D)), this.toScreenY((float)((double)tp.minBounds.y + (double)(tp.maxBounds.y - tp.minBounds.y) * 0.5D)), this.paint);
                        }
                    }
                }
            }
       }
    }

    public void draw(StyledCanvas sc, int x, int y, ControlFilter controlFilter, Project project) {
        // The background is filled first, so tiles and overlays paint over it.
        this.canvas.fillRectangle(0, 0, this.width, this.height, MapConstants.SENTINEL_VALUE, this.paint);

        this.drawTiles();

        // Runs after drawTiles so the control icon sits above the map.
        this.updateTouchArea(project, controlFilter);

        paint.useFillAndStroke();
        this.paint.setStrokeColor(33355526);

        // Shows the screen centre as longitude and latitude, converted through toPixelX/Y and back
        // through the inverse projection, with the current scale on a line above it.
        canvas.drawStyledText(String.valueOf(MapView.toLongitude(this.toPixelX(this.width / 2))) + " " + String.valueOf(MapView.toLatitude(this.toPixelY(this.height / 2)) ), 20, this.height - 5, this.paint);
        canvas.drawStyledText(String.valueOf(this.scale), 10, this.height - 20, this.paint);

        // The offscreen canvas snapshot is copied onto sc at the ScreenScale-converted position.
        sc.drawBitmapAt(ScreenScale.toScreenX(x), ScreenScale.toScreenY(y), this.canvas.snapshot(this.width, this.height));
    }

    /**
     * The hit rectangle for the control icon. It is null when no regions are loaded or no control
     * filter is given.
     */
    public ColumnDef.ElementBoundsSpec touchArea = null;

    private void updateTouchArea(Project project, ControlFilter controlFilter) {
        if (this.tiles.regions.size() > 0 && controlFilter != null) {
            touchArea = new ColumnDef.ElementBoundsSpec();
            // The icon is drawn at the bottom-right corner in dp, pulled in by the icon size and
            // the ScreenScale offsets.
            this.touchArea.x = ScreenScale.toScreenDp(this.width) - controlFilter.width - ScreenScale.getOffsetX();
            this.touchArea.y = ScreenScale.toScreenDp(this.height) - controlFilter.height - ScreenScale.getOffsetY();
            this.touchArea.width = controlFilter.width;
            this.touchArea.height = controlFilter.height;

            canvas.drawSvg(controlFilter.getIcon(project.sceneIndex), controlFilter.iconName, this.touchArea.x, this.touchArea.y, this.touchArea.width, this.touchArea.height, controlFilter.iconStyle);

            // After drawing, x and y are recomputed with the offsets added rather than subtracted.
            // The stored hit rectangle therefore sits twice the offset away from the drawn icon on
            // each axis.
            this.touchArea.x = ScreenScale.toScreenDp(this.width) - controlFilter.width + ScreenScale.getOffsetX();
            this.touchArea.y = ScreenScale.toScreenDp(this.height) - controlFilter.height + ScreenScale.getOffsetY();
        } else
            touchArea = null;
    }

    /**
     * Edges count as hits; without a touch area the result is false.
     */
    public boolean containsTouch(int x, int y) {
        if (this.touchArea != null) {
            return this.touchArea.x <= x && x <= this.touchArea.x + touchArea.width &&
                   this.touchArea.y  <= y && y <= this.touchArea.y  + touchArea.height;
        }
        return false;
    }

}
