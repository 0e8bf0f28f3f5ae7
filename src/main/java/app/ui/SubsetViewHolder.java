/*
 * Caches the views of one subset row so the adapter can fill them without repeated lookups. Each
 * field comes from findViewById on the inflated row, so a layout that lacks an id leaves that
 * field null.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import yoga.workout.weightloss.R;

/**
 * This RecyclerView holder represents a subset item
 */
public class SubsetViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public ImageView purchaseImage;
    public TextView nameText;
    public CardView cardView;
    /**
     * Overlay that the adapter shows for locked items and hides for all others.
     */
    public View purchaseBackground;

    public SubsetViewHolder(View itemView) {

        super(itemView);
        image = itemView.findViewById(R.id.subImageView);
        purchaseImage = itemView.findViewById(R.id.subPurchaseImageView);
        nameText = itemView.findViewById(R.id.subImageNameText);
        cardView = itemView.findViewById(R.id.subSetCardView);
        purchaseBackground = itemView.findViewById(R.id.purchaseBackground);
        LinearLayout subsetLinearLayout = itemView.findViewById(R.id.subsetLinearLayout);
    }
}
