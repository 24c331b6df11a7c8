package app.stash;

import android.util.Pair;

import androidx.annotation.NonNull;

import app.charactercreation.GlobalStashActivity;
import app.charactercreation.MappingFunction;

import de.peldatec.dungeoncrawl.android.core.CharacterPredicate2;
import de.peldatec.dungeoncrawl.android.meta.GlobalStashHelper;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tab with the hero's items that can be put into the global stash
 */
public final class HeroItemsView extends TabContentView {

    /**
     * Create a new view
     *
     * @param activity the global stash screen
     */
    public HeroItemsView(@NonNull final GlobalStashActivity activity) {
        super(activity);
    }

    /**
     * Get the item of an item stack
     *
     * @param stack item and amount
     * @return the item
     */
    public static Item itemFromPair(final Pair stack) {
        return (Item) stack.first;
    }

    @Override
    public void setCharacter(@NonNull final PlayerCharacter character) {
        // equipped items cannot be stashed
        final Map<Item, Integer> items = new LinkedHashMap<>();
        final Map<Item, Integer> amounts = character.getAllItems();

        final List stashable = (List) GlobalStashHelper.getStashedItems(character).stream()
                .filter(new CharacterPredicate2(2, character))
                .map(new MappingFunction(10))
                .sorted()
                .collect(Collectors.toList());

        for (final Object item : stashable) {
            items.put((Item) item, amounts.getOrDefault(item, 0));
        }
        showItems(items, character);
    }

    @Override
    public void moveItem(@NonNull final PlayerCharacter character, @NonNull final Item item) {
        character.addItem(item, -1);
        getGlobalStash().getItems().add(item);
    }
}
