/*
 * Tests PremiumDialog shown over MainActivity. It covers the price text, the two-step cancel that
 * first closes and then leaves, and whether the billing outcome sets the subscription flags in
 * prefs.xml.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.PremiumDialog;
import walking.workout.weightloss.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {

    SharedPreferences prefs;
    MainActivity activity;

    @Before
    public void start() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        activity = Flow.start();
    }

    PremiumDialog show() {
        // Each call builds and shows a new dialog over the activity.
        PremiumDialog dialog = new PremiumDialog(activity, activity, 1080);
        dialog.show();
        return dialog;
    }

    String text(PremiumDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void thePriceComesFromTheStoredPlanOrTheFixedPrice() {
        // With no 6month key stored, the message uses the fixed price.
        assertEquals("3 days free, then \u20B91999 / 6 months.", text(show(), R.id.vMessage));
        // A stored 6month plan string takes the fixed price's place in the same sentence.
        prefs.edit().putString("6month", "A b;bB").apply();
        assertEquals("3 days free, then A  / 6 months.", text(show(), R.id.vMessage));
    }

    @Test
    public void cancelFirstClosesThenLeavesForMainActivity() {
        PremiumDialog first = show();
        assertEquals("Cancel", text(first, R.id.tvCancel));
        first.findViewById(R.id.tvCancel).performClick();
        assertFalse(first.isShowing());
        // The first cancel only closes the dialog and stores cancelPressedPremium; the next dialog
        // then labels the button Later.
        assertTrue(prefs.getBoolean("cancelPressedPremium", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        PremiumDialog second = show();
        assertEquals("Later", text(second, R.id.tvCancel));
        second.findViewById(R.id.tvCancel).performClick();
        // Later starts an activity with target none and finishes MainActivity.
        assertEquals("none", shadowOf(activity).getNextStartedActivity().getStringExtra("target"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnpaidPurchaseSetsNoFlag() {
        // Without a completed purchase queued, the buy button sets none of the three flags and
        // shows a toast.
        show().findViewById(R.id.buttonAction).performClick();
        assertFalse(prefs.getBoolean("purchased", false));
        assertFalse(prefs.getBoolean("monthlySubscribed", false));
        assertFalse(prefs.getBoolean("sixMonthSubscribed", false));
        assertEquals("Nothing was bought", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompletedPurchaseSetsTheSixMonthFlag() {
        // Queues a successful purchase, which the next buy of the six-month plan turns into
        // sixMonthSubscribed.
        BillingClient.completeNextPurchase();
        show().findViewById(R.id.buttonAction).performClick();
        assertTrue(prefs.getBoolean("sixMonthSubscribed", false));
    }
}
