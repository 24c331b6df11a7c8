package app.stash;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.cardview.widget.CardView;

import app.cards.ItemCardHelper;
import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.GlobalStashActivity;
import app.common.util.ServiceLocator;
import app.menu.AppUtils;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.GlobalStash;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.Map;

/**
 * Tab of the global stash screen: a table of item cards, one per item, where a click on a card
 * moves one piece of the item to the other side
 */
public abstract class TabContentView extends LinearLayout implements CharacterScreenCallbacks {

    /**
     * Counts the calls of showItems, so cards inflated for an earlier call are not added
     */
    private int showGeneration;

    /**
     * Create a new tab view
     *
     * @param activity the global stash screen
     */
    public TabContentView(@NonNull final GlobalStashActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public GlobalStashActivity getActivity() {
        return (GlobalStashActivity) getContext();
    }

    @Override
    public PlayerCharacter getCharacter() {
        return getActivity().character;
    }

    @Override
    public final void refresh() {
        AppUtils.runWithCharacter(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // update the display
        AppUtils.runWithCharacter(this);
    }

    /**
     * Get the global stash shared by all characters
     *
     * @return global stash
     */
    public static GlobalStash getGlobalStash() {
        return ((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class)).getGlobalStash();
    }

    /**
     * Replace the cards in the items table with one card per item
     *
     * @param items     items to show with their amounts, in display order
     * @param character character whose items are moved
     */
    public final void showItems(@NonNull final Map<Item, Integer> items, @NonNull final PlayerCharacter character) {
        final LinearLayout itemsTable = findViewById(R.id.itemsTable);

        // clear contents, so repeated calls do not add the same cards twice
        while (itemsTable.getChildCount() > 0) {
            itemsTable.removeViewAt(0);
        }

        final int generation = ++showGeneration;
        final AsyncLayoutInflater inflater = new AsyncLayoutInflater(getActivity());

        for (final Map.Entry<Item, Integer> e : items.entrySet()) {
            inflater.inflate(R.layout.item_card_charview, itemsTable, (view, resid, parent) -> {
                if (generation != showGeneration) {
                    return;
                }
                final CardView card = (CardView) view;
                final Item item = e.getKey();

                ItemCardHelper.fillItemCard(card, getActivity(), item);
                ((TextView) card.findViewById(R.id.itemAmount)).setText(Integer.toString(e.getValue()));
                // items in the stash and items to stash are never equipped
                card.findViewById(R.id.itemEquippedLabel).setVisibility(GONE);
                ((CheckBox) card.findViewById(R.id.itemEquipped)).setVisibility(GONE);
                card.setOnClickListener(clicked -> {
                    moveItem(character, item);
                    AppUtils.runWithCharacter(this);
                });
                itemsTable.addView(card);
            });
        }
    }

    /**
     * Move one piece of the item to the other side
     *
     * @param character character whose items are moved
     * @param item      item to move
     */
    public abstract void moveItem(@NonNull PlayerCharacter character, @NonNull Item item);
}
