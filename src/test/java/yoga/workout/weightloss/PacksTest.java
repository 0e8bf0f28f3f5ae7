/*
 * Tests the packs on MainActivity's home screen, built by Flow.start with the grid laid out. It
 * checks how many packs each list shows and the lock on the locked pack. It also checks the view
 * kept for the first item when holders are rebuilt, the taps that open PackActivity or the premium
 * offer, and the record format Exercise.parse reads.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.ui.Exercise;
import app.ui.PremiumDialog;
import app.ui.SubsetItem;
import app.ui.SubsetViewHolder;
import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.pack_activity.PackActivity;

@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    MainActivity activity;

    @Before
    public void openPacks() {
        activity = Flow.start();
    }

    SubsetViewHolder holder(int position) {
        return Flow.pack(activity, position);
    }

    @Test
    public void listsTheBundledPacksWithTheLockOnTheLockedOne() {
        // The all grid holds three packs and the you list holds two.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.allRecyclerView)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.youRecyclerView)).getAdapter().getItemCount());
        assertEquals("Power Walk", holder(2).nameText.getText().toString());
        // The locked pack at position 2 shows its purchase overlay, while an open pack keeps the
        // overlay invisible, so it still takes up layout space.
        assertEquals(View.VISIBLE, holder(2).purchaseBackground.getVisibility());
        assertEquals(View.INVISIBLE, holder(0).purchaseBackground.getVisibility());
    }

    @Test
    public void theFirstPackKeepsTheEndLayoutWhenTheListRebuildsItsViews() {
        RecyclerView all = activity.findViewById(R.id.allRecyclerView);
        // Setting the same adapter again drops every view holder, so the next layout builds them
        // anew.
        all.setAdapter(all.getAdapter());
        Flow.layOut(all);
        // Position 0 uses a different item view from the CardView rows and must still get it after
        // the rebuild.
        assertFalse(holder(0).itemView instanceof CardView);
        assertTrue(holder(1).itemView instanceof CardView);
    }

    @Test
    public void tappingAnOpenPackStartsPackActivityWithIt() {
        holder(1).cardView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Belly Burn", ((SubsetItem) started.getSerializableExtra("pack_extra")).title);
    }

    @Test
    public void tappingALockedPackShowsTheOfferUnlessAPurchaseFlagIsSet() {
        holder(2).cardView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        // The offer takes the place of navigation, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The monthlySubscribed flag alone is enough to unlock the pack on the next tap.
        activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("monthlySubscribed", true).apply();
        holder(2).cardView.performClick();
        assertEquals("Power Walk", ((SubsetItem) shadowOf(activity).getNextStartedActivity().getSerializableExtra("pack_extra")).title);
    }

    @Test
    public void parseReadsRecordsBack() {
        // Each record ends with |^|, and its fields are split by ;%; in the order name, duration,
        // video, type, group.
        List<Exercise> exercises = Exercise.parse("Plank;%;45;%;vid1;%;timed;%;core|^|Squats;%;-12;%;null;%;reps;%;legs|^|");
        assertEquals(2, exercises.size());
        assertEquals("Plank", exercises.get(0).name);
        assertEquals(45, exercises.get(0).duration);
        assertEquals("vid1", exercises.get(0).videoUrl);
        assertEquals("core", exercises.get(0).group);
        assertEquals(-12, exercises.get(1).duration);
        // A literal null in the video field stays the four-letter string, not a Java null.
        assertEquals("null", exercises.get(1).videoUrl);
        assertEquals("reps", exercises.get(1).type);
    }
}
