/*
 * Robolectric tests of AppUtils helpers: distance scaling, Monday-to-Sunday weeks and the next
 * Monday, same-day checks across years, string joining, exception logging, and blob sending that
 * skips the main server's address. The logging test points AppPaths.baseDir at a temporary folder
 * before AppController.start. The blob test sets the static AppController.mainServer and clears it
 * when done.
 */
package app.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.alvodor.PeerAddress;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void distanceScalesLongitudeByTheLatitude() {
        // At latitude 55 a 0.01° step of longitude is about 1.112 km × cos 55° ≈ 1.112 × 0.574 ≈
        // 0.638 km. The same step of latitude on the next line stays about 1.112 km.
        assertEquals(0.638, AppUtils.distanceKm(55, 37, 55, 37.01), 0.001);
        assertEquals(1.112, AppUtils.distanceKm(55, 37, 55.01, 37), 0.001);
    }

    @Test
    public void weeksRunFromMondayToSunday() {
        // A Sunday and the Wednesday of the same week both give that week's Monday and Sunday,
        // written as day.month-day.month.
        assertEquals("14.12-20.12", AppUtils.weekRange(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime()));
        assertEquals("14.12-20.12", AppUtils.weekRange(new GregorianCalendar(2026, Calendar.DECEMBER, 16).getTime()));
        long now = System.currentTimeMillis();
        // nextMonday returns text in the pattern given here, and dayOfWeek numbers Monday as 1.
        // The result must lie after now and no more than 7 × 86 400 000 ms ahead.
        Date monday = AppUtils.parseDate(AppUtils.nextMonday(), "dd.MM.yyyy HH:mm:ss", false, "test");
        assertEquals(1, AppUtils.dayOfWeek(monday));
        assertTrue(monday.getTime() > now && monday.getTime() - now <= 7 * 86400000L);
    }

    @Test
    public void sameDayMeansTheSameYearToo() {
        // This is the same day of the year, one year back, so isSameDay must compare the year too.
        Calendar lastYear = new GregorianCalendar();
        int day = lastYear.get(Calendar.DAY_OF_YEAR);
        lastYear.add(Calendar.YEAR, -1);
        lastYear.set(Calendar.DAY_OF_YEAR, day);
        assertTrue(AppUtils.isSameDay(System.currentTimeMillis()));
        assertFalse(AppUtils.isSameDay(lastYear.getTimeInMillis()));
    }

    @Test
    public void joinCutsTheWholeTrailingSeparator() {
        ArrayList<String> parts = new ArrayList<>(Arrays.asList("a", "b"));
        // With a two-character separator no trailing ", " or lone comma is left, so the whole
        // separator is cut from the end.
        assertEquals("a, b", AppUtils.joinStrings(", ", parts));
        assertEquals("a;b", AppUtils.joinStrings(";", parts));
    }

    @Test
    public void exceptionsGoToTheLogFile() throws Exception {
        AppPaths.baseDir = tmp.getRoot().getAbsolutePath();
        AppController.start(AppController.MODE_ANDROID, 1, null);
        AppUtils.logException(new IllegalStateException("boom-42"));
        String log = new String(Files.readAllBytes(new File(AppController.getLogFilePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("boom-42"));
    }

    @Test
    public void noBlobIsSentToTheOwnServer() throws Exception {
        // Port 0 lets the system pick a free loopback port. accept waits at most 300 ms, and its
        // timeout is the passing outcome.
        try (ServerSocket own = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            own.setSoTimeout(300);
            AppController.mainServer = new PeerAddress("server", "127.0.0.1", own.getLocalPort());
            // The target shares mainServer's address and port, so sendBlob must not connect to it.
            AppUtils.sendBlob(new PeerAddress("self", "127.0.0.1", own.getLocalPort()), null);
            try {
                own.accept().close();
                fail("the blob went to the own server");
            } catch (SocketTimeoutException expected) {
            } finally {
                AppController.mainServer = null;
            }
        }
    }
}
