/*
 * Tests the settings screen reached through MainActivity's bottom navigation. It covers the
 * version and remove-ads texts for each purchase state, the switch cards and their preferences,
 * and the intents the link cards start, including the fallback from the store app to the web page.
 * Tests write preferences before calling openSettings, so the screen reads them when it is built.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.PremiumDialog;
import walking.workout.weightloss.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    SharedPreferences prefs;
    MainActivity activity;

    @Before
    public void start() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    }

    /**
     * Kept out of setup so that a test can seed prefs.xml first, as
     * aPurchaseFlagShowsThePremiumText does.
     */
    void openSettings() {
        activity = Flow.start();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_settings);
        // Drains the main looper so the navigation's fragment transaction has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsVersionAndRemoveAdsForAFreeUserAndTheOfferOnTap() {
        openSettings();
        assertEquals("Version 1.0", text(R.id.version));
        assertEquals("Remove ads", text(R.id.RemoveAdsText));
        // A free user's remove-ads card stays enabled and opens the premium offer.
        assertTrue(activity.findViewById(R.id.RemoveAds).isEnabled());
        click(R.id.RemoveAds);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
    }

    @Test
    public void aPurchaseFlagShowsThePremiumText() {
        prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
        openSettings();
        assertEquals("You are a premium user", text(R.id.RemoveAdsText));
        // The sixMonthSubscribed flag alone is enough to switch the text and disable the card.
        assertFalse(activity.findViewById(R.id.RemoveAds).isEnabled());
    }

    @Test
    public void theSwitchCardsFlipTheirPreferences() {
        openSettings();
        assertEquals("OFF", text(R.id.autoMayarrow));
        // Each tap flips the label and the notification preference together: ON goes with false
        // and OFF with true.
        click(R.id.autoMay);
        assertEquals("ON", text(R.id.autoMayarrow));
        assertFalse(prefs.getBoolean("notification", true));
        click(R.id.autoMay);
        assertEquals("OFF", text(R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));

        // The first tap sets stepTrack to true and confirms it with a toast.
        click(R.id.stepTrack);
        assertTrue(prefs.getBoolean("stepTrack", false));
        assertEquals("Step tracking on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherCardsSendTheirIntents() {
        openSettings();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(R.id.changePrefs).getAction());
        assertEquals("https://www.example.com/privacy-policy", click(R.id.privacyPolicy).getDataString());
        assertEquals("https://www.example.com/terms-of-use", click(R.id.TermsOfUse).getDataString());
        // Tell a friend starts a chooser, and the share intent inside it carries text that ends
        // with the app's store details path.
        Intent share = click(R.id.tellFriendRelative).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=yoga.workout.weightloss"));
        // Rate tries the store app's market scheme first.
        assertEquals("market://details?id=yoga.workout.weightloss", click(R.id.RateApp).getDataString());
        assertTrue(click(R.id.moreappsRelative).getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        openSettings();
        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the web store page resolves, so the market intent fails and Rate falls back to the
        // web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=yoga.workout.weightloss")),
                new android.content.pm.ResolveInfo());
        assertEquals("https://play.google.com/store/apps/details?id=yoga.workout.weightloss", click(R.id.RateApp).getDataString());
    }
}
