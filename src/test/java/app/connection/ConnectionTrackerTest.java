/*
 * Checks the shared ConnectionTracker against Robolectric's shadow of the application: getInstance
 * returns the same object each time, bind and unbind reach the context, a second unbind is silent,
 * and bind returns false when the shadow refuses the intent's action.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    @Test
    public void bindsAndUnbindsThroughTheContext() {
        Application context = RuntimeEnvironment.getApplication();
        // Empty callbacks: only the identity of the connection is checked.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        assertSame(tracker, ConnectionTracker.getInstance());
        Intent intent = new Intent().setComponent(new ComponentName(context, "app.Service"));
        assertTrue(tracker.bind(context, "test", intent, connection, Context.BIND_AUTO_CREATE));
        // The shadow records the bound connection even though the component is not a declared
        // service.
        assertEquals(1, Shadows.shadowOf(context).getBoundServiceConnections().size());
        tracker.unbind(context, connection);
        assertSame(connection, Shadows.shadowOf(context).getUnboundServiceConnections().get(0));
        // Unbinding again is silent.
        tracker.unbind(context, connection);
        // The shadow makes bindService fail for intents with this action, so bind must return
        // false.
        Shadows.shadowOf(context).declareActionUnbindable("unbindable");
        assertFalse(tracker.bind(context, "test", new Intent("unbindable").setComponent(intent.getComponent()), connection, 0));
    }
}
