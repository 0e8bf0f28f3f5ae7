/*
 * Runs a draggable overlay window, shown over other apps, that keeps a workout's exercise list
 * going outside the app. onStartCommand takes the serialized list, the start position and an image
 * URL from the starting intent, fills the views and may start the per-second timer. startTimer
 * ticks once a second and shows elapsed or remaining time. When an exercise's time is used up it
 * calls nextExercise, which moves the position and lets updateExerciseState decide whether to wait
 * for play or start at once. Progress (position, elapsed minutes and seconds, tick count, play
 * state) lives in shared preferences. The buttons and the final tick hand the list back to
 * ExerciseMain (or MainActivity for premium) and stop the service, whose onDestroy cancels the
 * timer, stops speech and removes the window.
 */
package walking.workout.weightloss.card_overlay_activity;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import storage.PrefsBoolHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import listener.OverlayPrefsListener;

import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;

import app.ui.Exercise;
import app.ui.PrefsIntHelper;

import yoga.workout.weightloss.R;

/**
 * Started service behind the overlay window. Its public fields are the state shared by the click
 * and touch handlers, the timer ticks and the lifecycle methods, and the whole instance is passed
 * to OverlayPrefsListener.
 */
public class FloatingWidgetShowService extends Service
{
    /**
     * Root of the inflated overlay layout. Every other view field is looked up inside it, and it
     * is the view added to and removed from the window manager.
     */
    public View floatingView;
    public WindowManager windowManager;
    /**
     * Position and size of the overlay window. The drag handlers change x and y in place and push
     * them with updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * Preferences that carry workout progress between this service, its timer ticks and the
     * activities it opens.
     */
    public SharedPreferences prefs;

    /**
     * The collapsed view and the expanded card are alternative faces of the overlay. A tap on the
     * collapsed one swaps in the card, and minimizeButton swaps back.
     */
    public View collapsedLayout;
    public View expandedCard;
    public ImageView playPauseImageView;
    public ImageView closeButton;
    public ImageView nextImageView;

    public TextView timeTextView;
    public TextView exerciseTextView;
    public RelativeLayout premiumLayout;
    public RelativeLayout workoutLayout;

    public TextView laterTextView;
    public TextView getPremiumTextView;
    public ImageView youtubeImageView;
    public ImageView collapsedImageView;
    public ImageView minimizeButton;
    /**
     * Per-second timer made by startTimer. It is set to null after most cancellations so a later
     * start creates a fresh one.
     */
    public Timer timer;

    public static final int defaultZero = 0;

    /**
     * Elapsed minutes and seconds of the current exercise. They are loaded from prefs at each
     * startTimer and advanced by the tick, and seconds roll into minutes at 60.
     */
    public int currentMinUp = defaultZero;
    public int currentSecUp = defaultZero;
    /**
     * Exercise duration split into whole minutes and leftover seconds for the count-up label. For
     * 90 seconds these are 1 and 30.
     */
    public int totalMinutes = defaultZero;
    public int remainderSeconds = defaultZero;
    /**
     * Latest labels built by a tick. The prefs flag changeTime decides which one timeTextView
     * shows.
     */
    public String countUpText = "";
    public String countDownText = "";
    /**
     * 1-based count of ticks in the current exercise. The exercise ends on the tick where the
     * stored value reaches exerciseDuration, and nextExercise resets it to 1.
     */
    public int timeCount = 1;
    /**
     * Ticks since the service was created, not reset per exercise. From the fifth tick on it
     * enables the premium prompt for users without a purchase or subscription.
     */
    public int tickCount = 0;
    /**
     * Read from the intent's loop extra and then only logged.
     */
    public int loopCount = 0;
    /**
     * Duration of the current exercise as read from Exercise.duration. A positive value is timed
     * in seconds; zero or negative is shown as a repetition count.
     */
    public long exerciseDuration = 0;

    /**
     * Image shown in both image views and passed back to ExerciseMain. It may be null when the
     * intent has no imageUrl extra.
     */
    public String imageUrl = "";

