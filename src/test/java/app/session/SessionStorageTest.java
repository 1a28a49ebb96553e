package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import app.config.ValueTable;
import app.layout.Navigator;
import app.process.AppPaths;
import app.process2.ProcessInstance;
import app.store3.NodeStore;
import app.ui2.MainScreen;
import java.util.ArrayList;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.BehindTheCheck;

@RunWith(RobolectricTestRunner.class)
public class SessionStorageTest {
    static final float LON = 29.0f, LAT = 47.0f;
    /** Degrees of latitude per metre; of longitude per metre at 47° N. */
    static final double NORTH = 1 / 111197.0, EAST = 1 / (111197.0 * Math.cos(Math.toRadians(LAT)));

    MainScreen main;
    Navigator nav;
    ProcessInstance process;
    NodeStore.Node node;

    @Before
    public void start() {
        BehindTheCheck app = BehindTheCheck.start();
        main = app.main;
        nav = main.screen.game;
        node = new NodeStore.Node();
        node.id = UUID.randomUUID();
        process = new ProcessInstance("", false, node, null);
    }

    private void fix(String provider, double eastMetres, double northMetres, long time) {
        Location l = new Location(provider);
        l.setLongitude(LON + eastMetres * EAST);
        l.setLatitude(LAT + northMetres * NORTH);
        l.setTime(time);
        main.onLocationUpdate(l);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<SessionPoint> points(SessionStorage storage) {
        ArrayList<TrackSession> tracks = (ArrayList<TrackSession>) BehindTheCheck.get(SessionStorage.class, storage, "tracks");
        return tracks.isEmpty() ? new ArrayList<>() : tracks.get(0).points;
    }

    @Test
    public void locationFixesGrowTheTrackOfATrackedProcess() {
        SessionStorage storage = nav.settings.storage;
        assertFalse(storage.isTracking());
        fix(LocationManager.GPS_PROVIDER, 0, 0, 1000);
        assertTrue(points(storage).isEmpty());

        // Starting a track makes MainScreen listen to the location manager, whose fixes then reach the track.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        nav.submitTask(process, UUID.randomUUID(), false, node, new ValueTable());
        assertTrue(storage.isTracking());
        assertTrue(storage.listening);
        Location first = new Location(LocationManager.GPS_PROVIDER);
        first.setLongitude(LON);
        first.setLatitude(LAT);
        first.setTime(1000);
        shadowOf((LocationManager) main.screen.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, points(storage).size());
        fix(LocationManager.GPS_PROVIDER, 0, 5, 2000);      // 5 m: too close
        fix(LocationManager.NETWORK_PROVIDER, 0, 30, 900);  // older than the last point
        fix(LocationManager.NETWORK_PROVIDER, 0, 30, 3000);
        fix("passive", 0, 200, 4000);                        // neither GPS nor network
        fix(LocationManager.GPS_PROVIDER, 0, 200, 5000);
        ArrayList<SessionPoint> track = points(storage);
        assertEquals(3, track.size());
        assertEquals(3000, track.get(1).time);
        assertEquals(LAT + 200 * NORTH, track.get(2).latitude, 1e-5);

        // The track is kept in its file and read back on refresh.
        SessionStorage reloaded = new SessionStorage("a1b2c3d4e5f60718", AppPaths.baseDir, true);
        assertTrue(reloaded.isTracking());
        assertEquals(3, points(reloaded).size());
        assertEquals(track.get(2).latitude, points(reloaded).get(2).latitude, 0);
        assertEquals(track.get(2).longitude, points(reloaded).get(2).longitude, 0);

        // Task results carry the GPS fields into the process; ending the track reports them once more and drops it.
        ValueTable changes = new ValueTable();
        storage.collect(process, node, changes);
        assertNotEquals("", process.properties.getStringValue("SYS$GPS_TIME_FINISH", ""));
        process.properties.putAndNotify("SYS$GPS_TIME_FINISH", "", node, null, false);
        nav.submitTask(process, UUID.randomUUID(), true, node, new ValueTable());
        assertNotEquals("", process.properties.getStringValue("SYS$GPS_TIME_FINISH", ""));
        assertFalse(storage.isTracking());
        assertFalse(new SessionStorage("a1b2c3d4e5f60718", AppPaths.baseDir, true).isTracking());
    }

    @Test
    public void theTenMetreStepIsMeasuredOnTheGround() {
        TrackSession track = new TrackSession("");
        SessionPoint p = new SessionPoint();
        p.longitude = LON;
        p.latitude = LAT;
        p.time = 1000;
        assertTrue(track.addPoint(p));
        // 9 m east is too close at 47° N, 12 m north is far enough.
        p.longitude = (float) (LON + 9 * EAST);
        p.time = 2000;
        assertFalse(track.addPoint(p));
        p.longitude = LON;
        p.latitude = (float) (LAT + 12 * NORTH);
        assertTrue(track.addPoint(p));
        // A point without a fix is never taken.
        SessionPoint none = new SessionPoint();
        none.time = 3000;
        assertFalse(track.addPoint(none));
    }
}
