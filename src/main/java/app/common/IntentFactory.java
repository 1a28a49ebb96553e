package app.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Intents that lead the user to install, update or inspect a package. */
public final class IntentFactory {
    private IntentFactory() {
    }

    /** The system screen with the details of a package. */
    public static Intent createDetailsIntent(String packageName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }

    /** The store's page of a package; the key, when given, tells the store where the request came from. */
    public static Intent createStoreIntent(String packageName, String key) {
        Uri.Builder uri = Uri.parse("market://details").buildUpon().appendQueryParameter("id", packageName);
        if (!TextUtils.isEmpty(key)) {
            uri.appendQueryParameter("pcampaignid", key);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /** The store's own update screen on a wearable device. */
    public static Intent createWearableIntent() {
        return new Intent("com.google.android.clockwork.home.UPDATE_ANDROID_WEAR_ACTION").setPackage("com.google.android.wearable.app");
    }
}
