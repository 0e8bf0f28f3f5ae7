/*
 * Drives the floating workout card end to end under Robolectric. Each test first runs the first
 * pack's workout in ExerciseMain to its break and pauses it to capture the service intent it
 * starts. It then builds FloatingWidgetShowService from that intent and checks its timer,
 * navigation, dragging and hand-back to the app. The file prefs.xml is the shared state: tests
 * seed keys such as timeCount, currentSecUp or subscription flags before card() starts the
 * service, and read position, count and victory keys back. Timers run on real threads, so tests
 * wait through Flow.waitFor, which also advances the main looper.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.Exercise;
import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;
import walking.workout.weightloss.exercise_main.ExerciseMain;

@RunWith(RobolectricTestRunner.class)
public class FloatingCardTest {

    /**
     * The same prefs.xml file the app reads, so values written here reach both the card and
     * ExerciseMain.
     */
    SharedPreferences prefs;
    /**
     * Captured in leaveTheWorkout and reused by card() to build each service instance.
     */
    Intent cardIntent;

    /** Leaves ExerciseMain on its second exercise (the 10 s break) and takes the card it starts. */
    @Before
    public void leaveTheWorkout() throws Exception {
        // Robolectric reports the draw-over-other-apps permission as granted before ExerciseMain
        // is paused.
        ShadowSettings.setCanDrawOverlays(true);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        ActivityController<ExerciseMain> controller = Flow.launch(Flow.startIntent());
        // One tap on next moves the workout from the first exercise at position 0 to the break at
        // position 1.
        controller.get().findViewById(R.id.nextExerciseLayout).performClick();
        cardIntent = cardStartedOnPause(controller);
    }

    /** Pauses ExerciseMain and takes the card intent from the services it started. */
    static Intent cardStartedOnPause(ActivityController<ExerciseMain> controller) {
        controller.pause();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FloatingWidgetShowService.class.getName()));
        return started;
    }

    ServiceController<FloatingWidgetShowService> card() {
        // Builds a fresh service from the captured intent and delivers one start with flags 0 and
        // start id 1, so each call gives a new instance.
        return Robolectric.buildService(FloatingWidgetShowService.class, cardIntent).create().startCommand(0, 1);
    }

    @Test
    public void leavingMidWorkoutStartsTheCardWithTheSessionAndPosition() {
        assertEquals(1, cardIntent.getIntExtra("currentExercisePosition", -1));
        assertEquals(3, Exercise.parse(cardIntent.getStringExtra("exercises")).size());
        assertTrue(prefs.getBoolean("cardIsShown", false));
    }

    @Test
    public void theCardsTimerCountsAndNextMovesOn() throws Exception {
        prefs.edit().putBoolean("changeTime", false).putInt("currentSecUp", 3).apply();
        FloatingWidgetShowService card = card().get();
        assertTrue(card.isTimerRunning);
        // The 10 s break counts down from its 7 s left; 5 s in, 5 s are left.
        Flow.waitFor(() -> card.timeTextView.getText().toString().equals("0:05 min"));
        // waitFor gives up silently after 10 s, so this assertion is the real check.
        assertEquals("0:05 min", card.timeTextView.getText().toString());
        // A value above 2 shows that the card keeps writing its tick count back to prefs as real
        // seconds pass.
        Flow.waitFor(() -> prefs.getInt("timeCount", 1) > 2);
        assertTrue(prefs.getInt("timeCount", 1) > 2);
        card.nextImageView.performClick();
        // The next tap moves the position at once, from the break at 1 to Squats at 2, without
        // waiting for a tick.
        assertEquals(2, prefs.getInt("currentExercisePosition", 0));
        // Squats has duration -12, a repetition count, so the card shows times rather than a
        // clock.
        Flow.waitFor(() -> card.timeTextView.getText().toString().equals("12 times"));
        assertEquals("Squats", card.exerciseTextView.getText().toString());
        assertEquals("12 times", card.timeTextView.getText().toString());
    }

    @Test
    public void aSecondStartStopsTheTimerItReplaces() {
        ServiceController<FloatingWidgetShowService> controller = card();
        Timer first = controller.get().timer;
        // With isPlaying set, the second start sets up a new timer, and the handle kept on the
        // first one shows whether it was cancelled.
        prefs.edit().putBoolean("isPlaying", true).apply();
        controller.startCommand(0, 2);
        // A cancelled Timer takes no more tasks.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() { public void run() {} }, 0));
    }

    @Test
    public void theBreakEndingOnTheCardLeavesTheNextExerciseAtCountOne() throws Exception {
        // Drains the main looper first, so work queued during setup has already run when timeCount
        // is written below.
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 10 on the 10 s break puts it at its last second, so the card's first ticks
        // end the break, move to position 2 and reset the count to 1.
        prefs.edit().putInt("timeCount", 10).apply();
        card();
        Flow.waitFor(() -> prefs.getInt("currentExercisePosition", 0) == 2);
        assertEquals(1, prefs.getInt("timeCount", 0));
    }

    static void touch(View view, int action, float x, float y) {
        // Builds a single-pointer event at the given position, with zero times and meta state, and
        // dispatches it straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theCardCollapsesDragsAndExpandsOnATap() {
        FloatingWidgetShowService card = card().get();
        card.minimizeButton.performClick();
        assertEquals(View.VISIBLE, card.collapsedLayout.getVisibility());
        // A drag 100 px right and 0 px down must leave the window at x 100 and y 0 from its start
        // at 0, and it must not expand the card.
        touch(card.collapsedLayout, MotionEvent.ACTION_DOWN, 10, 10);
        touch(card.collapsedLayout, MotionEvent.ACTION_MOVE, 110, 10);
        touch(card.collapsedLayout, MotionEvent.ACTION_UP, 110, 10);
        assertEquals(100, card.layoutParams.x);
        assertEquals(0, card.layoutParams.y);
        assertEquals(View.VISIBLE, card.collapsedLayout.getVisibility());

        // A 2 px move each way between down and up counts as a tap, which swaps the collapsed view
        // for the expanded card.
        touch(card.collapsedLayout, MotionEvent.ACTION_DOWN, 110, 10);
        touch(card.collapsedLayout, MotionEvent.ACTION_UP, 112, 12);
        assertEquals(View.VISIBLE, card.expandedCard.getVisibility());
        assertEquals(View.GONE, card.collapsedLayout.getVisibility());
    }

    @Test
    public void closeHandsTheWorkoutBackAtItsPosition() {
        ServiceController<FloatingWidgetShowService> controller = card();
        // Next moves the card from the break to position 2, where the rebuilt ExerciseMain must
        // resume.
        controller.get().nextImageView.performClick();
        controller.get().closeButton.performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("fromOverlayPage", false));
        // The service is destroyed before ExerciseMain is built from the hand-back intent, so the
        // activity reads the state the closed card left behind.
        controller.destroy();
        ExerciseMain activity = Robolectric.buildActivity(ExerciseMain.class, back).setup().get();
        assertEquals(2, activity.currentPosition);
        assertEquals("Squats", activity.exerciseTextView.getText().toString());
    }

    @Test
    public void theLastExerciseEndingOnTheCardHandsTheFinishBack() throws Exception {
        // Uses the second pack (Crunches, Break 15 s, Plank 45 s); two next taps put the workout
        // on Plank, its last exercise, before the card starts.
        ActivityController<ExerciseMain> controller = Flow.launch(Flow.startIntent(1));
        controller.get().findViewById(R.id.nextExerciseLayout).performClick();
        controller.get().findViewById(R.id.nextExerciseLayout).performClick();
        cardIntent = cardStartedOnPause(controller);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 44 on the 45 s Plank leaves one second, so the card soon ends the workout and
        // sets victory.
        prefs.edit().putInt("timeCount", 44).apply();
        card();
        Flow.waitFor(() -> prefs.getBoolean("victory", false));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExerciseMain.class.getName(), back.getComponent().getClassName());
        ExerciseMain activity = Robolectric.buildActivity(ExerciseMain.class, back).setup().get();
        assertEquals(View.VISIBLE, activity.bottomFinished.getVisibility());
    }

    @Test
    public void afterFiveTicksAFreeUserGetsThePremiumPromptAndLaterHandsBack() throws Exception {
        FloatingWidgetShowService card = card().get();
        // No subscription flag is set here, so after its first ticks the card swaps the workout
        // for the premium prompt and stops its timer.
        Flow.waitFor(() -> card.premiumLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.premiumLayout.getVisibility());
        assertEquals(View.GONE, card.workoutLayout.getVisibility());
        assertFalse(card.isTimerRunning);

        // Later sends the session back to ExerciseMain with all three exercises and marks
        // isPlayingService.
        card.laterTextView.performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExerciseMain.class.getName(), back.getComponent().getClassName());
        assertEquals(3, Exercise.parse(back.getStringExtra("exercises")).size());
        assertTrue(prefs.getBoolean("isPlayingService", false));

        // The premium button sends the user to MainActivity instead.
        card.getPremiumTextView.performClick();
        back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void aPremiumUserKeepsTheWorkout() throws Exception {
        // With sixMonthSubscribed set, the count passes 6, beyond the five ticks that bring up the
        // prompt for a free user, and the timer keeps running.
        prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
        FloatingWidgetShowService card = card().get();
        Flow.waitFor(() -> prefs.getInt("timeCount", 1) > 6);
        assertTrue(prefs.getInt("timeCount", 1) > 6);
        assertEquals(View.GONE, card.premiumLayout.getVisibility());
        assertTrue(card.isTimerRunning);
    }
}
