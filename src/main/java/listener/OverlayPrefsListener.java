package listener;

import android.content.SharedPreferences;
import android.view.View;

import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;
import yoga.workout.weightloss.R;

/**
 * When the card's timer flips "changeVisibility" (a user with no purchase flag), the card's workout
 * pauses and the premium prompt takes its place.
 */
public class OverlayPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public FloatingWidgetShowService service;

    public OverlayPrefsListener(FloatingWidgetShowService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!"changeVisibility".equals(key)) {
            return;
        }
        if (service.isTimerRunning) {
            service.timer.cancel();
            service.timer = null;
            service.isTimerRunning = false;
        }
        service.isPlaying = false;
        service.playPauseImageView.setImageResource(R.drawable.ic_play_overlay);
        service.workoutLayout.setVisibility(View.GONE);
        service.premiumLayout.setVisibility(View.VISIBLE);
    }
}
