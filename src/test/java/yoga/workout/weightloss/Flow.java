package yoga.workout.weightloss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ui.SubsetViewHolder;
import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;
import walking.workout.weightloss.pack_activity.PackActivity;

/** The way through the app that the tests share: from MainActivity's packs to a pack and its workout. */
public class Flow {

    /** Starts the app as Android does: its providers first, then the launcher activity. */
    static MainActivity start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        layOut(activity.findViewById(R.id.allRecyclerView));
        return activity;
    }

    /** Lays the packs grid out tall enough for every pack, as a screen would. */
    static void layOut(RecyclerView all) {
        all.measure(0, 0);
        all.layout(0, 0, 320, 2000);
    }

    static SubsetViewHolder pack(MainActivity activity, int position) {
        return (SubsetViewHolder) ((RecyclerView) activity.findViewById(R.id.allRecyclerView)).findViewHolderForAdapterPosition(position);
    }

    /** PackActivity for the first pack (Arm Circles 30 s, Break 10 s, Squats x12), opened by its tap. */
    static PackActivity openPack() {
        return openPack(0);
    }

    static PackActivity openPack(int position) {
        MainActivity main = start();
        pack(main, position).cardView.performClick();
        PackActivity activity = Robolectric.buildActivity(PackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent that the first pack's Start sends to ExerciseMain. */
    static Intent startIntent() {
        return startIntent(0);
    }

    /** The second pack is Crunches x15, Break 15 s, Plank 45 s. */
    static Intent startIntent(int position) {
        PackActivity pack = openPack(position);
        pack.findViewById(R.id.startButton).performClick();
        return shadowOf(pack).getNextStartedActivity();
    }

    static ActivityController<ExerciseMain> launch(Intent intent) {
        ActivityController<ExerciseMain> controller = Robolectric.buildActivity(ExerciseMain.class, intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /** Lets the timers' real seconds pass, with the main looper's clock, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
