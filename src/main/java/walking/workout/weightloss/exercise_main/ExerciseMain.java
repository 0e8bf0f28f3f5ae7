/*
 * Runs a workout session as an activity: it parses an exercise list passed in the starting intent,
 * shows one exercise at a time, and lets a one-second Timer count the timed ones while
 * TextToSpeech speaks the name, a half-time cue and a closing countdown. Exercises with a
 * non-positive duration are shown as a repetition count and wait for the next button. Progress
 * (position, tick count, elapsed minutes and seconds, play state, card and victory flags) lives in
 * the SharedPreferences file "prefs.xml" and is written on every tick. That lets onPause start a
 * floating widget service with the current position, and lets onCreate or onResume rebuild the
 * screen from the stored values. A foreground service runs while the timer counts, and after the
 * last exercise a finished view offers to share the pack image through a FileProvider URI.
 */
package walking.workout.weightloss.exercise_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import walking.workout.weightloss.ForegroundService;
import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;

import app.ui.Exercise;
import app.ui.OverlayPermissionListener;
import app.ui.PrefsIntHelper;
import dialogs.DismissListener;
import dialogs.ExerciseListFragment;
import dialogs.ExitConfirmListener;
import storage.PrefsBoolHelper;
import yoga.workout.weightloss.R;

public class ExerciseMain extends AppCompatActivity {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Shows the current exercise name, and the congratulations text once showFinished has run.
     */
    public TextView exerciseTextView;
    /**
     * Taken from the "loop" extra and passed unchanged to the floating widget intent and the
     * exercise list intent.
     */
    public int loop = 0;
    /**
     * Seconds of the current exercise as a long; startTimer and nextExercise reload it from the
     * list. A positive value marks a timed exercise; any other value is a repetition count shown
     * by its absolute value, so -12 reads as "12 times".
     */
    public long exerciseDuration = 0;
    /**
     * Pack image from the "imageUrl" extra. Glide draws it while no video shows, it is stored
     * under "imageUrl" in prefs, and shareImage loads it again with Picasso for sharing.
     */
    public String imageUrl ="";
    /**
     * Null until onCreate parses the "exercises" extra; onCreate reads element 0 at once, so the
     * list has to hold at least one exercise.
     */
    public List<Exercise> exercises = null;

    public String exerciseName ="";
    /**
     * Created in onCreate with its language picked in onInit from languageCodes and locales;
     * onDestroy shuts it down.
     */
    public TextToSpeech   textToSpeech;
    /**
     * In-memory index into exercises. The persisted copy is "currentExercisePosition" in prefs:
     * nextExercise, onResume and the overlay branch of onCreate read the stored value back, and
     * the timer's end check and the spoken name use the stored value directly.
     */
    public int currentPosition = 0;
    /**
     * Whole minutes and leftover seconds of the duration, set in startTimer; 90 s gives 1 and 30,
     * 120 s gives 2 and 0.
     */
    public int totalMinutes = 0;
    public int remainderSeconds = 0;
    /**
     * Elapsed time restored from "currentMinUp" and "currentSecUp" each time startTimer runs, so a
     * pause and a later play continue from the same second instead of starting over.
     */
    public int elapsedMinutes = 0;

    public int elapsedSeconds = 0;
    public String countUpText = "";
    public String countDownText = "";
    /**
     * One-based tick counter mirrored in "timeCount". It is 1 on the first tick of an exercise,
     * and the exercise ends on the tick where the stored value exceeds the duration.
     */
    public int timeCount = 1;
    public TextView exerciseTimeTextView;
    public ImageView nextImageView;
    public TextView nextButtonTextView;
    /**
     * Set by showFloatingWidget; onResume passes it to stopService to remove the card.
     */
    public Intent serviceIntent;

    public LinearLayout nextExerciseLayout;
    public LinearLayout bottomButtons;
    public LinearLayout bottomFinished;

    public YouTubePlayerView youtubePlayerView;
    /**
     * Null until the player view reports onReady, which is why every use checks it first.
     */
    public YouTubePlayer player= null;

    /**
     * Shows the pack image whenever the player view is hidden; the code switches the two together.
     */
    public ImageView youtubeImageView;

