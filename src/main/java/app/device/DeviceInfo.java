package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

/** What kind of device the app runs on. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static boolean isWearable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }
}
