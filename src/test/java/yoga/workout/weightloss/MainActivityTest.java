/*
 * Checks MainActivity's entry screens. The activity opens on YouFragment, the bottom navigation
 * switches the container to SettingsFragment, and an intent marked as coming from the overlay card
 * opens the premium dialog at once.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.PremiumDialog;
import app.ui.SettingsFragment;
import app.ui.YouFragment;
import walking.workout.weightloss.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startPicasso() {
        // Registers Picasso's content provider before any activity is built, as Android does for
        // providers at app start.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void startsOnPacksAndReachesSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof YouFragment);

        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        // The navigation's fragment transaction runs on the main looper, so the looper is drained
        // before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void openedFromTheCardShowsThePremiumOffer() {
        // The marker is passed as a string extra whose value is the same text as its key.
        Intent intent = new Intent().putExtra("fromOverlayPage", "fromOverlayPage");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
    }
}
