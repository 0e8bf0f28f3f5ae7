/*
 * Dispatches a pack-screen button by its index. Index 0 calls PackActivity.startExercise, index 1
 * opens the music app, and any other index does nothing.
 */
package bc;

import android.content.Intent;
import android.view.View;

import walking.workout.weightloss.pack_activity.PackActivity;

/**
 * The pack screen's buttons: 0 starts the workout, 1 opens the device's music app.
 */
public class PackClickListener implements View.OnClickListener {

    public PackActivity activity;
    public int index;

    public PackClickListener(PackActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 0) {
            activity.startExercise();
        } else if (index == 1) {
            try {
                // The intent launches the main activity of an app in CATEGORY_APP_MUSIC through a
                // selector. If no app matches, the exception is printed and the click has no
                // effect.
                activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