    /**
     * Parsed in onStartCommand and null until then. Handlers that loop over it throw into their
     * own catch if it is still null.
     */
    public List<Exercise> exercises = null;
    public String exerciseName = "";
    /**
     * Index of the current exercise. It is taken from the intent in onStartCommand, then from the
     * prefs key currentExercisePosition in nextExercise.
     */
    public int currentPosition = 0;

    /**
     * Lets the spoken premium prompt play at most once per service instance.
     */
    public boolean showPremiumPrompt = true;
    /**
     * Set when the premium prompt is queued, so the later button and onDestroy stop the speech.
     */
    public boolean isSpeaking = false;
    /**
     * isPlaying follows the play/pause button, while isTimerRunning says whether a Timer should be
     * cancelled. The two can differ, for example after the last exercise ends.
     */
    public boolean isPlaying = false;
    public boolean isTimerRunning = false;

    public TextToSpeech textToSpeech;

    /**
     * Parallel arrays: the language code at index i selects the locale at the same index. For
     * example, de at index 1 gives Locale.GERMAN and pt at index 4 gives Locale.US.
     */
    public String[] languageCodes = new String[]{"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    public Locale[] locales = new Locale[]{Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    /**
     * Window position at the last touch-down on the collapsed view. It is compared on release to
     * tell a tap from a drag.
     */
    public int lastLayoutX = 0;
    public int lastLayoutY = 0;

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly. An unreferenced
     * listener could be collected and stop receiving changes.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener;

    /**
     * Binding is not supported; the service is only started, and its data arrives through
     * onStartCommand.
     */
    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    /**
     * Builds the overlay once per service instance: it adds the window, finds every view,
     * registers the prefs listener, begins text-to-speech setup and wires all click and touch
     * handlers. The exercise data arrives later in onStartCommand.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        //Inflate the floating view layout we created
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        //Add the view to the window.
        try
        {
            // TYPE_APPLICATION_OVERLAY is required for app overlay windows from Android O on,
            // where TYPE_PHONE is refused for apps targeting O. FLAG_NOT_FOCUSABLE keeps key focus
            // with the app underneath and lets touches outside the window reach the windows behind
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            else
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Only a NullPointerException is caught here, such as when windowManager was not
            // obtained above. Other exceptions from addView leave onCreate.
            windowManager.addView(floatingView, layoutParams);
        }
        catch (NullPointerException e)
        {
            Log.d("floatingview", "the error is : " + e.getMessage());
            e.printStackTrace();
        }

        //Find the views and set up their listeners.
        try
        {
            // Every pref key read or written in this class lives in the file opened here.
            prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
            collapsedLayout = floatingView.findViewById(R.id.layoutCollapsed);
            expandedCard = floatingView.findViewById(R.id.cardViewExpand);
            playPauseImageView = floatingView.findViewById(R.id.playPauseImageView);
            timeTextView = floatingView.findViewById(R.id.exercise_time_textView);
            closeButton = floatingView.findViewById(R.id.closeButton);
            nextImageView = floatingView.findViewById(R.id.nextImageView);
            exerciseTextView = floatingView.findViewById(R.id.currentExerciseTextView);
            premiumLayout = floatingView.findViewById(R.id.premiumLayout);
            workoutLayout = floatingView.findViewById(R.id.workoutLayout);
            laterTextView = floatingView.findViewById(R.id.laterTextView);
            getPremiumTextView = floatingView.findViewById(R.id.getPremiumTestView);
            youtubeImageView = floatingView.findViewById(R.id.youtube_imageView);
            collapsedImageView = floatingView.findViewById(R.id.collapsed_iv);
            minimizeButton = floatingView.findViewById(R.id.minimizeButton);
            // The premium prompt counts ticks from this reset, so each new service instance starts
            // again at zero.
            tickCount = 0;

            try
            {
                prefsChangeListener = new OverlayPrefsListener(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);

            try
            {
                // The engine starts asynchronously, and onInit picks the language from the
                // device's default language. A code not in languageCodes, such as en, falls back
                // to Locale.UK.
                textToSpeech = new TextToSpeech(getApplicationContext(),
                        new TextToSpeech.OnInitListener()
                        {
                            @Override public void onInit(int status)
                            {
                                try
                                {
                                        if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage()))
                                            textToSpeech.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                                        else
                                            textToSpeech.setLanguage(Locale.UK);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Opens MainActivity in a new task, which a start from a service context needs, passes
            // the fromOverlayPage marker as a string extra, and ends the service. If the activity
            // cannot be found, the service keeps running.
            getPremiumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("fromOverlayPage", "fromOverlayPage");
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(intent);
                            stopSelf();
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Hands the workout back to the app. It marks the card as shown and playback as
            // wanted, silences a queued prompt, stops the timer, opens ExerciseMain with the
            // serialized list and image, and stops the service. Position and elapsed time are not
            // in the extras; they stay in prefs.
            laterTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        prefs.edit().putBoolean("cardIsShown", true).apply();
                        prefs.edit().putBoolean("isPlayingService", true).apply();

                        if (isSpeaking)
                        {
                            isSpeaking = false;
                            textToSpeech.stop();
                        }
                        if (isTimerRunning)
                        {
                            timer.cancel();
                            timer = null;
                            isTimerRunning = false;
                        }
                        Intent intent = new Intent(getApplicationContext(), ExerciseMain.class);
                        //Serialize the exercises: fields joined by ";%;", entries ended by "|^|".
                        String str = "";
                        for (Exercise exercise : exercises) {
                            str = str + exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoUrl + ";%;" + exercise.type + ";%;" + exercise.group + "|^|";
                        }
                        intent.putExtra("exercises", str);
                        intent.putExtra("fromwidget", true);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("fromOverlayPage", true);
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            // The marker is stored in prefs as well as sent in the extras.
                            prefs.edit().putBoolean("fromOverlayPage", true).apply();
                            startActivity(intent);
                            // The toast is posted to the main looper. stopSelf below then leads to
                            // onDestroy, which removes the window.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(FloatingWidgetShowService.this, "Opening app", Toast.LENGTH_SHORT).show();
                                }
                            });
                            stopSelf();
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Same hand-off as the later button, except that cardIsShown and isPlayingService are
            // left unchanged and speech is left for onDestroy to stop.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        if (isTimerRunning)
                        {
                            timer.cancel();
                            timer = null;
                            isTimerRunning = false;
                        }
                        Intent intent = new Intent(getApplicationContext(), ExerciseMain.class);
                        String str = "";
                        for (Exercise exercise : exercises) {
                            str = str + exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoUrl + ";%;" + exercise.type + ";%;" + exercise.group + "|^|";
                        }
                        intent.putExtra("exercises", str);
                        intent.putExtra("fromwidget", true);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("fromOverlayPage", true);
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            prefs.edit().putBoolean("fromOverlayPage", true).apply();
                            startActivity(intent);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(FloatingWidgetShowService.this, "Opening app", Toast.LENGTH_SHORT).show();
                                }
                            });

                            stopSelf();
                        }
                        catch (ActivityNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Pausing cancels the timer but leaves the elapsed values and timeCount in prefs.
            // startTimer reads them back, so playing again resumes where it stopped.
            playPauseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        if (isPlaying)
                        {
                            prefs.edit().putBoolean("isPlayingService", false).apply();
                            isPlaying = false;
                            playPauseImageView.setImageResource(R.drawable.ic_play_overlay);
                            if (isTimerRunning)
                            {
                                timer.cancel();
                                timer = null;
                                isTimerRunning = false;
                            }
                        }
                        else
                        {
                            playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                            prefs.edit().putBoolean("isPlayingService", true).apply();
                            startTimer();
                            isPlaying = true;

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Skips to the next exercise; nextExercise hides this button on the last one.
            nextImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextExercise();
                }
            });
            // The change shows on the next tick, whose delayed update reads changeTime to choose
            // the label.
            timeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the count-up/count-down choice, as ExerciseMain.changeTimeType does.
                    PrefsBoolHelper.put(prefs, "changeTime", !prefs.getBoolean("changeTime", false));
                }
            });


            // One second after creation, shows the last count-up label a tick stored in prefs, or
            // 0:00/0 min if none was stored.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setText(prefs.getString("countUpTimer","0:00/0 min"));
                }
            }, 1000);

            //Drag and move floating view using user's touch action.
            floatingView.findViewById(R.id.cardViewExpand).setOnTouchListener(new View.OnTouchListener() {
                // Window position and raw screen touch point at touch-down. Each move sets the
                // window to the start position plus the finger's offset.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                //remember the initial position.
                                initialX = layoutParams.x;
                                initialY = layoutParams.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            // On the expanded card, a release is consumed and does nothing.
                            case MotionEvent.ACTION_UP:
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view == Drag.
                                layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                                layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinates.
                                windowManager.updateViewLayout(floatingView, layoutParams);
                                return true;
                            default:
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            //Drag and move floating view using user's touch action.
            floatingView.findViewById(R.id.layoutCollapsed).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // Copies of the start position kept in fields for the tap check on
                                // release.
                                lastLayoutX = layoutParams.x;
                                lastLayoutY = layoutParams.y;
                                //remember the initial position.
                                initialX = layoutParams.x;
                                initialY = layoutParams.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                //Expand the card when the view barely moved.
                                try
                                {
                                    // Example: down at x=100, y=200 and released at x=103, y=200
                                    // gives differences 3 and 0, so the card expands. A release at
                                    // x=110 gives 10, and the view stays collapsed.
                                    int currentLayoutX = layoutParams.x;
                                    int currentLayoutY = layoutParams.y;
                                    currentLayoutX = lastLayoutX - currentLayoutX;
                                    currentLayoutY = lastLayoutY - currentLayoutY;
                                    if (currentLayoutX < 0)
                                    {
                                        currentLayoutX = currentLayoutX * -1;
                                    }
                                    if (currentLayoutY < 0)
                                    {
                                        currentLayoutY = currentLayoutY * -1;
                                    }
                                    // A release counts as a tap only when both axes moved 5 pixels
                                    // or less, so a drag along one axis leaves the card collapsed.
                                    if (currentLayoutX <= 5 && currentLayoutY <= 5)
                                    {
                                        collapsedLayout.setVisibility(View.GONE);
                                        expandedCard.setVisibility(View.VISIBLE);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view == Drag.
                                layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                                layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                                //Update the layout with new X & Y coordinates.
                                windowManager.updateViewLayout(floatingView, layoutParams);
                                return true;
                            default:
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            // Returns the overlay to its collapsed face; the window position is unchanged.
            minimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapsedLayout.setVisibility(View.VISIBLE);
                    expandedCard.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the controls for the exercise at currentPosition after a move. A timed exercise
     * (positive duration) shows its seconds: an ordinary one speaks its name and waits for play,
     * while a break starts the timer at once. A non-positive duration is shown as a repetition
     * count with no play button. In the first part only Resources.NotFoundException is caught, so
     * other failures there, such as an index past the end, reach the caller.
     */
    public void updateExerciseState() {
        int duration;
        try {
            // This check covers a null entry; an index outside the list throws instead.
            if (exercises.get(currentPosition) == null)
                return;

            duration = (int)exercises.get(currentPosition).duration;

            if (exercises.get(currentPosition).duration >0)
            {
                // Example: a duration of 30 formats seconds_short_hand with 30, and the label
                // appears one second later.
                String text = duration + "";

                String message = getResources().getString(R.string.seconds_short_hand, text);
                timeTextView.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeTextView.setText(message);
                    }
                }, 1000);

                // Playback is marked as not wanted; the break branch below sets it back to true.
                prefs.edit().putBoolean("isPlayingService", false).apply();
                try
                {
                    // An exercise whose name contains the break_key string counts as a break.
                    if (!exercises.get(currentPosition).name.contains(getResources().getString(R.string.break_key)))
                    {
                        // The spoken name comes from the stored position, which nextExercise
                        // writes with the same value as currentPosition just before calling here.
                        String name = exercises.get(prefs.getInt("currentExercisePosition", 0)).name;
                        // QUEUE_ADD queues the name after anything still being spoken.
                        textToSpeech.speak(name, TextToSpeech.QUEUE_ADD, null, "exercise_start");

                        playPauseImageView.setVisibility(View.VISIBLE);
                        prefs.edit().putBoolean("isPlayingService", false).apply();
                        isPlaying = false;
                        playPauseImageView.setImageResource(R.drawable.ic_play_overlay);
                    }
                    else
                    {
                        //Take this condition only when it is break.
                        playPauseImageView.setVisibility(View.VISIBLE);
                        prefs.edit().putBoolean("isPlayingService", true).apply();

                        startTimer();

                        isPlaying = true;
                        playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                    }

                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                return;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Reached when the duration is zero or negative. For -12, the label becomes 12 times after
        // one second.
        try {
            playPauseImageView.setVisibility(View.INVISIBLE);
            Log.d("playingthids", " here : " +prefs.getBoolean("isPlayingService",false));
            prefs.edit().putBoolean("isPlayingService",false).apply();
            if(duration < 0)
            {
                duration = duration * -1;
            }
            String message = duration + " times";
            timeTextView.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setText(message);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next exercise. It resets elapsed time and tick count in prefs, increments
     * the stored position, refreshes the name, next button and count-up label, stops a running
     * timer and hands over to updateExerciseState. It is called by the next button and by the tick
     * that uses up an exercise's time.
     */
    public void nextExercise() {
        try {
            // Resetting these before the move means a later startTimer starts the new exercise
            // from 0:00 with timeCount 1.
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            timeCount = prefs.getInt("timeCount",1);
            // The position comes from prefs, not the field, so it follows the last stored value.
            currentPosition = prefs.getInt("currentExercisePosition", 0);
            currentPosition = currentPosition + 1;
            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
            // If the incremented position is past the end, this get throws and the outer catch
            // ends the method with the new position already stored.
            Log.d("exercisevideo", exercises.get(currentPosition).videoUrl + " abc " + currentPosition);
            Log.d("bottomsheetdata", "name is : " + exercises.get(currentPosition).name + " , position : " + currentPosition);
            try
            {
                // Example: with 5 exercises, moving to index 4 hides the next button.
                if (currentPosition >= exercises.size() - 1)
                {
                    nextImageView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    nextImageView.setVisibility(View.VISIBLE);
                }
                exerciseName = exercises.get(currentPosition).name;
                exerciseDuration = exercises.get(currentPosition).duration;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exerciseTextView.setText(exerciseName);
                    }
                }, 1000);

                // Example: 90 seconds gives totalMinutes 1 and remainderSeconds 30.
                int intSeconds = (int) exerciseDuration;
                totalMinutes = intSeconds / 60;
                remainderSeconds = intSeconds % 60;

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The stored elapsed values were just reset, so this label reads 0:0 followed by the
            // total, such as 0:0 / 2 min for 120 seconds or 0:0 / 1m 30s for 90. If reading the
            // new exercise failed above, the previous totals are used.
            if(remainderSeconds ==0)
            {
                countUpText = (prefs.getInt("currentMinUp", 0)) + ":" + prefs.getInt("currentSecUp", 0) + " / " + totalMinutes + " min";
            }
            else
            {
                countUpText = (prefs.getInt("currentMinUp", 0)) + ":" + prefs.getInt("currentSecUp", 0) + " / " + totalMinutes+"m "+remainderSeconds+"s";
            }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setText(countUpText);
                }
            }, 1000);

