package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;
import com.dalreza.Scubis.R;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BehindTheCheck;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {
    @Test
    public void mainScreenShowsItsViewsAndMenu() {
        BehindTheCheck app = BehindTheCheck.start();
        NavigationView nav = app.activity.findViewById(R.id.nav_view);
        assertEquals(3, nav.getMenu().size());
        assertNotNull(((TextView) app.activity.findViewById(R.id.appVersion)).getText());
    }
}
