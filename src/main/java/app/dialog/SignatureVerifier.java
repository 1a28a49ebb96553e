/*
 * Checks whether an installed package's signing certificate matches a set of known certificate
 * hashes. A single instance is created lazily under a class lock, and CertificateRegistry is
 * initialised just before that first instance; the static check itself needs no instance.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import common.Checks;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

@CheckReturnValue
public class SignatureVerifier
{
    @Nullable
    private static SignatureVerifier singleton;
    private final Context appContext;

    private SignatureVerifier(Context ctx)
    {
        // Keeping the application context avoids holding on to a short-lived caller context.
        this.appContext = ctx.getApplicationContext();
    }

    @RecentlyNonNull
    public static SignatureVerifier getInstance(@RecentlyNonNull Context ctx)
    {
        Checks.assertNotNull(ctx);
        // The lock lets only one thread initialise the registry and create the instance.
        synchronized (SignatureVerifier.class)
        {
            if (singleton == null)
            {
                CertificateRegistry.init(ctx);
                singleton = new SignatureVerifier(ctx);
            }
        }
        return singleton;
    }

    @Nullable
    private static CertificateHash matchSignature(PackageInfo packageInfo, final CertificateHash... certificateHashes)
    {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null)
        {
            return null;
        }

        // Any signature count other than exactly one is rejected without comparing hashes.
        if (signatures.length != 1)
        {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }

        SignatureData sig = new SignatureData(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < certificateHashes.length; i = i + 1)
        {
            if (certificateHashes[i].equals(sig))
            {
                return certificateHashes[i];
            }
        }

        return null;
    }

    @RecentlyNonNull
    public static boolean isGoogleSigned(@RecentlyNonNull PackageInfo packageInfo, @RecentlyNonNull boolean allVersions)
    {
        // With allVersions every entry of HASHES is tried; otherwise only the first entry is
        // accepted.
        return packageInfo != null && packageInfo.signatures != null && (allVersions ? matchSignature(packageInfo, TrustedSignatures.HASHES) : matchSignature(packageInfo, TrustedSignatures.HASHES[0])) != null;
    }
}
