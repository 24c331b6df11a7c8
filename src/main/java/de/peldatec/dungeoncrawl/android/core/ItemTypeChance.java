package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.ItemData;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Holds the base chance and chance level change of an item type to be found as treasure
 */
@Value
@AllArgsConstructor
public class ItemTypeChance {

    /**
     * The base chance, together with an adjustment that chanceLevelChange applies by level.
     */
    public ItemData.ItemType itemType;
    public double baseChance;
    public double chanceLevelChange;

    @Override
    public String toString() {
        // The label reads TreasureGenerator.ItemTypeChance rather than this class's simple name.
        return "TreasureGenerator.ItemTypeChance(itemType=" + itemType + ", baseChance=" + baseChance + ", chanceLevelChange=" + chanceLevelChange + ")";
    }
}
