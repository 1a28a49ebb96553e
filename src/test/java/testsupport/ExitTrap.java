package testsupport;

import java.security.Permission;

/**
 * Catches System.exit (AppUtils.exitApp) in a test: while the trap is open, an exit throws {@link Exit}
 * with its status instead of ending the JVM, so the code after it does not run, as in the app.
 * Uses a SecurityManager (allowed with a warning on Java 17).
 */
public final class ExitTrap implements AutoCloseable {
    public static final class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private final SecurityManager previous = System.getSecurityManager();

    @SuppressWarnings("removal")
    public ExitTrap() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
    }

    /** The Exit that ended the call, found in the cause chain; null if the call did not exit. */
    public static Exit exitOf(Runnable call) {
        try {
            call.run();
            return null;
        } catch (Throwable e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) {
                    return (Exit) t;
                }
            }
            throw e;
        }
    }

    @SuppressWarnings("removal")
    @Override
    public void close() {
        System.setSecurityManager(previous);
    }
}
