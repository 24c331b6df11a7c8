package de.peldatec.dungeoncrawl.android.meta;

import java.util.function.Consumer;

/**
 * Applies an action of a character to each item; variant selects the action
 */
public final class ItemRegistrar implements Consumer<Object> {

    public final int variant;
    public final PlayerCharacter character;

    public ItemRegistrar(final int variant, final PlayerCharacter character) {
        this.variant = variant;
        this.character = character;
    }

    @Override
    public void accept(final Object o) {
        switch (this.variant) {
            default:
                // the character tries to identify each item he holds
                this.character.tryIdentifyingItem((Item) o);
        }
    }
}
