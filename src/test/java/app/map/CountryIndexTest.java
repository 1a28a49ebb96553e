/*
 * Tests for CountryIndex, driven through the app's own packet handling. The first test sends a map
 * catalogue packet. It then checks four things: the outline files a RegionLoader reads back,
 * download marks, the map's list page, and that the index survives a round trip through the
 * serialized user settings. The second test checks that empty or folder-escaping names write
 * nothing. The static helpers build the nested TumlGson packets bottom up: square points go into a
 * track, tracks go into regions, and regions go into a country.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.alvodor.BlobRequest;
import app.desk.DeskSession;
import app.grouping.RowGroup;
import app.layout.Navigator;
import app.layout.UserSettings;
import app.process.AppPaths;
import app.render.FormRenderer;
import app.render.ScreenScale;
import datapacket.TumlGson;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.SystemGuids;
import testsupport.BehindTheCheck;
import testsupport.StandInLink;

/**
 * Robolectric lets the Android-dependent navigator, screens and drawing run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryIndexTest {
    /**
     * Both fields are set again before each test, so no state carries over between tests.
     */
    Navigator nav;
    CountryIndex index;

    @Before
    public void start() {
        nav = BehindTheCheck.start().main.screen.game;
        // The index is the settings' own history, so what the packets merge into it shows up later
        // in nav.settings.serialize().
        index = nav.settings.history;
    }

    /** Track text of the catalogue packet: a square of half-size r around (x, y). */
    private static String square(String description, int x, int y, int r) {
        TumlGson points = new TumlGson();
        // The corners go around the square in order. For example, (0, 0, 10) gives (-10,-10),
        // (10,-10), (10,10), (-10,10).
        int[] xy = {x - r, y - r, x + r, y - r, x + r, y + r, x - r, y + r};
        for (int i = 0; i < xy.length; i += 2) {
            TumlGson p = new TumlGson();
            p.addInt("04", xy[i]);
            p.addInt("05", xy[i + 1]);
            // Each point is added as a keyless value, so the serialized points form a list.
            points.addValue(p.serialize());
        }
        TumlGson track = new TumlGson();
        track.addEntry("02", description);
        track.addEntry("40", points.serialize());
        return track.serialize();
    }

    /**
     * Every region gets the same values for DD and B2; only name, outline, mapSize and mapDate
     * vary. The test below reads 2048 back as "2 kb".
     */
    private static String region(String name, String outline, long mapSize, long mapDate) {
        TumlGson r = new TumlGson();
        r.addEntry("02", name);
        r.addEntry("8E", outline);
        r.addLong("DD", 100);
        r.addLong("B2", 1700000000000L);
        r.addLong("0I", mapSize);
        r.addLong("2B", mapDate);
        return r.serialize();
    }

    private static String country(String name, String outline, String... regions) {
        TumlGson list = new TumlGson();
        // Each region string is a keyless value in the list, which goes under the same key 40 as a
        // track's points.
        for (String r : regions) list.addValue(r);
        TumlGson c = new TumlGson();
        c.addEntry("02", name);
        c.addEntry("0U", outline);
        c.addLong("DD", 200);
        c.addLong("B2", 1700000000000L);
        c.addEntry("40", list.serialize());
        return c.serialize();
    }

    private static void touch(String path) throws Exception {
        // Any content will do; markUpdated only looks for the file being there.
        try (FileWriter w = new FileWriter(path)) {
            w.write("map");
        }
    }

    @Test
    public void serverCatalogueWritesOutlinesMarksDownloadsAndIsKept() throws Exception {
        int cx = MapView.lonToX(29.06F), cy = MapView.latToY(47.03F);
        // The server's catalogue message: a keyless list of countries.
        TumlGson list = new TumlGson();
        // The country square (half-size 400000) holds both regions: Chisinau's 200000 around the
        // centre, and Balti's 50000 around a point 300000 east, which ends at 350000.
        list.addValue(country("Moldova", square("Moldova", cx, cy, 400000),
                region("Chisinau", square("Chisinau", cx, cy, 200000), 2048, 11),
                region("Balti", square("Balti", cx + 300000, cy, 50000), 4096, 12)));
        BlobRequest message = new BlobRequest();
        message.command = DeskSession.MAP_CATALOG;
        message.payload = list.serialize();
        // handlePacket returns true once the catalogue message is taken.
        assertTrue(nav.screens.tlSelf.handlePacket(message.toStateString()));
        // The outlines are map files that the map reads.
        RegionLoader loader = new RegionLoader();
        loader.loadRegions(AppPaths.mapsDir);
        assertEquals(1, loader.regions.size());
        assertEquals("Moldova", loader.regions.get(0).parsed.description);
        // The outline read back keeps the packet's coordinates: the left edge is cx - 400000.
        assertEquals(cx - 400000, loader.regions.get(0).parsed.minBounds.x);
        loader.regions.get(0).load();
        // Loading the country gives one file per region, two in all.
        assertEquals(2, loader.regions.get(0).files.size());

        CountryIndex.Region chisinau = index.findCountry("Moldova").findRegion("Chisinau");
        // A region counts as outdated until its .map file exists.
        assertTrue(chisinau.isOutdated());
        // A region's .map counts as downloaded once its file is there.
        assertFalse(index.markUpdated("Moldova/Chisinau.map"));
        touch(AppPaths.mapsDir + "Moldova/Chisinau.map");
        assertTrue(index.markUpdated("Moldova/Chisinau.map"));
        assertFalse(chisinau.isOutdated());
        // A path without the country folder, or one naming an unknown region, marks nothing.
        assertFalse(index.markUpdated("Chisinau.map"));
        assertFalse(index.markUpdated("Moldova/Orhei.map"));

        // The list page, opened by the map's corner button: a country row, then its regions with their map size
        // and whether to update, in the view that the server's forms bring (the stand-in's).
        TumlGson forms = new TumlGson();
        // The forms packet brings the views, read from the test data file 42.tuml, that the list
        // page rows are drawn in.
        forms.addEntry("42", new String(Files.readAllBytes(StandInLink.DATA.resolve("42.tuml")), StandardCharsets.UTF_8));
        message.command = DeskSession.SYNC;
        message.payload = forms.serialize();
        assertTrue(nav.screens.tlSelf.handlePacket(message.toStateString()));
        nav.tasks.initTasks();
        nav.tasks.showMap();
        nav.tasks.drawFrame();
        // The tracker is placed 10 dp inside the bottom-right corner, where the catalogue button
        // lies; the press and release then make a click.
        nav.session.tracker.x = ScreenScale.toScreenDp(nav.tasks.map.width) - 10;
        nav.session.tracker.y = ScreenScale.toScreenDp(nav.tasks.map.height) - 10;
        nav.tasks.onPressDown();
        nav.tasks.onClickUp();
        assertFalse(nav.tasks.mapShown);
        ArrayList<FormRenderer> rows = new ArrayList<>();
        for (RowGroup group : nav.tasks.mainLayer.groups) rows.addAll(group.rows);
        // The list holds one country row followed by one row for each region.
        assertEquals(3, rows.size());
        FormRenderer c = rows.get(0), r1 = rows.get(1), r2 = rows.get(2);
        assertEquals("Карты", c.currentView.name);
        assertEquals("Moldova", c.getString("countryName"));
        assertEquals("Chisinau", r1.getString("regionName"));
        assertEquals("2 kb", r1.getString("size"));
        assertEquals("4 kb", r2.getString("size"));
        assertEquals(SystemGuids.MAP_REGION_ROW, r2.uuid);

        // Kept in the user settings: what has files survives a reload, a region without files is dropped.
        UserSettings reloaded = new UserSettings("device");
        // The settings are parsed into a fresh UserSettings, so only what serialize() writes can
        // survive.
        reloaded.parse(nav.settings.serialize());
        assertEquals(2, reloaded.history.findCountry("Moldova").regions.size());
        assertFalse(reloaded.history.findCountry("Moldova").findRegion("Chisinau").isOutdated());
        // Deleting Balti's .dat file leaves Balti with no files, so the next parse drops it.
        new File(AppPaths.mapsDir + "Moldova/Balti.dat").delete();
        reloaded.parse(nav.settings.serialize());
        assertNull(reloaded.history.findCountry("Moldova").findRegion("Balti"));
    }

    @Test
    public void emptyOrEscapingPacketsWriteNothing() {
        // The empty packet, the empty country name and the name with ".." are all rejected, and
        // countries stays empty.
        assertFalse(index.mergeUpdate(""));
        assertFalse(index.mergeUpdate(country("", square("x", 0, 0, 10))));
        assertFalse(index.mergeUpdate(country("../outside", square("x", 0, 0, 10))));
        assertFalse(new File(AppPaths.mapsDir + "../outside").exists());
        assertEquals(0, index.countries.size());
        // A region name that leaves its country folder is skipped; the country itself is taken.
        assertTrue(index.mergeUpdate(country("Moldova", "", region("../../evil", square("e", 0, 0, 10), 1, 1))));
        assertFalse(new File(AppPaths.mapsDir + "../evil.dat").exists());
        assertEquals(0, index.findCountry("Moldova").regions.size());
    }
}
