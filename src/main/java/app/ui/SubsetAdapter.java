/*
 * Feeds a RecyclerView with SubsetItem rows. Each row shows the item's name, an image that Picasso
 * loads from its imageUrl, and a lock overlay when its locked text is "true". Every holder is a
 * SubsetViewHolder whatever its view type, so both row layouts must carry the same view ids. Taps
 * go to a SubsetClickListener built from this adapter, the holder and the bound position.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import yoga.workout.weightloss.R;

/**
 * This adapter is for subset recyclerview
 */
public class SubsetAdapter extends RecyclerView.Adapter {

    /**
     * The backing list is used as given, so changes to it appear only after the usual RecyclerView
     * notify calls.
     */
    public ArrayList <SubsetItem> items;
    public Context context;

    public String categoryKey;
    public int columns = 0;
    /**
     * Grows only when RecyclerView needs a new holder, so it is not a count of items shown or
     * bound.
     */
    public int itemCounter = 0;
    public String sectionTitle;
    public SharedPreferences prefs;

    public SubsetAdapter(Context context, String categoryKey, int columns, ArrayList <SubsetItem> items, String sectionTitle) {
        this.context = context;
        this.categoryKey = categoryKey;
        this.items = items;
        this.columns = columns;
        this.sectionTitle = sectionTitle;

        // The context must be non-null, since its preferences are opened right away and it is used
        // later for inflating and resources.
        prefs = context.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    }


    /**
     * The first item is of view type 1, the others of type 0, so the end layout stays with the
     * first item however the holders are recycled.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        android.util.Log.d("viewtype", ""+viewType);
        itemCounter++;
        // only holders for the first item use the end layout
        if(viewType == 1){
            view = LayoutInflater.from(context).inflate(R.layout.subset_end ,parent, false);
        }

        else{
            view = LayoutInflater.from(context).inflate(R.layout.subset ,parent, false);
        }

        return new SubsetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int position)
    {
        final SubsetViewHolder holder = ((SubsetViewHolder) holder_);
        holder.nameText.setText(items.get(position).name);

        // Each bind starts a new Picasso request into the holder's ImageView, showing the loading
        // drawable until the image arrives. Targeting the same ImageView lets Picasso drop the
        // earlier request of a recycled holder.
        final RequestCreator imageRequestCreator = Picasso.get().load(items.get(position).imageUrl);
        imageRequestCreator.placeholder(context.getResources().getDrawable(R.drawable.loadinganimation));
        imageRequestCreator.into(holder.image, null);

        // Only a locked value equal to "true" after trimming counts, so " true" locks but "True"
        // does not, and a null value throws here. The else branch must hide the overlay because a
        // recycled holder may still show it from an earlier item.
        if(items.get(position).locked.trim().equals("true")) {
            holder.purchaseBackground.setVisibility(View.VISIBLE);
            final RequestCreator lockRequestCreator = Picasso.get().load(R.drawable.ic_lock__24dp);
            lockRequestCreator.placeholder(context.getResources().getDrawable(R.drawable.ic_lock__24dp));
            lockRequestCreator.into(holder.purchaseImage, null);
        }
        else
            holder.purchaseBackground.setVisibility(View.INVISIBLE);

        // The position is captured at bind time, so if items are inserted or removed without a
        // rebind, the listener keeps the old index.
        holder.cardView.setOnClickListener(new SubsetClickListener(this, holder, position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
