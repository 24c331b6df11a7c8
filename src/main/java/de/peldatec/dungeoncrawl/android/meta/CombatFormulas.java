package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.data.ItemData;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Formulas used when items and their abilities are rolled at random
 */
public final class CombatFormulas {

    private CombatFormulas() {
    }

    /**
     * Checks if item data has a rarity, i.e. takes part in random selections
     *
     * @param holder    item data to check
     * @return true if yes, false if no
     */
    public static boolean acceptsRarity(final RarityHolder holder) {
        return holder.getRarity() != null;
    }

    /**
     * Checks if item data can be selected at random, i.e. its chance is above 0
     *
     * @param holder    item data to check
     * @return true if yes, false if no
     */
    public static boolean selectsRarity(final RarityHolder holder) {
        return holder.getRarity().getChance() > 0;
    }

    /**
     * Checks if item data may appear on the given dungeon level
     *
     * @param dungeonLevel  dungeon level
     * @param holder        item data to check
     * @return true if yes, false if no
     */
    public static boolean matchesFormula(final int dungeonLevel, final RarityHolder holder) {
        return holder.getRarity().getMinimumDungeonLevel() <= dungeonLevel;
    }

    /**
     * Returns the weight of item data in a random selection, in thousandths of its chance
     *
     * @param holder    item data
     * @return  weight
     */
    public static int chanceOf(final RarityHolder holder) {
        return Math.round(holder.getRarity().getChance() * 1000);
    }

    /**
     * Checks if an ability can be given to items of the given type
     *
     * @param type      item type
     * @param ability   ability to check
     * @return true if yes, false if no
     */
    public static boolean matchesAbilityType(final ItemData.ItemType type, final ItemAbilityData ability) {
        return ability.getAppliesTo() == type;
    }

    /**
     * Wraps an ability for a random selection weighted by the ability's rarity
     *
     * @param ability   ability
     * @return  weighted ability
     */
    public static ValueHolder fromItemAbilityData(final ItemAbilityData ability) {
        return new ValueHolder(ability, ability.getRarity().getChance());
    }

    /**
     * Turns an ability definition into the entry an item stores for it
     *
     * @param definition    ability with its level
     * @return  entry mapping the ability to its level
     */
    public static Map.Entry<ItemAbilityData, Integer> fromAbilityDefinition(final AbilityDefinition definition) {
        return new AbstractMap.SimpleImmutableEntry<>(definition.ability, definition.level);
    }
}
