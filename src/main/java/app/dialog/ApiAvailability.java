/*
 * Wraps a static availability helper behind instance methods: it reports an availability code
 * checked against the client version and turns error codes into intents or pending intents that
 * lead the user to a fix. getPendingIntent builds on getErrorResolutionIntent, which for store
 * intents folds a key from buildKey into the request. Codes 1 and 2 lead to a store or wearable
 * intent, 3 to a package details screen, and any other code yields no intent.
 */
package app.dialog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import app.common.IntentFactory;
import app.device.DeviceInfo;
import app.packageinfo.PackageQueryHolder;

public class ApiAvailability
{
    private static final ApiAvailability INSTANCE;
    @RecentlyNonNull
    public static final int clientVersion;

    ApiAvailability()
    {
    }

    /**
     * Builds prefix, client version, key, package name and app version code joined by dashes; a
     * missing part is left empty but its dashes stay, e.g. a null context with key "x" ends in
     * "-x--".
     */
    private static String buildKey(Context ctx, String key)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("gcore_");
        sb.append(clientVersion);
        sb.append("-");
        if (!TextUtils.isEmpty(key))
        {
            sb.append(key);
        }
        sb.append("-");
        if (ctx != null)
        {
            sb.append(ctx.getPackageName());
        }
        sb.append("-");
        if (ctx != null)
        {
            // A failed package lookup leaves the version part empty instead of failing the whole
            // key.
            try
            {
                sb.append(PackageQueryHolder.getQuery(ctx).getPackageInfo(ctx.getPackageName(), 0).versionCode);
            }
            catch (PackageManager.NameNotFoundException ignored)
            {
                ;
            }
        }
        return sb.toString();
    }

    @RecentlyNullable
    public Intent getErrorResolutionIntent(Context ctx, @RecentlyNonNull int errorCode, String key)
    {
        if (errorCode != 1 && errorCode != 2)
        {
            if (errorCode != 3)
            {
                return null;
            }
            return IntentFactory.createDetailsIntent(ServicesAvailability.PACKAGE);
        }
        else
        {
            // Wearables get the wearable intent with no key; every other device gets the store
            // intent carrying the key built here.
            return ctx != null && DeviceInfo.isWearable(ctx) ? IntentFactory.createWearableIntent() : IntentFactory.createStoreIntent(ServicesAvailability.PACKAGE, buildKey(ctx, key));
        }
    }

    @RecentlyNullable
    public PendingIntent getErrorResolutionPendingIntent(@RecentlyNonNull Context ctx, @RecentlyNonNull int errorCode, @RecentlyNonNull int requestCode)
    {
        return this.getPendingIntent(ctx, errorCode, requestCode, null);
    }

    @RecentlyNullable
    public PendingIntent getPendingIntent(@RecentlyNonNull Context ctx, @RecentlyNonNull int errorCode, @RecentlyNonNull int requestCode, String key)
    {
        Intent intent = this.getErrorResolutionIntent(ctx, errorCode, key);
        // FLAG_UPDATE_CURRENT lets a later call with the same request code and a matching intent
        // update the existing pending intent's extras.
        return intent == null ? null : PendingIntent.getActivity(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public String getErrorString(@RecentlyNonNull int errorCode)
    {
        return ServicesAvailability.getErrorString(errorCode);
    }

    @RecentlyNonNull
    public int getDefaultAvailability(@RecentlyNonNull Context ctx)
    {
        return this.getAvailabilityCode(ctx, clientVersion);
    }

    @RecentlyNonNull
    public int getAvailabilityCode(@RecentlyNonNull Context ctx, @RecentlyNonNull int code)
    {
        int availability = ServicesAvailability.checkAvailability(ctx, code);
        // A result the helper reports as possibly mid-update is returned as 18 instead of its raw
        // code.
        return ServicesAvailability.isPossiblyUpdating(ctx, availability) ? 18 : availability;
    }

    @RecentlyNonNull
    public boolean isUserRecoverableError(@RecentlyNonNull int code)
    {
        return ServicesAvailability.isUserRecoverable(code);
    }

    /**
     * clientVersion is fixed once at class load, so getDefaultAvailability always checks against
     * that same version.
     */
    static
    {
        INSTANCE = new ApiAvailability();
        clientVersion = ServicesAvailability.VERSION_CODE;
    }
}