    public TextView nowTextView;
    /**
     * Shows the pause icon while the timer counts and the play arrow otherwise, kept in step with
     * isPlaying.
     */
    public ImageView playPauseImageView;
    /**
     * A java.util.Timer cannot be scheduled again after cancel, so startTimer builds a new one
     * each time; the stopping code cancels it and in some places also sets it to null.
     */
    public Timer timer;
    public RelativeLayout playPauseLayout;
    public ImageView playPauseBackground;
    /**
     * The "prefs.xml" preferences opened in private mode in onCreate; every persisted progress
     * value lives here.
     */
    public SharedPreferences prefs;
    /**
     * Parallel to locales: the index of the device language in this array picks the speech locale.
     * So "de" at index 1 gives Locale.GERMAN and "es" at index 2 gives Locale.US.
     */
    public  String[] languageCodes = new String[]{"fr","de","es","it","pt","id","tr","th","ru","ja"};
    public  Locale[] locales = new Locale[]{Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US,Locale.US,Locale.US,Locale.US,Locale.UK,Locale.JAPANESE};
    /**
     * Set by startWorkoutService and cleared by stopWorkoutService; callers check it before
     * stopping, so stopService is sent only after a start.
     */
    public boolean isServiceRunning = false;
    /**
     * Cleared when the activity is opened from the overlay page. Then the delayed first display
     * and the player's onReady leave the views as the restore code set them.
     */
    public boolean isVisible = true;
    /**
     * True while the timer counts; PlayOrPause reads it to choose between pausing and starting.
     */
    public boolean isPlaying = false;
    /** Picasso holds its target weakly; this field keeps the share target until the image loads. */
    public Target shareTarget;

