package app.stash;

import androidx.annotation.NonNull;

import app.charactercreation.GlobalStashActivity;
import app.menu.AppUtils;

import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.Map;
import java.util.TreeMap;

/**
 * Tab with the items of the global stash that the hero can take
 */
public final class StashItemsView extends TabContentView {

    /**
     * Create a new view
     *
     * @param activity the global stash screen
     */
    public StashItemsView(@NonNull final GlobalStashActivity activity) {
        super(activity);
    }

    /**
     * Show the current content of the global stash
     */
    public void refreshItems() {
        AppUtils.runWithCharacter(this);
    }

    @Override
    public void setCharacter(@NonNull final PlayerCharacter character) {
        // count the pieces of each item, sorted by item
        final Map<Item, Integer> items = new TreeMap<>();

        for (final Item item : getGlobalStash().getItems()) {
            items.merge(item, 1, Integer::sum);
        }
        showItems(items, character);
    }

    @Override
    public void moveItem(@NonNull final PlayerCharacter character, @NonNull final Item item) {
        // only an item still in the stash is handed to the character
        if (getGlobalStash().getItems().remove(item)) {
            character.addItem(item, 1);
        }
    }
}
