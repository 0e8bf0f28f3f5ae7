/*
 * Shows a premium offer popup over a host activity, fills a price message from stored preferences,
 * and wires a purchase button and a cancel text. Its state lives in the host activity's
 * "prefs.xml" shared preferences. Every dismiss sets cancelPressedPremium. That flag later makes
 * the cancel text read the later string, and it turns the next cancel press into a jump to
 * MainActivity that finishes the host. The purchase button dismisses first and then starts a
 * PurchaseFlow for the six-month product id stored under six_month_premiumId. Preferences and
 * resources are read through the activity passed to the constructor.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.PurchaseFlow;

public class PremiumDialog extends Dialog {

    /**
     * Host activity whose shared preferences, resources and lifecycle the dialog uses; it is
     * finished when the cancel text is pressed after an earlier dismissal.
     */
    public Activity activity;
    public String label;
    /**
     * Width in pixels from the caller; onCreate gives the main layout a minimum width of this
     * value minus 120, so 1080 gives 960.
     */
    public int dialogWidth;

    public PremiumDialog(Context context, Activity activity, int dialogWidth ) {
        super(context);
        this.activity = activity;
        this.dialogWidth = dialogWidth;

    }

    /**
     * Any call to dismiss records cancelPressedPremium as true before closing, whether it comes
     * from the purchase button, the cancel text or the base Dialog. The next time this dialog is
     * built, its cancel text therefore reads the later string. The write is wrapped so that a
     * preference failure still lets the dialog close.
     */
    @Override
    public void dismiss() {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("cancelPressedPremium", true).apply();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // Clears the default window background so only the inflated layout is drawn.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The window spans the full width and wraps its content height.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {

            // Animation style used when the window is shown and hidden.
            this.getWindow().getAttributes().windowAnimations = yoga.workout.weightloss.R.style.PauseDialogAnimation;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        setContentView(yoga.workout.weightloss.R.layout.poup_premium_message);

        try
        {
            CardView clickItemCardOffer = findViewById(yoga.workout.weightloss.R.id.clickItemCardOffer);
            LinearLayout mainLayoutDialog = findViewById(yoga.workout.weightloss.R.id.mainLayoutDialog);
            mainLayoutDialog.setMinimumWidth(dialogWidth - 120);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        TextView cancel = findViewById(yoga.workout.weightloss.R.id.tvCancel);

        try
        {
            SharedPreferences prefs = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
            // The flag is set by any earlier dismiss. From the second showing onward, the cancel
            // text becomes the later string; on the first showing, the layout's own text stays.
            if(prefs.getBoolean("cancelPressedPremium", false))
                cancel.setText(activity.getResources().getString(yoga.workout.weightloss.R.string.later));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        TextView priceDisplay = findViewById(yoga.workout.weightloss.R.id.vPriceMessage);
        TextView message = findViewById(yoga.workout.weightloss.R.id.vMessage);

        try {
                String textVal;
            // A non-empty "6month" entry supplies the shown price, and an empty or missing entry
            // falls back to the fixed price string. The text is three_days_free, ", then ", the
            // price, " / 6 ", months and a period. For example, a stored "abcb;bxyz" shows
            // "<three_days_free>, then abc / 6 <months>.".
            if(!activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("6month", "").equals("")){
                String price = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("6month", "");

                // split takes a regular expression, here the literal characters b;b. A string
                // without them yields one element holding the whole string, so only the part
                // before the first separator is displayed.
                String[] leftRightPrice = price.split("b;b");
                if(leftRightPrice.length > 0) {
                    if(leftRightPrice[0] != null){
                        textVal = activity.getResources().getString(yoga.workout.weightloss.R.string.three_days_free) + ", "
                                + "then" + " " + leftRightPrice[0] + " / 6 " + activity.getResources().getString(yoga.workout.weightloss.R.string.months) + ".";

                        Log.d("premiumcalling", "textVal : " + textVal);
                    }
                    else{
                        textVal = activity.getResources().getString(yoga.workout.weightloss.R.string.three_days_free) + ", "
                                + "then" + " " + "\u20B9" + "1999" + " / 6 " + activity.getResources().getString(yoga.workout.weightloss.R.string.months) + ".";
                    }
                }
                else{
                    textVal = activity.getResources().getString(yoga.workout.weightloss.R.string.three_days_free) + ", "
                            + "then" + " " + "\u20B9" + "1999" + " / 6 " + activity.getResources().getString(yoga.workout.weightloss.R.string.months) + ".";
                }

            }
            else{
                textVal = activity.getResources().getString(yoga.workout.weightloss.R.string.three_days_free) + ", "
                        + "then" + " " + "\u20B9" + "1999" + " / 6 " + activity.getResources().getString(yoga.workout.weightloss.R.string.months) + ".";
            }
            message.setText(textVal);
        }catch (Exception e){
            // Any failure while building the price text still leaves the message showing the
            // fallback price string.
            String text = activity.getResources().getString(yoga.workout.weightloss.R.string.three_days_free)+ ", "
                    + "then" + " "+ "\u20B9" +"1999" + " / 6 "+ activity.getResources().getString(yoga.workout.weightloss.R.string.months)+".";

            message.setText(text);
            Log.d("freesixer", e.getMessage());
            e.printStackTrace();
        }


        Button purchaseButton = findViewById(yoga.workout.weightloss.R.id.buttonAction);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Dismissing here also sets cancelPressedPremium through the overridden
                    // dismiss, so a later showing gets the later text even after a purchase
                    // attempt.
                    dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    PurchaseFlow purchaseFlow = new PurchaseFlow(getContext(), activity);
                    // The product id comes from six_month_premiumId, with a built-in default when
                    // it is absent, and the third argument names the six-month plan. If building
                    // or starting the flow throws, a short retry toast is shown instead.
                    purchaseFlow.startPurchase(getContext(), activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("six_month_premiumId", "6month_premium_ios4"), "6month");

                }catch (Exception e){
                    Toast.makeText(activity, "Try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try
                {
                    SharedPreferences prefs = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                    // When the flag is false, the dialog has not been dismissed before, so this
                    // press only closes it and sets the flag. When the flag is true, the press
                    // closes the dialog, marks appOpened, and replaces the host activity with
                    // MainActivity.
                    if(prefs.getBoolean("cancelPressedPremium", false))
                    {
                        try {

                            dismiss();
                            activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();

                            Intent intent = new Intent(activity, MainActivity.class);
                            // CLEAR_TOP removes activities above an existing MainActivity
                            // instance, and target "none" travels as an extra for MainActivity to
                            // read. Finishing the host afterwards keeps back navigation from
                            // returning to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("target", "none");
                            activity.startActivity(intent);
                            activity.finish();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        dismiss();
                        prefs.edit().putBoolean("cancelPressedPremium", true).apply();
                    }

                }
                catch (Exception e){
                    // If reading the preferences fails, the press takes the same route to
                    // MainActivity as a repeated cancel.
                    try {
                        dismiss();
                        activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();

                       Intent intent = new Intent(activity, MainActivity.class);
                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       intent.putExtra("target", "none");
                       activity.startActivity(intent);
                       activity.finish();
                   }
                   catch (Exception e2){
                       e2.printStackTrace();
                   }
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
}
