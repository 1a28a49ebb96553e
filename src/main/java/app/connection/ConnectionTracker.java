/*
 * Keeps one process-wide registry of ServiceConnections bound through it, so that unbinding can
 * tell tracked bindings apart from others. bind goes to bindInternal, which refuses components in
 * stopped packages. It records the connection in a concurrent map before calling
 * Context.bindService, and drops it again if binding fails or throws. unbind removes the record
 * whatever unbindService does. Connections of type UntrackedServiceConnection skip the map in both
 * directions.
 */
package app.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import e2.UntrackedServiceConnection;

import h2.PackageState;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class ConnectionTracker {
    /**
     * Monitor used only while creating the singleton.
     */
    private static final Object lock = new Object();
    @Nullable
    private static volatile ConnectionTracker instance = null;
    /**
     * Keyed and valued by the same connection; a key's presence means a bind call through this
     * class succeeded and no unbind has run since.
     */
    private ConcurrentHashMap<ServiceConnection, ServiceConnection> boundConnections = new ConcurrentHashMap<>();

    private ConnectionTracker() {
    }

    @RecentlyNonNull
    public static ConnectionTracker getInstance() {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner one stops two threads that both saw null from creating two trackers.
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        return Objects.requireNonNull(instance);
    }

    @SuppressLint({"UntrackedBindService"})
    private final boolean bindInternal(Context context, String caller, Intent intent, ServiceConnection connection, int flags, boolean track) {
        // An intent without an explicit component is never treated as stopped, so only explicit
        // targets get the package check.
        ComponentName component = intent.getComponent();
        boolean stopped;
        if (component == null) {
            stopped = false;
        } else {
            stopped = PackageState.isStopped(context, component.getPackageName());
        }

        if (stopped) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        } else {
            boolean bound;
            // Connections that are instances of UntrackedServiceConnection bypass the map.
            if (needsTracking(connection)) {
                // The entry is added before bindService runs, so it is already present while the
                // bind call is in progress.
                ServiceConnection existing = this.boundConnections.putIfAbsent(connection, connection);
                if (existing != null && connection != existing) {
                    Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, caller, intent.getAction()));
                }

                try {
                    bound = context.bindService(intent, connection, flags);
                } catch (Throwable e) {
                    // Removes the record only if it still maps to this connection, then rethrows
                    // so the caller still sees the failure.
                    this.boundConnections.remove(connection, connection);
                    throw e;
                }

                if (!bound) {
                    // A false result means nothing was bound, so keeping the record would let
                    // unbind call unbindService on it.
                    this.boundConnections.remove(connection, connection);
                }
            } else {
                bound = context.bindService(intent, connection, flags);
            }

            return bound;
        }
    }

    private static boolean needsTracking(ServiceConnection connection) {
        return !(connection instanceof UntrackedServiceConnection);
    }

    @SuppressLint({"UntrackedBindService"})
    public void unbind(@RecentlyNonNull Context context, @RecentlyNonNull ServiceConnection connection) {
        // Tracked path: the finally block removes the entry even if unbindService throws something
        // other than the two caught exceptions.
        if (needsTracking(connection) && this.boundConnections.containsKey(connection)) {
            try {
                ServiceConnection tracked = this.boundConnections.get(connection);

                try {
                    // IllegalArgumentException and IllegalStateException from unbindService are
                    // swallowed, so unbinding twice or unbinding something never bound returns
                    // quietly.
                    context.unbindService(tracked);
                } catch (IllegalArgumentException | IllegalStateException e) {
                }
            } finally {
                this.boundConnections.remove(connection);
            }

        } else {
            try {
                // Untracked connections, and tracked ones with no record, go straight to
                // unbindService with the same exceptions swallowed.
                context.unbindService(connection);
            } catch (IllegalArgumentException | IllegalStateException e) {
            }

        }
    }

    @RecentlyNonNull
    public final boolean bind(@RecentlyNonNull Context context, @RecentlyNonNull String caller, @RecentlyNonNull Intent intent, @RecentlyNonNull ServiceConnection connection, @RecentlyNonNull int flags) {
        // Public entry point; the result is bindInternal's, which is false for a stopped package
        // or a refused bind.
        return this.bindInternal(context, caller, intent, connection, flags, true);
    }
}
