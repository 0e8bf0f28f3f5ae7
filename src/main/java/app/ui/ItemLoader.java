/*
 * Reads the bundled packs.json asset into SubsetItem objects and shows them in one of two lists
 * inside the given root view. Only packs whose "category" equals the key are kept, unless the key
 * is "all". loadItems parses the asset, filters the packs and hands each kept pack object to
 * readItem, which also builds its Exercise list. The horizontal flag then picks the RecyclerView,
 * the layout, the column count and the section title before a SubsetAdapter is attached. The same
 * list is returned.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import yoga.workout.weightloss.R;

/**
 * Reads the packs of one category from the bundled packs.json asset ("all" is every pack) and
 * shows them in the list of the packs screen that belongs to that load.
 */
public class ItemLoader {

    public ArrayList<SubsetItem> loadItems(Activity activity, String categoryKey, View rootView, boolean horizontal) {
        ArrayList<SubsetItem> items = new ArrayList<>();
        // The "\\A" delimiter makes next() return the whole asset as one token. Try-with-resources
        // closes the Scanner and, with it, the asset stream.
        try (Scanner scanner = new Scanner(activity.getAssets().open("packs.json"), "UTF-8")) {
            JSONArray packs = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("packs");
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                // With "all", getString("category") is never evaluated. Otherwise a pack without
                // "category" throws JSONException, which ends the loop, and the packs added before
                // it stay in the list.
                if ("all".equals(categoryKey) || categoryKey.equals(pack.getString("category"))) {
                    items.add(readItem(pack));
                }
            }
        } catch (IOException | JSONException e) {
            // After an IOException or JSONException, the packs read before the failure are still
            // shown and returned.
            e.printStackTrace();
        }
        RecyclerView list = rootView.findViewById(horizontal ? R.id.youRecyclerView : R.id.allRecyclerView);
        // The adapter receives the column count too: 1 for the horizontal row and 2 for the grid.
        int columns = horizontal ? 1 : 2;
        list.setLayoutManager(horizontal
                ? new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                : new GridLayoutManager(activity, columns));
        String sectionTitle = activity.getString(horizontal ? R.string.you_title : R.string.all_title);
        list.setAdapter(new SubsetAdapter(activity, categoryKey, columns, items, sectionTitle));
        return items;
    }

    /**
     * Every key is required. A missing key, or a value that org.json cannot coerce to the type
     * asked for, throws JSONException to loadItems. Each exercise's duration follows the Exercise
     * rule: above 0 is seconds, and 0 or below is a repetition count.
     */
    public SubsetItem readItem(JSONObject pack) throws JSONException {
        SubsetItem item = new SubsetItem();
        item.name = pack.getString("name");
        item.title = pack.getString("title");
        item.imageUrl = pack.getString("imageUrl");
        item.locked = pack.getString("locked");
        item.isHero = pack.getBoolean("isHero");
        item.loop = pack.getInt("loop");
        JSONArray exercises = pack.getJSONArray("exercises");
        for (int i = 0; i < exercises.length(); i++) {
            JSONObject json = exercises.getJSONObject(i);
            Exercise exercise = new Exercise();
            exercise.name = json.getString("name");
            exercise.duration = json.getLong("duration");
            exercise.videoUrl = json.getString("videoUrl");
            exercise.type = json.getString("type");
            exercise.group = json.getString("group");
            exercise.imageUrl = json.getString("imageUrl");
            exercise.description = json.getString("description");
            item.exercises.add(exercise);
        }
        return item;
    }
}
