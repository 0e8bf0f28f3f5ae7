/*
 * Binds each Exercise of a list to a row inflated from exercise_row. Holder looks up the row's
 * image, name and duration views once, when the row is created. The sign of the duration chooses
 * the label: a positive value is seconds, and anything else is a repetition count. Images load
 * through Glide, with a placeholder shown until the image arrives.
 */
package bc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.ui.Exercise;
import yoga.workout.weightloss.R;

/**
 * One row per exercise: its image, its name and "N s" for a timed one or "N times" for a
 * repetition one.
 */
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.Holder> {

    public Context context;
    public List<Exercise> exercises;
    public Lifecycle lifecycle;
    public int loop;

    public ExerciseAdapter(Context context, List<Exercise> exercises, Lifecycle lifecycle, int loop) {
        this.context = context;
        this.exercises = exercises;
        this.lifecycle = lifecycle;
        this.loop = loop;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.exercise_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Exercise exercise = exercises.get(position);
        holder.name.setText(exercise.name);
        // Example: a duration of 30 passes "30" into the seconds string.
        if (exercise.duration > 0) {
            holder.duration.setText(context.getString(R.string.seconds_short_hand, String.valueOf(exercise.duration)));
        } else {
            // Math.abs turns a stored count of -12 into "12 times", and 0 shows "0 times".
            holder.duration.setText(Math.abs(exercise.duration) + " " + context.getString(R.string.times));
        }
        // The placeholder drawable fills the image view until Glide delivers the URL's image.
        Glide.with(context).load(exercise.imageUrl).placeholder(R.drawable.pack_image_placeholder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // The row count is read from the list held by reference, so it follows whatever that list
        // contains at the time.
        return exercises.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView duration;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.exerciseImage);
            name = itemView.findViewById(R.id.exerciseName);
            duration = itemView.findViewById(R.id.exerciseDuration);
        }
    }
}
