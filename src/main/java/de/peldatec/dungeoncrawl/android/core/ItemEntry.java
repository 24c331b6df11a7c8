package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.meta.Item;

import popup.PopupEntry;

/**
 * Wraps an {@link Item} as a {@link PopupEntry}, e.g. to choose an item to consume
 */
public final class ItemEntry implements PopupEntry {
    public final Item item;

    public ItemEntry(final Item item) {
        this.item = item;
    }

    @Override
    public int getIconResId() {
        // items to choose are consumables, shown with the icon of the consume action
        return MenuAction.CONSUME.iconResId;
    }

    @Override
    public String getName() {
        return this.item.getL10NName();
    }
}
