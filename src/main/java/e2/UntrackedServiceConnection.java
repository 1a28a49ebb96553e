package e2;

import android.content.ServiceConnection;

/** A service connection that manages its own binding and is not tracked by ConnectionTracker. */
public abstract class UntrackedServiceConnection implements ServiceConnection {
}
