package app.charactercreation;

import app.stash.HeroItemsView;
import app.stash.StashItemsView;
import de.peldatec.dungeoncrawl.android.free.R;

/**
 * Enumerates the tabs of the global stash screen.
 *
 */
public enum StashTab {
    /**
     * The character's item
     */
    CHARACTER_ITEMS(HeroItemsView.class, R.string.label_heroItems),
    /**
     * The global stash's items
     */
    STASH_ITEMS(StashItemsView.class, R.string.label_stashItems);

    /**
     * GlobalStashActivity picks view and layout from this class; any class other than
     * HeroItemsView or StashItemsView makes its onCreate throw.
     */
    public final Class contentClass;
    /**
     * String resource id of the tab label.
     */
    public final int labelResId;

    /**
     * Create a new tab enumeration entry
     *
     * @param pClass   the class for which to use the view
     * @param pResId   the resource ID for the tab's label
     */
    private StashTab(final Class pClass, final int pResId) {
        this.contentClass = pClass;
        this.labelResId = pResId;
    }
}
