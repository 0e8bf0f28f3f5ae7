/*
 * Tests PackActivity as opened by tapping the first pack in MainActivity through Flow.openPack. It
 * covers the title and exercise rows, the intent Start sends to ExerciseMain, the music button,
 * and whether an interstitial ad is loaded.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.ui.Exercise;
import walking.workout.weightloss.exercise_main.ExerciseMain;
import walking.workout.weightloss.pack_activity.PackActivity;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {

    PackActivity open() {
        return Flow.openPack();
    }

    @Test
    public void showsTitleAndOneRowPerExercise() {
        PackActivity activity = open();
        assertEquals("Morning Stretch", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.exercisesRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The list is measured and laid out 1000 px tall by hand, so all three rows exist as
        // children.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        assertEquals("30 s", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.exerciseDuration)).getText().toString());
        // A negative duration marks a repetition count: -12 shows as 12 times, while 30 shows as
        // seconds.
        assertEquals("12 times", ((android.widget.TextView) list.getChildAt(2).findViewById(R.id.exerciseDuration)).getText().toString());
    }

    @Test
    public void startHandsTheExercisesToExerciseMain() {
        PackActivity activity = open();
        activity.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseMain.class.getName(), started.getComponent().getClassName());
        // ExerciseMain gets the whole workout as one string, which Exercise.parse turns back into
        // records.
        List<Exercise> exercises = Exercise.parse(started.getStringExtra("exercises"));
        assertEquals(3, exercises.size());
        assertEquals("Break", exercises.get(1).name);
        assertEquals(10, exercises.get(1).duration);
        assertEquals(-12, exercises.get(2).duration);
        assertEquals("legs", exercises.get(2).group);
    }

    @Test
    public void musicOpensTheMusicApp() {
        PackActivity activity = open();
        activity.findViewById(R.id.musicButton).performClick();
        // The music button starts an intent whose selector carries the music app category rather
        // than naming a specific app.
        assertTrue(shadowOf(activity).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
    }

    @Test
    public void onlyANonPremiumUserLoadsAnInterstitialAndGetsNone() {
        PackActivity free = open();
        assertNull(free.getInterstitialAd());
        // A free user gets one log line under the interstitial tag and no ad object.
        assertEquals(1, ShadowLog.getLogsForTag("interstitial").size());

        RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("purchased", true).apply();
        // ShadowLog keeps its entries for the whole test, so a count still at 1 shows the
        // purchased flag stopped the second opening from logging.
        open();
        assertEquals(1, ShadowLog.getLogsForTag("interstitial").size());
    }
}
