package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import app.config.ValueTable;
import app.data.ControlFilter;
import app.draw.StyledCanvas;
import app.draw.StyledPaint;
import app.layout.Navigator;
import app.process.AppPaths;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store3.ColumnDef;
import app.store4.ItemList;
import game.view.GameView;
import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import testsupport.BehindTheCheck;
import testsupport.FormulaWorld;
import testsupport.MapFiles;
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    static final float LON = 29.062159F, LAT = 47.03236F;
    static final int CX = MapView.lonToX(LON), CY = MapView.latToY(LAT);

    /** Records what MapView draws: polygons, polylines (with their labels) and texts, in screen pixels. */
    static class Recorder extends StyledCanvas {
        final ArrayList<String> shapes = new ArrayList<>();
        final ArrayList<String> texts = new ArrayList<>();

        private static String path(ArrayList<Point> path) {
            StringBuilder b = new StringBuilder();
            for (Point p : path) b.append(p.x).append(',').append(p.y).append(' ');
            return b.toString().trim();
        }

        @Override
        public void drawPolygon(ArrayList<Point> path, StyledPaint paint, boolean outline) {
            shapes.add("polygon " + path(path));
        }

        @Override
        public void drawPolylineText(ArrayList<Point> path, String label, StyledPaint paint) {
            shapes.add("line " + path(path) + (label.isEmpty() ? "" : " " + label));
        }

        @Override
        public void drawStyledText(String text, int x, int y, StyledPaint stroke) {
            texts.add(text + " @" + x + "," + y);
        }
    }

    BehindTheCheck app;
    Navigator nav;
    MapView map;
    Recorder drawn;

    @Before
    public void startWithSampleMaps() throws Exception {
        app = BehindTheCheck.start();
        nav = app.main.screen.game;
        MapFiles.sample(AppPaths.mapsDir, CX, CY);
        map = new MapView();
        drawn = new Recorder();
        map.canvas = drawn;
    }

    private void draw(ControlFilter control) {
        drawn.shapes.clear();
        drawn.texts.clear();
        map.draw(new StyledCanvas(), 0, 0, control, nav.screens.tlSelf.projectState.scheduleStore);
    }

    /** The map page as a formula's MapShowMyPos opens it; each frame draws it into the buffer. */
    private void openMapPage() {
        nav.tasks.initTasks();
        nav.tasks.showMap();
        map = nav.tasks.map;
        map.canvas = drawn;
    }

    private void touch(int x, int y) {
        nav.session.tracker.x = x;
        nav.session.tracker.y = y;
    }

    @Test
    public void mapPageShowsTheSampleMapAroundTheDefaultCentre() {
        openMapPage();
        nav.tasks.drawFrame();
        // Default zoom index 10 = 5 map units per pixel, the centre in the middle of the screen.
        assertEquals(5, map.scale);
        int cx = map.width / 2, cy = map.height / 2;
        assertTrue(drawn.shapes.toString(), drawn.shapes.contains(line(cx - 100, cy, cx + 100, cy)));
        // A road that crosses the view with both ends outside it is found by its bounding box.
        assertTrue(drawn.shapes.toString(), drawn.shapes.contains(line(cx - 20000, cy - 20000, cx + 20000, cy + 20000)));
        assertTrue(drawn.shapes.toString(), drawn.shapes.contains("polygon " + (cx + 20) + "," + (cy + 20) + " " + (cx + 80) + "," + (cy + 20)
                + " " + (cx + 80) + "," + (cy + 80) + " " + (cx + 20) + "," + (cy + 80)));
        assertTrue(drawn.shapes.toString(), drawn.shapes.contains(line(cx - 80, cy - 60, cx - 20, cy - 50)));
        assertTrue(drawn.texts.toString(), drawn.texts.contains("Cafe @" + (cx - 43) + "," + (cy - 40)));
        // Area names follow StyleTable's visible flag: amenity shows its name, barrier does not.
        assertTrue(drawn.texts.toString(), drawn.texts.contains("Park @" + (cx + 50) + "," + (cy + 50)));
        assertFalse(drawn.texts.toString(), drawn.texts.toString().contains("Fence"));
        // The centre's coordinates are written back in degrees.
        String centre = drawn.texts.get(drawn.texts.size() - 2);
        String[] lonLat = centre.substring(0, centre.indexOf(" @")).split(" ");
        assertEquals(LON, Float.parseFloat(lonLat[0]), 0.0001);
        assertEquals(LAT, Float.parseFloat(lonLat[1]), 0.0001);

        // Only the region in view was opened: Chisinau's tiles are read, Balti (far east) is untouched.
        TileDirectory moldova = map.tiles.regions.get(0);
        assertEquals(2, moldova.files.size());
        for (TileStore ts : moldova.files) {
            if (ts.path.endsWith("Chisinau.map")) assertEquals(1, ts.tiles.size());
            else assertTrue(ts.path, ts.loaded);
        }
    }

    /**
     * The map's entry is the formula's: a page button whose formula list (type 2, named like the button) gives
     * MapShowMyPos opens the map centred on the last position fix; a formula that gives MapClear (the page's
     * buttons are under the map, so another event's) takes it off the page.
     */
    @Test
    public void aButtonsFormulaOpensTheMapAtTheLastFixAndMapClearTakesItOff() throws Exception {
        GameView view = app.main.screen;
        OnScreen.startSurface(view, new OnScreen.RecordingHolder());
        try {
            ItemList.ItemEntry formulas = new ItemList.ItemEntry();
            formulas.id = UUID.randomUUID();
            formulas.meta.actions.add(FormulaWorld.list(2, "showMap", FormulaWorld.item(1, "", "MapShowMyPos")));
            nav.screens.tlSelf.projectState.fileStore.items.add(formulas);
            ColumnDef button = OnScreen.column("showMap", -1);
            button.style.type = 3;
            ValueTable data = new ValueTable();
            data.putGuid("SYS_ID", UUID.randomUUID());
            FormRenderer form = OnScreen.page(nav, data, button);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(LON);
            fix.setLatitude(LAT + 0.001);
            fix.setTime(1000);
            app.main.onLocationUpdate(fix);

            OnScreen.touch(view, form, "showMap");
            assertTrue(nav.tasks.mapShown);
            map = nav.tasks.map;
            assertEquals(LON, MapView.toLongitude(map.toPixelX(map.width / 2)), 0.0001);
            assertEquals(LAT + 0.001, MapView.toLatitude(map.toPixelY(map.height / 2)), 0.0001);
            assertEquals(1, map.tiles.regions.size());

            FormulaWorld.item(1, "", "MapClear").execute(data, form.viewDefinition, null, null, nav.screens.tlSelf.engine);
            assertFalse(nav.tasks.mapShown);
            assertNull(nav.tasks.map);
        } finally {
            nav.release();
        }
    }

    /** The corner button that opens the map catalogue shows its placeholder: a solid square in the style's blue. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCornerButtonIsDrawnOnTheMap() {
        nav.tasks.initTasks();
        nav.tasks.showMap();
        nav.tasks.drawFrame();
        Bitmap frame = nav.tasks.buffer.getBuffer();
        ColumnDef.ElementBoundsSpec button = nav.tasks.map.touchArea;
        int y = ScreenScale.toPixelsInt(button.y + button.height / 2);
        assertEquals(0xFF1565C0, frame.getPixel(ScreenScale.toPixelsInt(button.x + button.width / 2), y));
        assertEquals(MapConstants.SENTINEL_VALUE, frame.getPixel(ScreenScale.toPixelsInt(button.x - 10), y));
    }

    /** A polyline between two screen points, as recorded (the map's centre lies on a fraction of a pixel: +0.8). */
    private static String line(int x1, int y1, int x2, int y2) {
        int[] v = {x1, y1, x2, y2};
        for (int i = 0; i < 4; i++) if (v[i] < 0) v[i]++; // truncated toward zero
        return "line " + v[0] + "," + v[1] + " " + v[2] + "," + v[3];
    }

    @Test
    public void dragPansAndPinchZoomsKeepingThePointAndSaving() {
        openMapPage();
        nav.tasks.drawFrame();
        int cx = map.width / 2, cy = map.height / 2;
        // The finger moves 40 dp right and 20 dp down: the road moves with it.
        touch(100, 100);
        nav.tasks.onPressDown();
        touch(140, 120);
        assertTrue(nav.tasks.isMoving());
        nav.tasks.onClickUp();
        nav.tasks.drawFrame();
        int dx = ScreenScale.toScreenFloat(40), dy = ScreenScale.toScreenFloat(20);
        assertTrue(drawn.shapes.toString(), drawn.shapes.contains(line(cx - 100 + dx, cy + dy, cx + 100 + dx, cy + dy)));
        assertEquals(map.offsetX, nav.settings.selectedId);
        assertEquals(map.offsetY, nav.settings.selectedSubId);

        // Two fingers spread apart by more than 60 px around (30, 150) dp: one level in, the map point there stays.
        touch(30, 150);
        nav.tasks.onPressDown();
        int sx = ScreenScale.toPixelsInt(30), sy = ScreenScale.toPixelsInt(150);
        int mx = map.toPixelX(sx), my = map.toPixelY(sy);
        nav.tasks.zoomRotate(0, 0);
        nav.tasks.zoomRotate(-30, 0);
        assertEquals(5, map.scale);
        nav.tasks.zoomRotate(-70, 0);
        nav.tasks.onClickUp();
        assertEquals(3, map.scale);
        assertEquals(11, nav.settings.maxItems);
        assertEquals(mx, map.toPixelX(sx), 3);
        assertEquals(my, map.toPixelY(sy), 3);
        assertEquals(map.toPixelX(-map.width / 10), map.left);
        assertEquals(map.toPixelY(map.height + map.height / 10), map.bottom);
        // Pinching in zooms out, a level per 60 px.
        nav.tasks.onPressDown();
        nav.tasks.zoomRotate(0, 0);
        nav.tasks.zoomRotate(60, 0);
        nav.tasks.zoomRotate(125, 0);
        nav.tasks.onClickUp();
        assertEquals(10, map.scale);
        assertEquals(map.toPixelX(map.width + map.width / 10), map.right);

        // A new view starts where the saved settings left off; they are in params.dat too.
        app.layout.UserSettings saved = new app.layout.UserSettings("device");
        saved.load();
        assertEquals(9, saved.maxItems);
        assertEquals(map.offsetX, saved.selectedId);
        MapView again = new MapView();
        again.init(map.width, map.height, AppPaths.mapsDir, nav);
        assertEquals(map.scale, again.scale);
        assertEquals(map.offsetX, again.offsetX);
        assertEquals(map.offsetY, again.offsetY);

        // Centring on a coordinate puts it at the middle of the view and updates the bounds.
        map.centerOn(28.0F, 46.5F, nav);
        assertEquals(28.0F, MapView.toLongitude(map.toPixelX(cx)), 0.0005);
        assertEquals(46.5F, MapView.toLatitude(map.toPixelY(cy)), 0.0005);
        assertEquals(map.toPixelY(-map.height / 10), map.top);
    }

    @Test
    public void cornerControlIsHitOnlyInsideAndOnlyWithRegions() {
        ControlFilter control = new ControlFilter("map", 48, 48, 1f, null);
        map.init(360, 640, AppPaths.mapsDir, nav);
        draw(control);
        int right = ScreenScale.toScreenDp(360), bottom = ScreenScale.toScreenDp(640);
        assertTrue(map.containsTouch(right - 10, bottom - 10));
        assertTrue(map.containsTouch(right - 48, bottom - 48));
        assertFalse(map.containsTouch(right - 60, bottom - 10));
        assertFalse(map.containsTouch(10, 10));

        // An empty maps folder has no regions: no control.
        MapView empty = new MapView();
        empty.canvas = drawn;
        File none = new File(AppPaths.mapsDir, "../nomaps/");
        none.mkdirs();
        empty.init(360, 640, none.getPath() + "/", nav);
        empty.draw(new StyledCanvas(), 0, 0, control, nav.screens.tlSelf.projectState.scheduleStore);
        assertFalse(empty.containsTouch(right - 10, bottom - 10));
    }

    @Test
    public void missingTileFileAndCellsOutsideTheMapDrawJustOutlines() {
        map.init(360, 640, AppPaths.mapsDir, nav);
        // Balti has an outline and no .map file: centred there, nothing but outlines is drawn and nothing fails.
        map.centerOn(MapView.toLongitude(CX + 300000), MapView.toLatitude(CY), nav);
        draw(null);
        for (String shape : drawn.shapes) assertTrue(shape, shape.startsWith("polygon"));
        TileStore balti = null, chisinau = null;
        for (TileStore ts : map.tiles.regions.get(0).files) {
            if (ts.path.endsWith("Balti.map")) balti = ts; else chisinau = ts;
        }
        assertNotNull(balti);
        assertFalse(balti.loaded);
        assertEquals(0, balti.tiles.size());
        // A cell outside the region's map finds no tile; the block's own cell, on every tier key, is the only hit.
        chisinau.load();
        assertNotNull(chisinau.findTile(CX / 600000, CY / 600000, 0));
        assertNull(chisinau.findTile(CX / 600000 + 1, CY / 600000, 0));
        assertNull(chisinau.findTile(CX / 600000, CY / 600000, 1));
    }

    @Test
    public void coordinateHelpersAndHitTests() {
        // toLongitude and toLatitude reverse lonToX and latToY.
        assertEquals(LON, MapView.toLongitude(CX), 0.00001);
        assertEquals(LAT, MapView.toLatitude(CY), 0.00001);
        // One degree of latitude is 111197 m; one of longitude shrinks with the cosine of the latitude.
        assertEquals(111197, MapView.distanceMeters(29, 47, 29, 48), 1);
        assertEquals(111197 * Math.cos(Math.toRadians(47)), MapView.distanceMeters(29, 47, 30, 47), 1);
        assertEquals(111.197, MapView.distanceKm(MapView.lonToX(29), MapView.latToY(47), MapView.lonToX(29), MapView.latToY(48)), 0.05);

        // A point whose ray from the origin enters through the edge before the closing one is inside.
        TrackList.Track square = new TrackList.Track();
        square.addPoint(new Point(1100, 400));
        square.addPoint(new Point(1100, 600));
        square.addPoint(new Point(900, 600));
        square.addPoint(new Point(900, 400));
        assertTrue(MapView.isPointInPolygon(square, 1000, 500));
        assertFalse(MapView.isPointInPolygon(square, 1000, 700));

        // A shape no more than 5 pixels across is skipped wherever the view is.
        map.init(360, 640, AppPaths.mapsDir, nav);
        TrackList small = new TrackList();
        TrackList.Track dot = new TrackList.Track();
        dot.version = 0;
        dot.addPoint(new Point(CX, CY));
        dot.addPoint(new Point(CX + 20, CY + 20));
        small.tracks.add(dot);
        map.drawLines(small, true);
        assertEquals(0, drawn.shapes.size());
        dot.addPoint(new Point(CX + 40, CY + 40));
        map.drawLines(small, true);
        assertEquals(1, drawn.shapes.size());
    }
}
