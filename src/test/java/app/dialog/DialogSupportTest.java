/*
 * Tests small support types of the dialog package under Robolectric, each test on its own. It
 * covers Feature's parcel round trip, its equality and its text form. It covers ApiAvailability's
 * codes, strings and intents, and how its answer changes once a package under the services name is
 * installed. It also covers the two dialog fragments handing back the dialog they were given and
 * passing cancel to a listener.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Parcel;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DialogSupportTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void featureSurvivesAParcelAndComparesByEffectiveVersion() {
        // Built with 5 and -1, the feature equals one built with 0 and 5 and has the same hash,
        // because both report version 5; a version of 6 is unequal.
        Feature feature = new Feature("maps", 5, -1);
        Parcel parcel = Parcel.obtain();
        feature.writeToParcel(parcel, 0);
        // The parcel must be rewound before it is read back.
        parcel.setDataPosition(0);
        Feature copy = Feature.CREATOR.createFromParcel(parcel);
        assertEquals(feature, copy);
        assertEquals(5, copy.getVersion());
        assertEquals(new Feature("maps", 0, 5), feature);
        assertEquals(new Feature("maps", 0, 5).hashCode(), feature.hashCode());
        assertNotEquals(new Feature("maps", 0, 6), feature);
        assertEquals("Feature{name=maps, version=5}", feature.toString());
    }

    @Test
    public void availabilityAnswersForMissingAndUntrustedServices() {
        ApiAvailability availability = new ApiAvailability();
        // With no services package installed the answer is code 1, which getErrorString names
        // SERVICE_MISSING.
        assertEquals(1, availability.getDefaultAvailability(context));
        assertEquals("SERVICE_MISSING", availability.getErrorString(1));
        assertTrue(availability.isUserRecoverableError(1));
        assertFalse(availability.isUserRecoverableError(18));
        Intent store = availability.getErrorResolutionIntent(context, 1, "key");
        // Trailing digits are stripped from pcampaignid, so only the client version, key and
        // package name prefix are compared.
        assertEquals("gcore_" + ApiAvailability.clientVersion + "-key-" + context.getPackageName() + "-",
                store.getData().getQueryParameter("pcampaignid").replaceAll("[0-9]+$", ""));
        // For code 3 the resolution intent's data names the services package itself.
        assertEquals(ServicesAvailability.PACKAGE, availability.getErrorResolutionIntent(context, 3, null).getData().getSchemeSpecificPart());
        // Code 7 yields no pending intent.
        assertNull(availability.getErrorResolutionPendingIntent(context, 7, 0));

        // Installing a package under the services name in the shadow package manager changes the
        // answer from 1 to 9.
        PackageInfo services = new PackageInfo();
        services.packageName = ServicesAvailability.PACKAGE;
        services.signatures = new Signature[] {new Signature(new byte[40])};
        Shadows.shadowOf(context.getPackageManager()).installPackage(services);
        assertEquals(9, availability.getDefaultAvailability(context));
    }

    @Test
    public void dialogFragmentsWrapTheDialogAndReportCancel() {
        Dialog dialog = new Dialog(context);
        List<DialogInterface> cancelled = new ArrayList<>();
        CancelableDialogFragment plain = CancelableDialogFragment.newInstance(dialog, cancelled::add);
        assertSame(dialog, plain.onCreateDialog(null));
        // Each onCancel passes the dialog to the listener, so the two fragments add two entries.
        plain.onCancel(dialog);
        ManagedDialogFragment managed = ManagedDialogFragment.newInstance(dialog, cancelled::add);
        assertSame(dialog, managed.onCreateDialog(null));
        managed.onCancel(dialog);
        assertEquals(2, cancelled.size());
        // With a null listener onCancel adds nothing, leaving the count at 2.
        ManagedDialogFragment.newInstance(dialog, null).onCancel(dialog);
        assertEquals(2, cancelled.size());
        try {
            // A null dialog is rejected already in newInstance, with the message checked below.
            ManagedDialogFragment.newInstance(null, null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Cannot display null dialog", expected.getMessage());
        }
    }
}