    /**
     * Loads imageUrl as a bitmap through Picasso. On success it writes the bitmap as a PNG under
     * the app's external cache, turns that file into a content URI with FileProvider, and opens a
     * share chooser with the image and a text. The work happens in the Target callbacks, so the
     * method returns before anything is shared; a failed load is only logged.
     */
    public void shareImage() {
        try {
            Picasso.get()
                    .load(imageUrl)
                    .noPlaceholder()
                    .into(shareTarget = new Target() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            // The image goes to a fixed name in a "thirty_days" folder, so each
                            // share overwrites the previous file.
                            File file = new File(getExternalCacheDir(), "thirty_days/");
                            // mkdirs returns false when the folder already exists. Its result is
                            // not needed, because the FileOutputStream below throws an IOException
                            // if the folder is still missing.
                            file.mkdirs();
                            File image = new File(file, "Workout_30_day.png");
                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(image);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The authority is the package name plus ".provider"; getUriForFile
                            // throws IllegalArgumentException when no configured provider with
                            // that authority covers this cache path.
                            Uri uriFile = FileProvider.getUriForFile(
                                    ExerciseMain.this,
                                    getPackageName() + ".provider",
                                    image
                            );
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.exercise_finish) + "\n" + "Take a look at \"Workout app - Workouts to lose weight\"\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                            // Without this flag the receiving app could not open the content URI
                            // placed in EXTRA_STREAM.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uriFile);
                            startActivity(Intent.createChooser(intent, "Share via"));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            Log.d("shareimage", "failed bitmap");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }


        catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the exercise at currentPosition. For a positive duration it shows the play/pause
     * control and "N s" text, speaks the name, starts the timer and marks the session playing. For
     * any other duration it hides the control and shows the absolute value followed by "times",
     * and nothing counts until the user presses next. onCreate calls it one second after start,
     * and nextExercise calls it after each advance.
     */
    public void updateExerciseDisplay(){
        try {
            if (exercises.get(currentPosition) != null) {
                Log.d("currentexercise", exercises.get(currentPosition).name+", "+exercises.get(currentPosition).videoUrl);
                // The long duration is cast to int for display; -12 becomes 12 in the repetition
                // branch below.
                int i = (int) exercises.get(currentPosition).duration;
                if (exercises.get(currentPosition).duration > 0L) {
                    playPauseLayout.setVisibility(View.VISIBLE);
                    String seconds = i + "";
                    String s = this.getResources().getString(R.string.seconds_short_hand, seconds);
                    exerciseTimeTextView.setVisibility(View.VISIBLE);
                    exerciseTimeTextView.setText(s);
                    // The spoken name is looked up by the stored position, not currentPosition;
                    // nextExercise writes both before calling here, so on that path they match.
                    String name = exercises.get(prefs.getInt("currentExercisePosition", 0)).name;
                    // QUEUE_ADD appends to the speech queue, so the name is spoken after any cue
                    // still pending.
                    textToSpeech.speak(name, TextToSpeech.QUEUE_ADD, null, "exercise_start");
                    startTimer();
                    isPlaying = true;
                    playPauseImageView.setImageResource(R.drawable.ic_pause_black);

                } else {
                    playPauseLayout.setVisibility(View.INVISIBLE);
                    if (i < 0) {
                        i = i * -1;
                    }
                    String repetitions = i + " " + "times";
                    exerciseTimeTextView.setVisibility(View.VISIBLE);
                    exerciseTimeTextView.setText(repetitions);
                }
            }
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts counting the current exercise. It reloads the duration, restores the tick count and
     * elapsed time from prefs, starts the foreground service, and schedules a task with no delay
     * and a 1000 ms period whose body runs on the UI thread. Each tick shows one of two time
     * texts, advances the elapsed time, speaks cues and checks for the end. With a 30 s exercise
     * started fresh, ticks carry timeCount 1 to 31, and the one with 31 ends it 30 s after the
     * first.
     */
    public void startTimer() {
       try {
           exerciseDuration = exercises.get(currentPosition).duration;
           // Reading the stored count rather than resetting it lets a paused exercise continue;
           // nextExercise and resetProgress put 1 back.
           timeCount = prefs.getInt("timeCount", 1);
           totalMinutes = (int) exerciseDuration / 60;
           remainderSeconds = (int) exerciseDuration % 60;
           elapsedMinutes = prefs.getInt("currentMinUp",0);
           elapsedSeconds = prefs.getInt("currentSecUp",0);
           timer = new Timer();
           startWorkoutService();
           // scheduleAtFixedRate runs the task on the Timer's own thread, so every view change and
           // speech call is posted to the UI thread through runOnUiThread.
           timer.scheduleAtFixedRate(new TimerTask() {
               @Override
               public void run() {
                   ExerciseMain.this.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // count-up text: elapsed / total
                           if (remainderSeconds == 0) {
                               // Seconds under 10 get a leading zero so that 1:05 does not read as
                               // 1:5.
                               if (elapsedSeconds < 10) {
                                   countUpText = elapsedMinutes + ":0" + elapsedSeconds + " / " + totalMinutes + " min";
                               } else {
                                   countUpText = elapsedMinutes + ":" + elapsedSeconds + " / " + totalMinutes + " min";
                               }
                           } else if (totalMinutes == 0) {
                               if (elapsedSeconds < 10) {
                                   countUpText = "0" + elapsedSeconds + " / " + remainderSeconds + " s";
                               } else {
                                   countUpText = elapsedSeconds + " / " + remainderSeconds + " s";
                               }
                           } else {
                               if (elapsedSeconds < 10) {
                                   countUpText = elapsedMinutes + ":0" + elapsedSeconds + " / " + totalMinutes + "m " + remainderSeconds + "s";
                               } else {
                                   countUpText = elapsedMinutes + ":" + elapsedSeconds + " / " + totalMinutes + "m " + remainderSeconds + "s";
                               }
                           }
                           // count-down text: time left
                           // Time left is the duration less the elapsed minutes and seconds.
                           // For 120 s at 0 min 5 s elapsed: 115 s left give "1:55 min".
                           int timeLeft = (int) exerciseDuration - elapsedMinutes * 60 - elapsedSeconds;
                           // The same zero padding applies to the countdown, so 65 s left gives
                           // "1:05 min".
                           if ((timeLeft % 60) < 10) {
                               countDownText = (timeLeft / 60) + ":0" + (timeLeft % 60) + " min";
                           } else {
                               countDownText = (timeLeft / 60) + ":" + (timeLeft % 60) + " min";
                           }
                           // The count-up text is written to prefs on every tick, whichever of the
                           // two texts is shown.
                           prefs.edit().putString("countUpTimer", countUpText).apply();
                           if (prefs.getBoolean("changeTime", false)) {
                               exerciseTimeTextView.setText(countUpText);
                           } else {
                               exerciseTimeTextView.setText(countDownText);
                           }
                           // The texts are built before this increment, so the first tick shows
                           // the restored elapsed time (0:00 on a fresh exercise) and the full
                           // duration as time left.
                           elapsedSeconds++;
                           prefs.edit().putInt("currentSecUp",elapsedSeconds).apply();
                           // At 60 seconds the count carries into minutes and the new minute is
                           // stored; the stored seconds value is rewritten on the next tick.
                           if (elapsedSeconds >= 60) {
                               elapsedSeconds = 0;
                               elapsedMinutes = elapsedMinutes + 1;
                                prefs.edit().putInt("currentMinUp",elapsedMinutes).apply();
                           }
                           // The half-time cue needs more than 20 s and uses integer halving. For
                           // 30 s it is spoken on the tick with timeCount 16; for 45 s, 45 / 2 is
                           // 22, so it comes on the tick with timeCount 23.
                           if (exerciseDuration > 20) {
                               if ((timeCount - 1) == (exerciseDuration / 2)) {
                                   textToSpeech.speak("half time", TextToSpeech.QUEUE_ADD, null, "half_time");
                               }
                           }
                           // spoken countdown over the last five seconds
                           if(exerciseDuration>=20) {
                               if (timeCount -1 >= exerciseDuration - 5) {
                                   if ((timeCount -1 == exerciseDuration - 5)) {
                                       textToSpeech.speak("Next exercise in", TextToSpeech.QUEUE_ADD, null, "workout_end_next");
                                   } else if (timeCount -1 > exerciseDuration - 5) {
                                       if ((exerciseDuration - timeCount) > 0 ) {
                                           String secondsLeft = (exerciseDuration - timeCount) + "";
                                           textToSpeech.speak((secondsLeft), TextToSpeech.QUEUE_ADD, null, "workout_end");
                                       }
                                   }
                               }
                           }
                           // The end test reads the stored count, which the previous tick wrote,
                           // so it equals timeCount here; it becomes true once duration plus one
                           // ticks have begun.
                           if(prefs.getInt("timeCount",1)>exerciseDuration) {
                               if (timer != null) {
                                   // cancel stops later runs of the task, and the field is cleared
                                   // before the next exercise may build a new Timer.
                                   timer.cancel();
                                   timer = null;
                               }
                               playPauseLayout.setVisibility(View.INVISIBLE);
                               isPlaying =false ;
                               playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
                               if ( isServiceRunning ) {
                                   stopWorkoutService();
                               }
                               // There are three cases on the stored position. If more exercises
                               // remain, the session advances; if this is the last one, the
                               // finished view is shown; if the position is already past the end,
                               // only the next controls are hidden.
                               if (prefs.getInt("currentExercisePosition", 0) < exercises.size() - 1 ) {
                                   nextExercise();
                                   // The count nextExercise reset to 1 is not bumped.
                                   return;
                               } else if (prefs.getInt("currentExercisePosition", 0) == exercises.size() - 1) {
                                   showFinished();
                               } else if (prefs.getInt("currentExercisePosition", 0) > exercises.size() - 1) {
                                   nextImageView.setVisibility(View.INVISIBLE);
                                   nextExerciseLayout.setVisibility(View.INVISIBLE);
                               }
                           }
                           // Reached on every tick that did not advance, including the one that
                           // showed the finished view.
                           timeCount++;
                           prefs.edit().putInt("timeCount", timeCount).apply();
                       }
                   });
               }
           }, 0, 1000);
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    /**
     * Moves to the following exercise. It stops the timer and foreground service, resets the
     * stored tick and elapsed values, increments the stored position, and swaps between the video
     * player and the image for the new exercise. It ends in updateExerciseDisplay, which starts
     * the timer at once for a timed exercise. Callers first check that a following exercise
     * exists: the timer compares the stored position with the last index, and NextExercise
     * compares currentPosition.
     */
    public void nextExercise() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if ( isServiceRunning ) {
                stopWorkoutService();
            }
            isPlaying = false ;
            playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
            // Clearing the stored counters is what makes the next startTimer begin at 0:00 and
            // tick 1, since startTimer restores them from prefs.
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            timeCount = prefs.getInt("timeCount", 1);
            // The stored position is the base for the increment, and the new value is written back
            // before anything reads it.
            currentPosition = prefs.getInt("currentExercisePosition", 0);
            currentPosition = currentPosition + 1;
            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
            // A video needs a url that is not null, not the text "null" and not empty. The
            // serialized list built in showFloatingWidget writes a null url as the text "null".
            if (exercises.get(currentPosition).videoUrl != null && !exercises.get(currentPosition).videoUrl.equals("null") && !"".equals(exercises.get(currentPosition).videoUrl)) {
                Log.d("exercisevideo", "first");

                youtubePlayerView.setVisibility(View.VISIBLE);
                youtubeImageView.setVisibility(View.GONE);
                if (player != null) {
                    // The new video is cued from 0 and paused at once, so the player shows it
                    // without playing.
                    player.loadVideo(exercises.get(currentPosition).videoUrl, 0f);
                    player.pause();
                }
            } else {
                Log.d("exercisevideo", "second");
                youtubeImageView.setVisibility(View.VISIBLE);
                youtubePlayerView.setVisibility(View.GONE);
                if (player != null) {
                    player.pause();

                }
            }
            // On the last exercise the next button reads finish, and NextExercise then shows the
            // finished view instead of advancing.
            if (currentPosition >= exercises.size() - 1) {
                nextButtonTextView.setText(R.string.finish);
            } else {
                nextButtonTextView.setText(R.string.next);
                nextImageView.setVisibility(View.VISIBLE);
                nextExerciseLayout.setVisibility(View.VISIBLE);
                nextExerciseLayout.setEnabled(true);

            }
            exerciseName = exercises.get(currentPosition).name;
            exerciseDuration = exercises.get(currentPosition).duration;
            exerciseTextView.setText(exerciseName);
            // The timer was already cancelled above; here the reference is also cleared before
            // updateExerciseDisplay may start a new one.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            updateExerciseDisplay();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a repetition exercise: it hides the play/pause control and shows the absolute count
     * with the localized times text, and nothing is started.
     */
    public void showRepetitions() {
        try {
            int i = (int) exercises.get(currentPosition).duration;
            playPauseLayout.setVisibility(View.INVISIBLE);
                if (i < 0) {
                    i = i * -1;
                }
                exerciseTimeTextView.setVisibility(View.VISIBLE);
                exerciseTimeTextView.setText(i + " " + getResources().getString(R.string.times));
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a timed exercise as paused, with the play arrow and its duration in seconds. The
     * exception is a name that contains the break_key string: then the timer starts at once, so
     * those exercises run without a press. Called when the activity is restored from the overlay
     * page without a running timer.
     */
    public void showTimedExercise() {
        try {
            int i = (int) exercises.get(currentPosition).duration;
            playPauseLayout.setVisibility(View.VISIBLE);
            isPlaying = false ;
            playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
            String seconds = i + "";
            exerciseTimeTextView.setVisibility(View.VISIBLE);
            exerciseTimeTextView.setText(this.getResources().getString(R.string.seconds_short_hand, seconds));
            if ( exercises.get(currentPosition).name.contains(getResources().getString(R.string.break_key)) ) {
                startTimer();
                isPlaying = true ;
                playPauseImageView.setImageResource(R.drawable.ic_pause_black);
            }
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Starts the floating widget service with the whole list, the loop value, the image url and
     * the stored position. Each exercise becomes name, duration, video url, type and group joined
     * by ";%;" and closed by "|^|", so an exercise named A with 30 s and no video begins
     * "A;%;30;%;null;%;". Without overlay permission nothing is started and cardIsShown stays
     * false, so onResume does not try to restore from the card.
     */
    public final void showFloatingWidget() {
        try {
            serviceIntent = new Intent(this, FloatingWidgetShowService.class);
            // fields joined by ";%;", exercises separated by "|^|"
            String serialized = "";
            for (Exercise exercise: exercises) {
                serialized = serialized + exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoUrl + ";%;" +
                        exercise.type + ";%;" + exercise.group + "|^|";
            }
            serviceIntent.putExtra("exercises", serialized);
            serviceIntent.putExtra("loop", loop);
            serviceIntent.putExtra("imageUrl", imageUrl);
            serviceIntent.putExtra("currentExercisePosition", prefs.getInt("currentExercisePosition", 0));
            // cardIsShown is set before startService so that onResume knows the card is up and
            // stops the service.
            if (Settings.canDrawOverlays(this)) {
                prefs.edit().putBoolean("cardIsShown", true).apply();
                startService(serviceIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Marks the service as running before starting it, then starts ForegroundService with the
     * current exercise's name (taken from the stored position) under "walkingName".
     * ContextCompat.startForegroundService uses startForegroundService on Android 8 and later and
     * startService before that.
     */
    public void startWorkoutService() {
        try {
            isServiceRunning = true;

            Intent i = new Intent(this, ForegroundService.class);
            String name = exercises.get(prefs.getInt("currentExercisePosition", 0)).name;
            i.putExtra("walkingName", name);
            ContextCompat.startForegroundService(this, i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Clears the flag and stops ForegroundService; stopService returns false without error when
     * the service is not running.
     */
    public void stopWorkoutService() {
        try {
            isServiceRunning = false ;
            Intent i = new Intent(this, ForegroundService.class);
            stopService(i);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the exercise list as a dialog fragment built with this activity. getTag returns null
     * before a fragment is added, so the dialog is shown with a null tag.
     */
    public void ShowListButton(View view) {
        try {
            Intent intent = new Intent(this, ExerciseListFragment.class);
            String serialized = "";
            for (Exercise exercise: exercises) {
                serialized = serialized + exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoUrl + ";%;" +
                        exercise.type + ";%;" + exercise.group + "|^|";
            }
            intent.putExtra("exercises", serialized);
            intent.putExtra("loop", loop);
            ExerciseListFragment exerciseListFragment
                    = new ExerciseListFragment(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            String tag = exerciseListFragment.getTag();
            exerciseListFragment.show(fragmentManager, tag);
        }catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    /**
     * Switches the screen to the finished state. It stores isPlaying false so that onPause no
     * longer pauses or hands off to the floating widget. It then releases the player and hides it
     * behind the image, swaps the bottom button bars and shows the congratulations texts.
     */
    public void showFinished() {
        try {
            prefs.edit().putBoolean("isPlaying", false).apply();
            playPauseBackground.setVisibility(View.INVISIBLE);
            youtubePlayerView.setVisibility(View.GONE);
            youtubePlayerView.release();
            youtubeImageView.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.INVISIBLE);
            bottomFinished.setVisibility(View.VISIBLE);
            nowTextView.setVisibility(View.INVISIBLE);
            exerciseTextView.setText(getResources().getString(R.string.congrats));
            exerciseTimeTextView.setText(this.getResources().getString(R.string.finish_todays_workout));
            exerciseTimeTextView.setEnabled(false);
            playPauseImageView.setVisibility(View.INVISIBLE);

        }catch (Resources.NotFoundException e ) {
            e.printStackTrace();
        }
    }
    /**
     * Routes the on-screen exit button to the same confirmation dialog as the back key.
     */
    public void ExitExercise(View view) {
        onBackPressed();
    }
    /**
     * Toggles the session. Pausing stores isPlayingService false, stops the foreground service and
     * cancels the timer but keeps the stored tick and elapsed values, so the next play lets
     * startTimer continue from the same second. The stored false also keeps a return from the
     * overlay from restarting the timer.
     */
    public void PlayOrPause(View view) {
        try {
            if ( isPlaying ) {
                prefs.edit().putBoolean("isPlayingService", false).apply();
                isPlaying = false ;
                playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
                if ( isServiceRunning ) {
                    stopWorkoutService();
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                prefs.edit().putBoolean("isPlayingService", true).apply();
                startTimer();
                isPlaying = true ;
                playPauseImageView.setImageResource(R.drawable.ic_pause_black);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Handler for the next button. At the last index it shows the finished view; otherwise
     * nextExercise advances, and nextExercise stops the timer and service itself. So the cancel
     * and stop here matter mainly on the finished path.
     */
    public void NextExercise(View view) {
        try {
                if (isPlaying) {
                    if (timer != null) {
                        timer.cancel();

                    }
                }
            if ( isServiceRunning ) {
                stopWorkoutService();
            }
                if (currentPosition >= exercises.size() - 1) {
                    showFinished();
                } else {
                    nextExercise();

                }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * While the timer is stopped nothing redraws, so the text keeps its old form until play is
     * pressed. A fresh start in onCreate stores true, which makes count-up the default.
     */
    public void changeTimeType(View view) {
        // Every tick reads "changeTime" to show the count-up (true) or the count-down text.
        PrefsBoolHelper.put(prefs, "changeTime", !prefs.getBoolean("changeTime", false));
    }
    /**
     * Opens the user's default music app through a selector intent; when no app handles the music
     * category, the ActivityNotFoundException is caught and logged.
     */
    public void OpenMusic(View view) {
        try {
            startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC));
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * Handler for sharing on the finished screen. Setting victory to true makes onResume, which
     * runs when the activity returns from the chooser, show the finished view again. Setting
     * isPlaying to false keeps onPause from starting the floating widget.
     */
    public void ShareVictory(View view) {
        try {
            prefs.edit().putBoolean("isPlaying", false).apply();
            prefs.edit().putBoolean("victory", true).apply();
            // The image goes to the app's own cache, so Android 13 and later, which never grant
            // this permission, share at once. Before that, without the permission it is requested
            // with code 12 and nothing is shared on this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12);

            } else {
                shareImage();
            }
        }catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the views, reads the extras, sets up speech and asks for overlay permission on the
     * first three launches. It then loads the pack image and either restores the session from
     * prefs when opened from the overlay page or resets all stored progress for a fresh start. It
     * ends by registering the player listener and scheduling the first display one second later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_main);
        prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        // victory is cleared on every creation, before any code below reads it.
        prefs.edit().putBoolean("victory",false).apply();
        this.exerciseTextView = findViewById(R.id.currentExerciseTextView);
        this.playPauseBackground = findViewById(R.id.play_pause_backGround);
        this.playPauseLayout = findViewById(R.id.play_pause_layout);
        this.exerciseTimeTextView = findViewById(R.id.exercise_time_textView);
        this.nextExerciseLayout = findViewById(R.id.nextExerciseLayout);
        this.youtubePlayerView = findViewById(R.id.youtube_player_view);
        this.youtubeImageView = findViewById(R.id.youtubeImageView);
        this.bottomButtons = findViewById(R.id.bottom_buttons);
        this.bottomFinished = findViewById(R.id.bottom_finished);
        this.nowTextView = findViewById(R.id.nowTextView);
        // The player view observes the activity lifecycle, so the player library can follow pauses
        // and destruction on its own.
        getLifecycle().addObserver(this.youtubePlayerView);
        this.nextImageView = findViewById(R.id.nextImageView);
        this.nextButtonTextView = findViewById(R.id.nextButtonTextView);
        this.playPauseImageView = findViewById(R.id.playPauseImageView);
        getIntent().getBooleanExtra("isHero", false);
        this.loop = getIntent().getIntExtra("loop", 0);
        this.imageUrl = getIntent().getStringExtra("imageUrl");
        this.exercises = Exercise.parse(getIntent().getStringExtra("exercises"));
        this.exerciseTextView.setText(exercises.get(0).name);
        this.timer = new Timer();
        this.textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                try {
                    // The device language code is looked up in languageCodes, and the matching
                    // entry of locales is used; a language not in the list, for example "nl",
                    // falls back to Locale.UK.
                    if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                        textToSpeech.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                    } else {
                        textToSpeech.setLanguage(Locale.UK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The counter is raised before the permission check, so the dialog can appear only on the
        // first three launches. Launches where permission is already granted still use up the
        // count.
        if (prefs.getInt("overlayPermission", 0) <3) {
            try {
                int i = prefs.getInt("overlayPermission", 0);
                i=i+1;
                prefs.edit().putInt("overlayPermission", i).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!Settings.canDrawOverlays(this)) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                try {
                    // The dialog cannot be cancelled, so its single OK button, handled by
                    // OverlayPermissionListener with this activity, is the only way to close it.
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle(getResources().getString(R.string.overlay_permission_request));
                    dialog.setMessage(getResources().getString(R.string.overay_permission_message));
                    dialog.setCancelable(false);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new OverlayPermissionListener(this));
                    dialog.show();
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        }

        try {
        // Glide shows the placeholder until the image loads; the url is also kept in prefs.
        if (imageUrl != null && !"".equals(imageUrl)) {
            prefs.edit().putString("imageUrl", imageUrl).apply();
            Glide.with(this).load(imageUrl)
                    .placeholder(R.drawable.pack_image_placeholder)
                    .into(youtubeImageView);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.getBoolean("fromOverlayPage", false);
        // The "fromOverlayPage" extra marks a return from the floating widget, and the stored flag
        // of the same name is cleared here.
        if(getIntent().getBooleanExtra("fromOverlayPage",false)){

            try {
                isVisible = false;
                prefs.edit().putBoolean("fromOverlayPage", false).apply();
                if ( prefs.getBoolean("victory", false) ) {
                    showFinished();
                }
                else if(prefs.getBoolean("cardIsShown", false)){
                    // When the card was shown, the stored position, play state and counters
                    // describe where the session stood, so the screen is rebuilt from them. A
                    // running session restarts the timer; a stopped one is shown as timed or
                    // repetition without counting.
                    prefs.edit().putBoolean("cardIsShown", false).apply();
                    currentPosition = prefs.getInt("currentExercisePosition", 0);

                    // A stored position past the last index leaves only the finish label set.
                    if (currentPosition > exercises.size() - 1) {
                        nextButtonTextView.setText(R.string.finish);
                    } else {
                        exerciseName = exercises.get(currentPosition).name;
                        exerciseTextView.setText(exerciseName);
                        if(prefs.getBoolean("isPlayingService",false)){
                            playPauseLayout.setVisibility(View.VISIBLE);
                            playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                            isPlaying = true ;
                            startTimer();

                        } else {
                            if (exercises.get(currentPosition).duration > 0) {
                                showTimedExercise();
                            } else {
                                showRepetitions();
                            }
                        }
                        if (exercises.get(currentPosition).videoUrl != null && !exercises.get(currentPosition).videoUrl.equals("null")) {
                            Log.d("exercisevideo", "first");
                            youtubePlayerView.setVisibility(View.VISIBLE);
                            youtubeImageView.setVisibility(View.GONE);
                            if (player != null) {
                                player.loadVideo(" N_s9em1xTqU", 0f);
                                player.pause();
                            }
                        } else {
                            Log.d("exercisevideo", "second");
                            youtubeImageView.setVisibility(View.VISIBLE);
                            youtubePlayerView.setVisibility(View.GONE);
                            if (player != null) {
                                player.pause();
                            }

                        }
                    }
                }
            }catch (Exception e ){
                // If restoring fails at any step, the stored progress is reset to the same
                // starting values as a fresh start.
                PrefsBoolHelper.put(prefs, "cardIsShown", false);
                PrefsIntHelper.put(prefs, "currentExercisePosition", 0);
                PrefsBoolHelper.put(prefs, "changeTime", true);
                PrefsBoolHelper.put(prefs, "bottomSheetChange", false);
                PrefsIntHelper.put(prefs, "currentSecUp", 0);
                PrefsIntHelper.put(prefs,"currentMinUp", 0);
                PrefsIntHelper.put(prefs,"timeCount", 1);
                currentPosition = 0;
                e.printStackTrace();
            }
        }
        else {
            // On a fresh start the stored progress goes back to the first exercise at tick 1 and
            // 0:00, and changeTime true makes the count-up text the one shown.
            PrefsBoolHelper.put(prefs, "cardIsShown", false);
            PrefsIntHelper.put(prefs, "currentExercisePosition", 0);
            PrefsBoolHelper.put(prefs, "changeTime", true);
            PrefsBoolHelper.put(prefs, "bottomSheetChange", false);
            PrefsIntHelper.put(prefs, "currentSecUp", 0);
            PrefsIntHelper.put(prefs,"currentMinUp", 0);
            PrefsIntHelper.put(prefs,"timeCount", 1);
            currentPosition = 0;
            // The player view replaces the image here only if the first exercise has a video.
            if (exercises.get(0).videoUrl != null && !exercises.get(currentPosition).videoUrl.equals("null")) {
                youtubePlayerView.setVisibility(View.VISIBLE);
                youtubeImageView.setVisibility(View.GONE);
            }
        }
        try {
            // With a single exercise, or on a restore at the last one, the next button starts as
            // finish.
            if (currentPosition >= exercises.size() - 1) {
                nextButtonTextView.setText(R.string.finish);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            exerciseName = exercises.get(currentPosition).name;
            exerciseDuration = exercises.get(currentPosition).duration;
            exerciseTextView.setText(exerciseName);

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            this.youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    // The player is kept for later calls, and the current exercise's video is cued
                    // paused at 0; the player view replaces the image here only when isVisible.
                    player = youTubePlayer;
                    try {
                        if (exercises.get(currentPosition).videoUrl != null && !exercises.get(currentPosition).videoUrl.equals("null")) {
                            player.loadVideo(exercises.get(currentPosition).videoUrl, 0f);
                            player.pause();
                            if (isVisible) {
                                youtubePlayerView.setVisibility(View.VISIBLE);
                                youtubeImageView.setVisibility(View.GONE);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onStateChange(YouTubePlayer youTubePlayer,PlayerConstants.PlayerState state) {
                    try {
                        // replay the current exercise video when it ends
                        if (state == PlayerConstants.PlayerState.ENDED) {
                            if (exercises.get(currentPosition).videoUrl != null && !exercises.get(currentPosition).videoUrl.equals("null")) {
                                youTubePlayer.loadVideo(exercises.get(currentPosition).videoUrl, 0f);
                            }
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The stored isPlaying true marks the session as active. onPause acts only while it is
            // set, and showFinished, ShareVictory and resetProgress clear it.
            prefs.edit().putBoolean("isPlaying", true).apply();
            // The first display, and for a timed exercise the first timer, starts one second after
            // creation. It does not start at all when restoring from the overlay page, where the
            // restore code already set the screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        updateExerciseDisplay();
                    }
                }
            }, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Leaving the screen during an active session stops the timer and the foreground service,
     * resets the icon, and hands the session to the floating widget with the stored position. The
     * stored tick and elapsed values stay as they are, so a later startTimer resumes at the same
     * second.
     */
    @Override
    public void onPause() {
        try {
            // The stored isPlaying flag is false after the finished view, a share or a reset, so
            // leaving the screen then stops nothing and shows no card.
            if ( prefs.getBoolean("isPlaying",false) ) {
                if (timer != null) {
                    timer.cancel();
                }
                if ( isServiceRunning ) {
                    stopWorkoutService();
                }
                // The running state is recorded so that onResume, or a return from the overlay
                // page, restarts the timer. Without the card the session stays paused, and play
                // resumes it.
                if(isPlaying){
                    prefs.edit().putBoolean("isPlayingService", true).apply();
                    isPlaying = false;
                }
                playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
                Log.d("nexttts", " position : "+currentPosition);
                showFloatingWidget();
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Runs after creation and after every return. When the floating card was shown, it stops the
     * widget service, takes the stored position, resets the icon and redraws a repetition
     * exercise. It restarts the timer if isPlayingService says it was running, then marks the
     * session active again. After a share, the victory flag puts the finished view back.
     */
    @Override
    public void onResume() {
        try {
            if ( prefs.getBoolean("cardIsShown",false)) {
                prefs.edit().putBoolean("cardIsShown", false).apply();
                stopService(serviceIntent);
                currentPosition = prefs.getInt("currentExercisePosition", 0);
                Log.d("playingthids"," resume : "+prefs.getBoolean("isPlayingService",false)+","+exercises.get(currentPosition).name);
                // At or past the last index the next controls are hidden.
                if (currentPosition >= exercises.size()-1) {
                    nextImageView.setVisibility(View.INVISIBLE);
                    nextExerciseLayout.setVisibility(View.INVISIBLE);
                }
                if (isPlaying) {
                    isPlaying = false;
                    playPauseImageView.setImageResource(R.drawable.ic_play_arrow);

                }
                 // Only a negative duration is redrawn as repetitions here; a stopped timed
                 // exercise keeps the text it had.
                 if (exercises.get(currentPosition).duration < 0) {
                    showRepetitions();
                }
                if (prefs.getBoolean("isPlayingService", false)) {
                    playPauseLayout.setVisibility(View.VISIBLE);
                    playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                    isPlaying = true;
                    // startTimer reads the stored counters, so the count continues from where
                    // onPause left it.
                    startTimer();
                }
                exerciseName = exercises.get(currentPosition).name;
                exerciseTextView.setText(exerciseName);
                prefs.edit().putBoolean("isPlaying", true).apply();
            }
            if(prefs.getBoolean("victory",false)){
                showFinished();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }
    /**
     * Asks for confirmation instead of leaving; super.onBackPressed is not called, so the back key
     * alone never closes the activity. The "fromwidget" extra is handed to ExitConfirmListener,
     * and the No button uses the shared DismissListener instance.
     */
    @Override
    public void onBackPressed() {
        try{
            boolean fromWidget = getIntent().getBooleanExtra("fromwidget",false);
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.sure_you_want_to_exit_current_session);
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                    new ExitConfirmListener(this,fromWidget));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no),DismissListener.INSTANCE);
            dialog.show();
        } catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }
    /**
     * Puts the stored position, tick and elapsed values back to their start and clears the active
     * flag, then stops the timer and foreground service. It leaves cardIsShown, victory and
     * changeTime as they are.
     */
    public void resetProgress() {
        try {
            prefs.edit().putInt("currentExercisePosition", 0).apply();
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            prefs.edit().putBoolean("isPlaying", false).apply();
            if (timer != null) {
                timer.cancel();
            }
            if ( isServiceRunning ) {
                stopWorkoutService();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Destruction resets the stored progress, so the values left in prefs point at the first
     * exercise. It then releases the player and shuts down the speech engine.
     */
    @Override
    public void onDestroy() {
        try {
            resetProgress();
            youtubePlayerView.release();
            textToSpeech.shutdown();

        }catch ( Exception e )
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
