package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import yoga.workout.weightloss.R;

public class YouFragment extends Fragment {

    public View rootView;
    /**
     * The view this fragment created. The static items field is shared by all instances and
     * replaced on every onCreateView.
     */
    public View cachedView;
    public static ArrayList<SubsetItem> items;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_you, container, false);

        cachedView = rootView;

        ItemLoader itemLoader;
        itemLoader = new ItemLoader();
        // The "you" result is discarded. Only the "all" load, run second on the same rootView, is
        // kept in items.
        itemLoader.loadItems(requireActivity(), "you", rootView, true);

        items = itemLoader.loadItems(requireActivity(), "all", rootView, false);
        return rootView;
    }


}
