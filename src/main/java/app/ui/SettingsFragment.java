/*
 * Builds the settings screen. It inflates the layout, stores the "prefs.xml" shared preferences in
 * the prefs field, shows the app version, applies one asset font to the labels, and sets the
 * remove-ads row and the notification label from stored flags. Each tappable card then gets a
 * SettingsClickListener that carries this fragment and a distinct index from 0 to 8, so the
 * listener can reach public fields such as prefs and notificationValue. Finally, ripple
 * foregrounds are set on many cards. All of this happens in onCreateView, so prefs exists only
 * after the view has been created.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import yoga.workout.weightloss.R;

public class SettingsFragment extends Fragment {



    /**
     * Kept as a field so code holding this fragment can reach the inflated views after creation.
     */
    public View rootView;
    /**
     * Starts true and is then overwritten from the notification preference, which also defaults to
     * true when absent.
     */
    public boolean notificationEnabled = true;
    /**
     * Label inside the notification card; it is public so code outside this fragment can change
     * its text.
     */
    public TextView notificationValue;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        CardView removeAds = rootView.findViewById(R.id.RemoveAds);
        // Stays null until the guarded lookup below. If it remains null, setting its ripple throws
        // into the outer catch, after the other cards have already received theirs.
        CardView highquality = null;
        CardView stepTrack = rootView.findViewById(R.id.stepTrack);
        CardView notificationCard = rootView.findViewById(R.id.autoMay);
        CardView changePrefs = rootView.findViewById(R.id.changePrefs);
        CardView privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        CardView TermsOfUseRelative = rootView.findViewById(R.id.TermsOfUse);
        CardView tellFriendRelative = rootView.findViewById(R.id.tellFriendRelative);
        CardView InstagramRelative = rootView.findViewById(R.id.InstagramRelative);
        CardView RateAppRelative = rootView.findViewById(R.id.RateApp);
        CardView needhelpRelative = rootView.findViewById(R.id.NeedHelpRelative);
        CardView moreappsRelative = rootView.findViewById(R.id.moreappsRelative);
        CardView fbShare = rootView.findViewById(R.id.fbShare);

        try {
            highquality = rootView.findViewById(R.id.highquality);
        }catch (Exception e){
            e.printStackTrace();
        }

        // This must run before anything reads prefs. requireContext throws if the fragment is not
        // attached.
        prefs = requireContext().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        Boolean inAppPurchased = prefs.getBoolean("purchased", false);

        notificationEnabled = prefs.getBoolean("notification", true);

        PackageInfo pInfo = null;
        try {
            // Looks up this package's own info to get versionName, which is shown with a "Version
            // " prefix.
            pInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            String version = pInfo.versionName;

            version = "Version " + version;
            TextView versionText = rootView.findViewById(R.id.version);
            versionText.setText(version);
            versionText.setTypeface(getAppTypeface(requireContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each setTypeface call loads a new Typeface from the asset. A single failing lookup skips
        // the rest of this block, including the remove-ads label setup and the assignment of
        // notificationValue.
        try {
            ((TextView) rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.text1)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.fbSharetext1)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.text2)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.textTag)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.text5)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.text3)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.text4)).setTypeface(getAppTypeface(requireContext()));
            TextView removeAdsTextView = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsTextView.setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.autoMayText)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.changePrefsText)).setTypeface(getAppTypeface(requireContext()));
            ((TextView) rootView.findViewById(R.id.stepTrackText)).setTypeface(getAppTypeface(requireContext()));
            notificationValue = rootView.findViewById(R.id.autoMayarrow);
            notificationValue.setTypeface(getAppTypeface(requireContext()));

            ImageView removeAdsArrow = null;
            // The remove-ads card stays tappable only when purchased, monthlySubscribed and
            // sixMonthSubscribed are all false. If any one of them is true, the card shows the
            // premium label, is disabled, and hides its arrow while keeping the arrow's space
            // (INVISIBLE rather than GONE).
            if(!inAppPurchased && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false)) {
                removeAdsTextView.setText(getString(R.string.remove_ads));
                removeAds.setEnabled(true);
                removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
                removeAdsArrow.setVisibility(View.VISIBLE);
            }
            else{
                removeAdsTextView.setText(getString(R.string.premium_user));
                removeAds.setEnabled(false);
                removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
                removeAdsArrow.setVisibility(View.INVISIBLE);

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }


        //////////REMOVE ADS////////////
        removeAds.setOnClickListener(new SettingsClickListener(this, 0));



        //////////NOTIFICATION ON OFF////////////
        if(notificationEnabled){
            notificationValue.setText("OFF");
        }
        else{
            notificationValue.setText("ON");
        }
        // stepTrack gets index 1. The index is the only thing that tells apart the listeners
        // attached to the cards here and below.
        stepTrack.setOnClickListener(new SettingsClickListener(this, 1));

        //////////NOTIFICATION ON OFF////////////
        notificationCard.setOnClickListener(new SettingsClickListener(this, 2));

        //////////CHANGE USER PREFERENCE////////////
        changePrefs.setOnClickListener(new SettingsClickListener(this, 3));

        // //////PRIVACY POLICY/////////////
        privacyPolicy.setOnClickListener(new SettingsClickListener(this, 4));

        //////TERMS OF USE/////////////
        TermsOfUseRelative.setOnClickListener(new SettingsClickListener(this, 5));

        //////TELL YOUR FRIENDS/////////////
        tellFriendRelative.setOnClickListener(new SettingsClickListener(this, 6));

        //////RATE APP/////////////
        RateAppRelative.setOnClickListener(new SettingsClickListener(this, 7));

        //////MORE APPS/////////////
        moreappsRelative.setOnClickListener(new SettingsClickListener(this, 8));

        Log.d("rippleadding", "outside");

        try {
            Log.d("rippleadding", "inside");
            // Ripples go on as foregrounds so the press feedback draws over each card's content. A
            // missing resource stops the remaining assignments at the point of failure, except for
            // the two cards guarded separately below.
            privacyPolicy.setForeground(getResources().getDrawable(R.drawable.ripple));
            TermsOfUseRelative.setForeground(getResources().getDrawable(R.drawable.ripple));
            tellFriendRelative.setForeground(getResources().getDrawable(R.drawable.ripple));
            InstagramRelative.setForeground(getResources().getDrawable(R.drawable.ripple));
            needhelpRelative.setForeground(getResources().getDrawable(R.drawable.ripple));
            moreappsRelative.setForeground(getResources().getDrawable(R.drawable.ripple));

            RateAppRelative.setForeground(getResources().getDrawable(R.drawable.ripple, null));
            fbShare.setForeground(getResources().getDrawable(R.drawable.ripple, null));

            removeAds.setForeground(getResources().getDrawable(R.drawable.ripple));

                // Guarded on its own so a missing ripple resource here does not reach the outer
                // catch; other exception types still do.
                try {
                    notificationCard.setForeground(getResources().getDrawable(R.drawable.ripple));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                try {

                    highquality.setForeground(getResources().getDrawable(R.drawable.ripple));
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
        }catch (Exception e){
            Log.d("rippleadding", "error");
            e.printStackTrace();
        }
        return rootView;
    }


    public static final int DEFAULT_MODE = 0;

    /**
     * Assigned in onCreateView and null before that runs.
     */
    public SharedPreferences prefs;

    /**
     * Creates a fresh Typeface from the Roboto-Regular.ttf asset on every call, so each label
     * above triggers its own asset load. The asset must exist, or createFromAsset throws.
     */
    public Typeface getAppTypeface(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
    }

}
