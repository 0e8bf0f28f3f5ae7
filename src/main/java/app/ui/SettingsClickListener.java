/*
 * Runs the settings action chosen by the index each listener was built with. Each click reads
 * "prefs.xml" and builds the store page address from the package name. Indexes 0 to 8 show the
 * premium dialog, toggle a stored flag, open system settings, open a web page, open a share
 * chooser or open the store. An ActivityNotFoundException from any of these starts is printed, not
 * thrown.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import yoga.workout.weightloss.R;

/**
 * One settings card's action, chosen by the card's index (0 to 8) as SettingsFragment assigns it.
 */
public class SettingsClickListener implements View.OnClickListener {

    public SettingsFragment fragment;
    /**
     * The index selects the switch case; any value outside 0 to 8 reaches default and does
     * nothing.
     */
    public int index;

    public SettingsClickListener(SettingsFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.requireActivity();
        SharedPreferences prefs = activity.getSharedPreferences("prefs.xml", Activity.MODE_PRIVATE);
        String storePage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        try {
            switch (index) {
                case 0:
                    new PremiumDialog(activity, activity, activity.getResources().getDisplayMetrics().widthPixels).show();
                    break;
                case 1:
                    // A missing "stepTrack" reads as false, so the first tap stores true and shows
                    // the "on" toast.
                    boolean stepTrack = !prefs.getBoolean("stepTrack", false);
                    prefs.edit().putBoolean("stepTrack", stepTrack).apply();
                    Toast.makeText(activity, stepTrack ? R.string.step_tracking_on : R.string.step_tracking_off, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // The fragment's field is toggled first, so the stored value and the label
                    // both come from the same new state rather than from a fresh read of prefs.
                    fragment.notificationEnabled = !fragment.notificationEnabled;
                    prefs.edit().putBoolean("notification", fragment.notificationEnabled).apply();
                    // The label shows the opposite of notificationEnabled, as onCreateView sets it.
                    fragment.notificationValue.setText(fragment.notificationEnabled ? "OFF" : "ON");
                    break;
                case 3:
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    break;
                case 4:
                    openPage(activity, activity.getString(R.string.privacy_policy_url));
                    break;
                case 5:
                    openPage(activity, activity.getString(R.string.terms_of_use_url));
                    break;
                case 6:
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "Take a look at \"Workout app - Workouts to lose weight\"\n" + storePage);
                    activity.startActivity(Intent.createChooser(share, "Share via"));
                    break;
                case 7:
                    // The market: scheme is tried first. When nothing handles it, the inner catch
                    // opens the same listing through the https store page, so the outer catch only
                    // sees a failure of that second attempt.
                    try {
                        openPage(activity, "market://details?id=" + activity.getPackageName());
                    } catch (ActivityNotFoundException e) {
                        openPage(activity, storePage);
                    }
                    break;
                case 8:
                    openPage(activity, activity.getString(R.string.developer_page_url));
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws ActivityNotFoundException when no app handles the address; the store case relies on
     * this to fall back.
     */
    public void openPage(Activity activity, String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
