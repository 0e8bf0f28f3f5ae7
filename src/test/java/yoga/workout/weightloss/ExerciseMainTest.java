/*
 * Robolectric tests of the workout session screen, ExerciseMain, driven through its views and
 * through the "prefs.xml" values it reads and writes. Each test launches the session from
 * Flow.startIntent, then checks spoken text through the TextToSpeech shadow, timer state, shown
 * times, dialogs, and started services and activities. The session holds three exercises: "Arm
 * Circles" timed at 30 s, a "Break" and "Squats" at 12 repetitions. restartAt moves a running
 * timer to a chosen second, which relies on startTimer reading its count from those preferences.
 */
package yoga.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;


import dialogs.ExerciseListFragment;
import walking.workout.weightloss.ForegroundService;
import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;

@RunWith(RobolectricTestRunner.class)
public class ExerciseMainTest {

    /**
     * Same file name and mode as the app code, so the test sees the values the activity stores.
     */
    SharedPreferences prefs;

    @Before
    public void start() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    }

    /** Restarts the running timer from a stored count ("timeCount" or "currentSecUp"), as a resumed timer reads it. */
    void restartAt(ExerciseMain activity, String key, int count) {
        // Idling the main looper after the cancel runs anything the old timer already posted, so
        // no late tick overwrites the count stored next.
        activity.timer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // apply() updates the in-memory preferences at once, so startTimer sees the new count even
        // before it is written to disk.
        prefs.edit().putInt(key, count).apply();
        activity.startTimer();
    }

    String time(ExerciseMain activity) {
        return activity.exerciseTimeTextView.getText().toString();
    }

    @Test
    public void aTimedExerciseCountsSpeaksAndAdvancesWhenItsTimeIsUp() throws Exception {
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // The first exercise's name is spoken as soon as the session starts.
        assertEquals("Arm Circles", shadowOf(activity.textToSpeech).getLastSpokenText());
        // The countdown's last seconds.
        restartAt(activity, "timeCount", 28);
        // Stored at 28, only the last seconds of the 30 s exercise remain, so the spoken count
        // reaches "1" and the session moves on shortly after.
        Flow.waitFor(() -> "1".equals(shadowOf(activity.textToSpeech).getLastSpokenText()));
        assertEquals("1", shadowOf(activity.textToSpeech).getLastSpokenText());
        // Position 1 is the second entry, the break.
        Flow.waitFor(() -> activity.currentPosition == 1);
        assertEquals("Break", activity.exerciseTextView.getText().toString());
        assertEquals("Break", shadowOf(activity.textToSpeech).getLastSpokenText());
        // The break is timed, so its time text ends in " s".
        assertTrue(time(activity).endsWith(" s"));
        // The break counts from timeCount 1, in step with its elapsed seconds.
        Flow.waitFor(() -> prefs.getInt("currentSecUp", 0) >= 2);
        // Example: when currentSecUp reads 2, timeCount reads 3.
        assertEquals(prefs.getInt("currentSecUp", 0) + 1, prefs.getInt("timeCount", 1));
    }

    @Test
    public void halfTimeAndNextExerciseInAreSpoken() throws Exception {
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // 16 is just past the midpoint of the 30 s exercise, and 26 falls in its last seconds,
        // where the next exercise is announced.
        restartAt(activity, "timeCount", 16);
        Flow.waitFor(() -> "half time".equals(shadowOf(activity.textToSpeech).getLastSpokenText()));
        assertEquals("half time", shadowOf(activity.textToSpeech).getLastSpokenText());
        restartAt(activity, "timeCount", 26);
        Flow.waitFor(() -> "Next exercise in".equals(shadowOf(activity.textToSpeech).getLastSpokenText()));
        assertEquals("Next exercise in", shadowOf(activity.textToSpeech).getLastSpokenText());
    }

    @Test
    public void nextShowsRepetitionsThenTheFinishScreen() throws Exception {
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // Two taps move from Arm Circles past the break to Squats, the last entry, so the button
        // reads "Finish".
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals("Squats", activity.exerciseTextView.getText().toString());
        assertEquals("12 times", time(activity));
        assertEquals("Finish", activity.nextButtonTextView.getText().toString());
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals("Congratulations!", activity.exerciseTextView.getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.bottomFinished.getVisibility());
        // The true default makes this check fail if "isPlaying" was never written.
        assertFalse(prefs.getBoolean("isPlaying", true));
    }

    @Test
    public void playPauseStopsAndRestartsTheTimerAndTheForegroundNotification() throws Exception {
        ActivityController<ExerciseMain> controller = Flow.launch(Flow.startIntent());
        ExerciseMain activity = controller.get();
        // Launching the session started ForegroundService. Building the service from that same
        // intent checks that the notification text comes from the current exercise.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        ForegroundService foreground = Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1).get();
        assertEquals("Arm Circles", shadowOf(shadowOf(foreground).getLastForegroundNotification()).getContentText());

        // The first tap pauses: the timer is cleared and the foreground service is stopped.
        activity.findViewById(R.id.play_pause_layout).performClick();
        assertNull(activity.timer);
        assertFalse(activity.isPlaying);
        assertEquals(ForegroundService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        activity.findViewById(R.id.play_pause_layout).performClick();
        assertNotNull(activity.timer);
        assertTrue(activity.isPlaying);
        // Left without the card, the session waits paused, and one tap plays it again.
        controller.pause().resume();
        // After the pause and resume, a single tap must start the timer and playback again.
        activity.findViewById(R.id.play_pause_layout).performClick();
        assertNotNull(activity.timer);
        assertTrue(activity.isPlaying);
    }

    @Test
    public void theTimeTextSwitchesBetweenCountUpAndCountDown() throws Exception {
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // The default text counts up against the total, as "x / 30 s".
        Flow.waitFor(() -> time(activity).endsWith(" / 30 s"));
        assertTrue(time(activity).endsWith(" / 30 s"));
        // The tap switches to count-down, and the restart then fixes the elapsed time so the shown
        // text is predictable.
        activity.exerciseTimeTextView.performClick();
        // Restarted 5 s into the 30 s exercise, the count-down shows the 25 s left.
        restartAt(activity, "currentSecUp", 5);
        Flow.waitFor(() -> time(activity).equals("0:25 min"));
        assertEquals("0:25 min", time(activity));
    }

    @Test
    public void yesOnTheExitDialogResetsTheProgress() throws Exception {
        // With "fromwidget", the yes button opens MainActivity before the session closes.
        Intent intent = Flow.startIntent().putExtra("fromwidget", true);
        ExerciseMain activity = Flow.launch(intent).get();
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        // One Next tap stores position 1, so the reset checked below is visible.
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The reset stores position 0, timeCount 1 and isPlaying false. The -1 and true defaults
        // make an absent key fail the check.
        assertEquals(0, prefs.getInt("currentExercisePosition", -1));
        assertEquals(1, prefs.getInt("timeCount", -1));
        assertFalse(prefs.getBoolean("isPlaying", true));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListButtonShowsEveryExercise() throws Exception {
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // The handler is called directly, with no view.
        activity.ShowListButton(null);
        // Idling lets the fragment transaction commit, so the sheet and its view exist.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ExerciseListFragment).findFirst().get();
        // One row for each of the three entries, the break included.
        assertEquals(3, ((RecyclerView) sheet.getView()).getAdapter().getItemCount());
    }

    @Test
    public void theOverlayPromptOpensTheSystemSettingsAndMusicOpensTheMusicApp() throws Exception {
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // Without the overlay permission, launching shows the prompt. Its positive button opens
        // the system's overlay settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // The music intent carries its category on the selector, not on the outer intent, so the
        // check reads the selector.
        activity.OpenMusic(null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
    }

    @Test
    public void noOverlayPromptWhenItIsGranted() throws Exception {
        // With overlay drawing already granted, launching creates no dialog at all.
        ShadowSettings.setCanDrawOverlays(true);
        Flow.launch(Flow.startIntent());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void sharingTheFinishedWorkoutSendsTheImage() throws Exception {
        // Android 15 never grants the storage permission; the share needs none.
        ExerciseMain activity = Flow.launch(Flow.startIntent()).get();
        // The finished state is shown first, so the share works from it.
        activity.showFinished();
        activity.ShareVictory(null);
        // The share's chooser is not started during the call itself, so the test waits until an
        // activity has been started.
        Flow.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the image travels in its
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing also stores "victory" as true.
        assertTrue(prefs.getBoolean("victory", false));
    }
}
