/*
 * Adds one card per template to the given container, which makes it usable in forEach over
 * template collections. Action 0 adds profession cards, and every other value adds race cards.
 */
package app.charactercreation;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.Race;

import java.util.function.Consumer;

/**
 * Consumer that adds profession or race cards to the character creation screen
 *
 */
public final class ItemConsumer implements Consumer {

    public final int action;
    public final CharacterCreationActivity owner;
    public final LayoutInflater inflater;
    public final LinearLayout container;

    /**
     *
     * @param action 0: addProfessionCard, 1: addRaceCard
     */
    public ItemConsumer(final CharacterCreationActivity owner, final LayoutInflater inflater,
        final LinearLayout container, final int action) {
        this.action = action;
        this.owner = owner;
        this.inflater = inflater;
        this.container = container;
    }

    @Override
    public final void accept(final Object pTemplate) {
        // The object is cast to the type the action expects, so a race passed with action 0 throws
        // ClassCastException.
        switch (this.action) {
            case 0:
                CharacterCreationActivity.addProfessionCard(owner, inflater, container, (ProfessionTemplate) pTemplate);
                break;
            default:
                CharacterCreationActivity.addRaceCard(owner, inflater, container, (Race) pTemplate);
                break;
        }
    }
}
