package app.ui;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pack as the packs screen lists it and PackActivity shows it. "locked" is text: "true" locks.
 */
public class SubsetItem implements Serializable {

    public String name;
    public String title;
    public String imageUrl;
    public String locked;
    public boolean isHero;
    public int loop;
    public ArrayList<Exercise> exercises = new ArrayList<>();
}
