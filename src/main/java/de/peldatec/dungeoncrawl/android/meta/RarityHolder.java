package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.ItemRarity;

/**
 * Data of an item kind that appears with a certain rarity
 */
public interface RarityHolder {

    /**
     * Returns how rare items of this kind are
     *
     * @return  rarity
     */
    ItemRarity getRarity();
}
