/*
 * Shows ExerciseMain's exercises in a bottom sheet. The sheet's view is a plain RecyclerView built
 * in code, with a vertical LinearLayoutManager and an ExerciseAdapter over the activity's
 * exercises list and loop value.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import bc.ExerciseAdapter;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * A bottom sheet listing the session's exercises.
 */
public class ExerciseListFragment extends BottomSheetDialogFragment {

    public ExerciseMain activity;

    public ExerciseListFragment(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter reads activity.exercises directly, so the sheet lists the same objects the
        // session uses.
        list.setAdapter(new ExerciseAdapter(activity, activity.exercises, getLifecycle(), activity.loop));
        return list;
    }
}
