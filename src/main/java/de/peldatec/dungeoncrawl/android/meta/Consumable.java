package de.peldatec.dungeoncrawl.android.meta;

import java.util.List;

/**
 * An item that is used up when a character consumes it
 */
public interface Consumable {

    /**
     * Applies the item to the character consuming it
     *
     * @param ch    character consuming the item
     * @return  changes made to the character
     */
    List<ActionResult> consumeBy(GameCharacter ch);
}
