package dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * The exit dialog's "yes": ends the session and closes ExerciseMain. A session opened from the
 * floating card has no screen behind it, so MainActivity is opened first.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {

    public ExerciseMain activity;
    public boolean fromWidget;

    public ExitConfirmListener(ExerciseMain activity, boolean fromWidget) {
        this.activity = activity;
        this.fromWidget = fromWidget;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fromWidget) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.resetProgress();
        activity.finish();
    }
}
