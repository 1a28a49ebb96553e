/*
 * Checks the services package through PackageManager and turns the result into a status code.
 * checkAvailability looks the package up with its signatures, then tests trust, version and
 * enabled state in that order, and returns the first failure. The other helpers read those codes:
 * they name them, decide whether a missing package is being installed, and say which codes the
 * user can resolve.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

/** Whether the services package is installed, trusted, recent enough and enabled. */
final class ServicesAvailability {
    static final String PACKAGE = "com.google.android.gms";
    static final int VERSION_CODE = 12451000;

    private ServicesAvailability() {
    }

    /** 0 available, 1 missing, 2 too old, 3 disabled, 9 not signed by a trusted certificate. */
    @SuppressWarnings("deprecation")
    static int checkAvailability(Context context, int minVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(PACKAGE, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (!SignatureVerifier.isGoogleSigned(info, true)) {
            return 9;
        }
        // Versions are compared in whole thousands, so the last three digits are ignored: with
        // minVersion 12451000, packages at 12451000 and 12451999 pass, while 12450999 gives 2.
        if (info.versionCode / 1000 < minVersion / 1000) {
            return 2;
        }
        ApplicationInfo app = info.applicationInfo;
        // A package without application info counts as enabled.
        return app != null && !app.enabled ? 3 : 0;
    }

    static String getErrorString(int code) {
        switch (code) {
            case 0: return "SUCCESS";
            case 1: return "SERVICE_MISSING";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3: return "SERVICE_DISABLED";
            case 9: return "SERVICE_INVALID";
            // checkAvailability never returns 18, but the code is named here and
            // isPossiblyUpdating treats it as updating.
            case 18: return "SERVICE_UPDATING";
            default: return "UNKNOWN_ERROR_CODE(" + code + ")";
        }
    }

    /** A missing package counts as updating while the installer has a session for it. */
    static boolean isPossiblyUpdating(Context context, int code) {
        if (code == 18) {
            return true;
        }
        if (code != 1) {
            return false;
        }
        // Any installer session for the package counts as updating, whatever its state.
        for (PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
            if (PACKAGE.equals(session.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }

    static boolean isUserRecoverable(int code) {
        return code == 1 || code == 2 || code == 3 || code == 9;
    }
}
