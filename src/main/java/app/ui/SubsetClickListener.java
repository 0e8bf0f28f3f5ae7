/*
 * Opens the pack at the stored position in PackActivity, passing it as a Serializable extra under
 * "pack_extra". A locked pack shows the premium dialog instead when none of "purchased",
 * "monthlySubscribed" or "sixMonthSubscribed" is set.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import walking.workout.weightloss.pack_activity.PackActivity;

/**
 * Opens the tapped pack; a locked pack shows the premium offer to a user with no purchase flag.
 */
public class SubsetClickListener implements View.OnClickListener {

    public SubsetAdapter adapter;
    public SubsetViewHolder holder;
    /**
     * Fixed at construction; it indexes adapter.items when the click happens.
     */
    public int position;

    public SubsetClickListener(SubsetAdapter adapter, SubsetViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Activity activity = (Activity) adapter.context;
        SubsetItem item = adapter.items.get(position);
        boolean premium = adapter.prefs.getBoolean("purchased", false)
                || adapter.prefs.getBoolean("monthlySubscribed", false)
                || adapter.prefs.getBoolean("sixMonthSubscribed", false);
        // trim() lets " true" lock the pack too. Any other text, including "True", leaves it open.
        if (item.locked.trim().equals("true") && !premium) {
            new PremiumDialog(activity, activity, activity.getResources().getDisplayMetrics().widthPixels).show();
        } else {
            Intent intent = new Intent(activity, PackActivity.class);
            intent.putExtra("pack_extra", item);
            activity.startActivity(intent);
        }
    }
}
