package app.dialog;

import android.content.Context;

/** Keeps the application context that certificate lookups run in. */
final class CertificateRegistry {
    private static Context appContext;

    private CertificateRegistry() {
    }

    static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
