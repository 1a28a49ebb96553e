package app.packageinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/** Gives the package manager that package queries go through. */
public final class PackageQueryHolder {
    private PackageQueryHolder() {
    }

    public static PackageManager getQuery(Context context) {
        return context.getPackageManager();
    }
}
