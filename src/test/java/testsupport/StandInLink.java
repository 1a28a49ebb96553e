package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.layout.Navigator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.server.ServerStandIn;

/**
 * The server link in tests: the stand-in server (stubs/server) on a loopback port with its data folder, the
 * app's start setting pointed at it, and waiting for what the link threads do.
 */
public final class StandInLink {
    public static final Path DATA = Paths.get("stubs/server/data");

    private StandInLink() {
    }

    /** Starts the stand-in on the given port (0: any free one) with its work folder. */
    public static ServerStandIn start(int port, Path work) throws IOException {
        return new ServerStandIn(port, DATA, work);
    }

    /** Ends a test's link: the app's threads and the stand-in (either may not have been started). */
    public static void stop(Navigator nav, ServerStandIn server) {
        if (nav != null)
            nav.release();
        if (server != null)
            server.stop();
    }

    /** Writes the own server's address into <baseDir>/settings.properties, which AppController.start reads. */
    public static void pointAppAt(int port) throws IOException {
        File base = RuntimeEnvironment.getApplication().getCacheDir();
        Files.write(new File(base, "settings.properties").toPath(),
                ("server=127.0.0.1:" + port + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until the condition holds (the main looper runs meanwhile), else fails with what was awaited. */
    public static void await(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