            // A playing timer is stopped here; updateExerciseState starts a new one only for a
            // break.
            if (isPlaying) {
                isPlaying = false;
                if (isTimerRunning) {
                    timer.cancel();
                    timer = null;
                    isTimerRunning = false;
                }
            }

            updateExerciseState();
        } catch (Exception e) {
            Log.d("bottomsheetdata", "error is : " + e.getMessage() + " , position : " + currentPosition);
            e.printStackTrace();
        }
    }

    /**
     * Receives the workout from the starting intent: the serialized exercise list, start position
     * and image URL. It fills the views. When the prefs flag isPlaying is set, it clears that flag
     * and picks the timing state as updateExerciseState does, except that an ordinary exercise
     * starts only if isPlayingService is already true.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            // With a null intent, the NullPointerException lands in the outer catch and
            // START_STICKY_COMPATIBILITY is returned.
            loopCount = intent.getIntExtra("loop", 0);
            Log.d("intentdatas", "loop : " + loopCount + " exercise : " + prefs.getBoolean("isPlaying", false));
            // Null when the extra is missing; the null check below then skips the image loads.
            imageUrl = intent.getStringExtra("imageUrl");
            // The startTime extra is read and its value discarded.
            intent.getFloatExtra("startTime", 0f);
            try
            {
                // If parsing fails on a first start, exercises stays null and the size check below
                // throws into the outer catch.
                exercises = Exercise.parse(intent.getStringExtra("exercises"));
                // This position comes from the intent, while nextExercise and each tick read the
                // prefs key currentExercisePosition instead.
                currentPosition = intent.getIntExtra("currentExercisePosition", 0);
                exerciseDuration = exercises.get(currentPosition).duration;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exerciseTextView.setText(exercises.get(currentPosition).name);
                    }
                }, 1000);

                Log.d("intentdatas", exercises.get(currentPosition).name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Both image views are filled only for a non-empty URL, and the collapsed one is
            // circle-cropped.
            if (imageUrl != null && !imageUrl.equals(""))
            {
                try
                {
                    Glide.with(this).load(imageUrl).placeholder(R.drawable.pack_image_placeholder).into(youtubeImageView);
                    Glide.with(this).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(collapsedImageView);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (currentPosition >= exercises.size() - 1)
            {
                nextImageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                nextImageView.setVisibility(View.VISIBLE);
            }

            // isPlaying in prefs works as a one-shot request. It is cleared here, so a later start
            // command skips this block unless the flag is set again.
            if (prefs.getBoolean("isPlaying", false))
            {
                prefs.edit().putBoolean("isPlaying", false).apply();
                playPauseImageView.setVisibility(View.VISIBLE);
                Log.d("itemwhich", "duration : " + exercises.get(currentPosition).duration + "," + prefs.getBoolean("isPlayingService", false));


                int duration = (int) exercises.get(currentPosition).duration;
                if (exercises.get(currentPosition).duration > 0)
                {
                    try
                    {
                        String text = duration + "";
                        String message = getResources().getString(R.string.seconds_short_hand, text);
                        timeTextView.setVisibility(View.VISIBLE);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timeTextView.setText(message);
                            }
                        }, 1000);

                        if (exercises.get(currentPosition).name.contains(getResources().getString(R.string.break_key)))
                        {

                            startTimer();
                            isPlaying = true;
                            playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                        }
                        else
                        {
                            // An ordinary exercise starts only if isPlayingService was already
                            // true; writing true again changes nothing stored.
                            if (prefs.getBoolean("isPlayingService", false))
                            {
                                prefs.edit().putBoolean("isPlayingService", true).apply();

                                startTimer();

                                isPlaying = true;
                                playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);

                            }
                        }

                    }
                    catch (Resources.NotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }

                else
                {
                    Log.d("itemwhich", "here ");
                    playPauseImageView.setVisibility(View.INVISIBLE);
                    if(duration < 0)
                    {
                        duration = duration * -1;
                    }
                    String message = duration + " times";
                    timeTextView.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeTextView.setText(message);
                        }
                    }, 1000);
                }
            }

            return super.onStartCommand(intent, flags, startId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Tears down in order: it stops speech from the prompt, cancels the timer, marks cardIsShown,
     * shuts the engine down, then removes the window. The window removal has its own try, so a
     * failure in the first block does not keep the view on screen.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            if (isSpeaking)
            {
                isSpeaking = false;
                textToSpeech.stop();
            }
            // Checked by null rather than isTimerRunning, so any timer not yet set to null is
            // cancelled.
            if (timer != null)
            {
                Log.d("carddestroy","timer not null");
                timer.cancel();
                timer = null;
            }
            prefs.edit().putBoolean("cardIsShown", true).apply();
            textToSpeech.shutdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
        try
        {
            // removeView throws if the view was never added, for example when addView failed in
            // onCreate; the catch below absorbs that.
            if (floatingView != null)
                windowManager.removeView(floatingView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Starts per-second timing of the current exercise from the elapsed values stored in prefs.
     * Each tick runs on the main thread, builds both labels, advances elapsed time and handles the
     * premium prompt. Once the stored timeCount reaches exerciseDuration, it ends the exercise: it
     * moves to the next one, or after the last opens ExerciseMain with victory set and stops the
     * service. Callers set isPlaying themselves.
     */
    public void startTimer() {
        try
        {
            // Example: after 15 ticks and a pause, prefs hold currentSecUp 15 and timeCount 16,
            // and the next tick continues from those.
            timeCount = prefs.getInt("timeCount", 1);
            totalMinutes = (int) exerciseDuration / 60;
            remainderSeconds = (int) exerciseDuration % 60;
            currentMinUp = prefs.getInt("currentMinUp", 0);
            currentSecUp = prefs.getInt("currentSecUp", 0);
            // A timer still running from an earlier start is stopped, so only one ticks.
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            isTimerRunning = true;
            // The task runs on the Timer's background thread and only posts to the main looper, so
            // field and view changes happen on the main thread. The first run is immediate (delay
            // 0), then one follows each second at a fixed rate.
            timer.scheduleAtFixedRate(new TimerTask() {
                                          @Override
                                          public void run() {
                                              // Run the timer on the main thread to update the UI
                                              new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      Log.d("exercisevaltimeser", "time : " + currentMinUp + ":" + currentSecUp + " / " + totalMinutes + " min , count : " + prefs.getInt("timeCount", 1) + "duration : " + exerciseDuration);
                                                      try
                                                      {
                                                          // Example: 90 seconds with 5 elapsed gives 0:05 / 1m
                                                          // 30s; 120 seconds gives 0:05 / 2 min.
                                                          if (remainderSeconds == 0)
                                                          {
                                                              if (currentSecUp < 10)
                                                              {
                                                                  countUpText = (currentMinUp) + ":0" + currentSecUp + " / " + totalMinutes + " min";
                                                              } else
                                                              {
                                                                  countUpText = (currentMinUp) + ":" + currentSecUp + " / " + totalMinutes + " min";
                                                              }
                                                          } else
                                                          {
                                                              if (currentSecUp < 10)
                                                              {
                                                                  countUpText = (currentMinUp) + ":0" + currentSecUp + " / " + totalMinutes + "m " + remainderSeconds + "s";
                                                              } else
                                                              {
                                                                  countUpText = (currentMinUp) + ":" + currentSecUp + " / " + totalMinutes + "m " + remainderSeconds + "s";
                                                              }
                                                          }
                                                      }
                                                      catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }

                                                      try
                                                      {
                                                          // Shows the time left, the duration less the elapsed
                                                          // minutes and seconds. Example: a 2-minute total with
                                                          // 0:15 elapsed gives "1:45 min".
                                                          int timeLeft = (int) exerciseDuration - currentMinUp * 60 - currentSecUp;
                                                          // Only the seconds part is zero-padded; 65 seconds
                                                          // left gives 1:05 min.
                                                          if ((timeLeft % 60) < 10)
                                                          {
                                                              countDownText = (timeLeft / 60) + ":0" + (timeLeft % 60) + " min";
                                                          } else
                                                          {
                                                              countDownText = (timeLeft / 60) + ":" + (timeLeft % 60) + " min";
                                                          }
                                                          // Only the count-up label is stored; onCreate shows
                                                          // it from this key the next time the overlay is
                                                          // built.
                                                          prefs.edit().putString("countUpTimer", countUpText).apply();
                                                      }
                                                      catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }


                                                      try
                                                      {
                                                          // The label is applied one second after the tick, so
                                                          // each value shows a second late. changeTime is read
                                                          // at that moment.
                                                          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  if (prefs.getBoolean("changeTime", false))
                                                                  {
                                                                      timeTextView.setText(countUpText);
                                                                  }
                                                                  else
                                                                      {
                                                                      timeTextView.setText(countDownText);
                                                                  }
                                                              }
                                                          }, 1000);

                                                      }
                                                      catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                                      // Incremented after the labels are built, so the
                                                      // first tick shows 0:00.
                                                      currentSecUp++;
                                                      tickCount++;
                                                      // From the fifth tick on, for a user with no
                                                      // purchase and neither subscription flag, this block
                                                      // runs on every tick.
                                                      if (tickCount >= 5 && !prefs.getBoolean("purchased", false) &&
                                                              !prefs.getBoolean("monthlySubscribed", false) &&
                                                              !prefs.getBoolean("sixMonthSubscribed", false))
                                                      {
                                                          // The limit update and spoken prompt run once per
                                                          // service instance.
                                                          if (showPremiumPrompt)
                                                          {
                                                              //Set premium count limit.
                                                              if (prefs.getInt("premiumCountLimitSet", 0) >= 5)
                                                              {
                                                                  prefs.edit().putInt("premiumCountLimit", 7).apply();
                                                              } else
                                                              {
                                                                  PrefsIntHelper.put(prefs, "premiumCountLimit", 20);
                                                                  prefs.edit().putInt("premiumCountLimitSet", prefs.getInt("premiumCountLimitSet", 0) + 1).apply();
                                                              }

                                                              showPremiumPrompt = false;
                                                              textToSpeech.speak(getResources().getString(R.string.wish_workouts_kept_playing_when_you_closed_the_app) + " "
                                                                      + getResources().getString(R.string.get_background_play_with_premium), TextToSpeech.QUEUE_ADD, null, "workout_paused");
                                                              isSpeaking = true;
                                                          }
                                                          // changeVisibility flips on each qualifying tick, so
                                                          // it alternates once a second while the timer runs.
                                                          boolean value = prefs.getBoolean("changeVisibility", true);
                                                          prefs.edit().putBoolean("changeVisibility", !value).apply();
                                                      }
                                                      // Stored before the rollover, so on the sixtieth
                                                      // second prefs hold currentSecUp 60 while the field
                                                      // returns to 0 and currentMinUp is stored one
                                                      // higher.
                                                      prefs.edit().putInt("currentSecUp", currentSecUp).apply();

                                                      if (currentSecUp >= 60)
                                                      {
                                                          currentSecUp = 0;
                                                          currentMinUp++;
                                                          prefs.edit().putInt("currentMinUp", currentMinUp).apply();
                                                      }

                                                      // Uses the stored timeCount, which the writes at the
                                                      // end of each tick keep equal to the field. Example:
                                                      // for a 30-second exercise, timeCount starts at 1
                                                      // and the 30th tick, about 29 seconds after the
                                                      // start, ends it.
                                                      if (prefs.getInt("timeCount", 1) >= exerciseDuration)
                                                      {
                                                          if (timer != null)
                                                              timer.cancel();

                                                          // Not the last exercise: move on and leave this tick
                                                          // at once.
                                                          if (prefs.getInt("currentExercisePosition", 0) < exercises.size() - 1)
                                                          {
                                                              nextExercise();
                                                              // The count nextExercise reset to 1 is not bumped.
                                                              return;
                                                          }
                                                          else if (prefs.getInt("currentExercisePosition", 0) == exercises.size() - 1)
                                                          {
                                                              {
                                                                  // Last exercise: the timer stays cancelled, victory
                                                                  // is stored, the workout goes back to ExerciseMain
                                                                  // as with the later and close buttons, and the
                                                                  // service stops.
                                                                  isTimerRunning = false;

                                                                  prefs.edit().putBoolean("victory", true).apply();
                                                                  Intent intent = new Intent(getApplicationContext(), ExerciseMain.class);
                                                                  String str = "";
                                                                  for (Exercise exercise : exercises)
                                                                  {
                                                                      str = str + (exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoUrl + ";%;" + exercise.type + ";%;" + exercise.group + "|^|");
                                                                  }
                                                                  intent.putExtra("exercises", str);
                                                                  intent.putExtra("fromwidget", true);
                                                                  intent.putExtra("fromOverlayPage", true);
                                                                  intent.putExtra("imageUrl", imageUrl);
                                                                  intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                                                                  PrefsBoolHelper.put(prefs, "fromOverlayPage", true);
                                                                  startActivity(intent);
                                                                  stopSelf();
                                                              }
                                                          } else if (prefs.getInt("currentExercisePosition", 0) > exercises.size() - 1) {
                                                              // A position beyond the list: the timer stays
                                                              // cancelled and only the next button is hidden.
                                                              nextImageView.setVisibility(View.INVISIBLE);
                                                          }
                                                      }
                                                      // Reached on ordinary ticks and after the
                                                      // last-exercise and beyond-the-end cases; the field
                                                      // and prefs move together.
                                                      timeCount++;
                                                      prefs.edit().putInt("timeCount", timeCount).apply();

                                                  }
                                              });
                                          }
                                      },
                    // Schedule the task to run every 1 second
                    0, 1000
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
