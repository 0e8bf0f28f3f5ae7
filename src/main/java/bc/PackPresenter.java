package bc;

import app.ui.SubsetItem;

/**
 * Hands a pack to the pack screen while the screen is there to show it.
 */
public class PackPresenter {

    public interface View {
        void showPack(SubsetItem pack);
    }

    public View view;
    public SubsetItem pack;

    public PackPresenter(View view, SubsetItem pack) {
        this.view = view;
        this.pack = pack;
    }

    public void loadPackDetails() {
        if (view != null) {
            view.showPack(pack);
        }
    }
}
