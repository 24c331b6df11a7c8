/*
 * Picks a random item for a dungeon level in two steps. First it chooses an item type by weighted
 * roll, then it asks ItemFactory for an item of that type. Each type's weight is a base chance
 * plus a per-level change, clamped at zero. Types with zero weight, or with no item data whose
 * rarity allows the level, are dropped before the roll. The static chance table is shared by all
 * instances, while each instance owns its Random.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.StaffData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemFactory;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;

import java.util.stream.Collectors;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Generates random items depending on the dungeon level
 *
 */
public final class RandomItemGenerator extends AndroidGameBase {

    /**
     * Floor for every weight. A type whose weight is at or below this value is treated as
     * unavailable.
     */
    private static final double CHANCE_VALUE_FOR_UNAVAILABLE_ITEM_TYPE = 0;
    /**
     * List order sets the order of the cumulative ranges in generateItem. The third argument is
     * added once per dungeon level, so light sources and shields become rarer with depth while
     * armor, weapons and staffs become more common.
     */
    public static final List<ItemTypeChance> itemTypeChances =
            Arrays.asList(new ItemTypeChance(ItemData.ItemType.LIGHT_SOURCE, 10, -0.5),
                    new ItemTypeChance(ItemData.ItemType.POTION, 35, 0),
                    new ItemTypeChance(ItemData.ItemType.STAFF, 5, 0.1),
                    new ItemTypeChance(ItemData.ItemType.SHIELD, 10, -0.2),
                    new ItemTypeChance(ItemData.ItemType.ARMOR, 15, +0.3),
                    new ItemTypeChance(ItemData.ItemType.WEAPON, 15, +0.3));

    /**
     * Unseeded, so each instance produces a different sequence of items.
     */
    public final Random random = new Random();

    public Item generateItem(final int dungeonLevel) {
        // The chance filter runs first, so the availability lookup over the item data is skipped
        // for types whose weight is already zero.
        final List<ItemTypeChance> filteredItemTypeChances = itemTypeChances.stream()
                .filter(m -> chanceIsPositiveAt(dungeonLevel, m))
                .filter(m -> isItemTypeAvailableAt(dungeonLevel, m))
                .collect(Collectors.toList());
        // The weight sum is truncated to int. If every type was filtered out, or the sum is below
        // 1, the bound is 0 and Random.nextInt throws IllegalArgumentException.
        final int scaledMaxChance = (int) filteredItemTypeChances.stream()
                .mapToDouble(m -> chanceAt(dungeonLevel, m))
                .sum();

        // The roll lies in 0 to scaledMaxChance - 1. For example, at level 10 with all types
        // available, the weights are about 5, 35, 6, 8, 18 and 18, and their sum of 90 gives a
        // roll from 0 to 89.
        final int rolledItem = Math.min(scaledMaxChance - 1, random.nextInt(scaledMaxChance));
        double lastMaxRange = 0;
        // Kept only if no cumulative range exceeds the roll.
        ItemData.ItemType itemType = ItemData.ItemType.POTION;

        // pick the item type whose cumulated chance range contains the rolled value
        for (int i = 0; i < filteredItemTypeChances.size(); i++) {
            final ItemTypeChance next = filteredItemTypeChances.get(i);
            final double currentChance = chanceAt(dungeonLevel, next);
            final double currentMaxRange = lastMaxRange + currentChance;

            // Continuing the level-10 example, the ranges are light below 5, potion below 40,
            // staff below 46, shield below 54, armor below 72 and weapon below 90. A roll of 45
            // therefore stops at the staff.
            if (currentMaxRange > rolledItem) {
                itemType = next.itemType;
                break;
            }

            lastMaxRange = currentMaxRange;
        }

        final Item item;

        // Potions, shields and light sources are created by name alone. Weapons, armor and staffs
        // also receive the dungeon level through createItemForLevel.
        switch (itemType) {
            case POTION:
                item = ItemFactory.createItem(ItemFactory.selectForLevel(dungeonLevel, PotionData.getNamedValues().values()).getName());
                break;
            case WEAPON:
                item = ItemFactory.createItemForLevel(dungeonLevel, ItemFactory.selectForLevel(dungeonLevel, WeaponData.getNamedValues().values()).getName());
                break;
            case ARMOR:
                item = ItemFactory.createItemForLevel(dungeonLevel, ItemFactory.selectForLevel(dungeonLevel, ArmorData.getNamedValues().values()).getName());
                break;
            case SHIELD:
                item = ItemFactory.createItem(ItemFactory.selectForLevel(dungeonLevel, ShieldData.getNamedValues().values()).getName());
                break;
            case STAFF:
                item = ItemFactory.createItemForLevel(dungeonLevel, ItemFactory.selectForLevel(dungeonLevel, StaffData.getNamedValues().values()).getName());
                break;
            case LIGHT_SOURCE:
                item = ItemFactory.createItem(ItemFactory.selectForLevel(dungeonLevel, LightSourceData.getNamedValues().values()).getName());
                break;
            default:
                throw new IllegalArgumentException("Items of type " + itemType + " not yet supported!");
        }
        return item;
    }

    private static double chanceAt(int dungeonLevel, final ItemTypeChance itemTypeChance) {
        // Negative results are clamped to the floor. For example, a light source at level 30 gives
        // 10 + 30 × -0.5 = -5, which becomes 0 and excludes the type.
        return Math.max(CHANCE_VALUE_FOR_UNAVAILABLE_ITEM_TYPE, itemTypeChance.baseChance + dungeonLevel * itemTypeChance.chanceLevelChange);
    }

    private static boolean chanceIsPositiveAt(int dungeonLevel, ItemTypeChance itemTypeChance) {
        return chanceAt(dungeonLevel, itemTypeChance) > CHANCE_VALUE_FOR_UNAVAILABLE_ITEM_TYPE;
    }

    private boolean isItemTypeAvailableAt(final int dungeonLevel, final ItemTypeChance itemTypeChance) {

        final Collection<?> itemDataOfType;


        switch (itemTypeChance.itemType) {
            case STAFF:
                itemDataOfType = StaffData.getNamedValues().values();
                break;
            case WEAPON:
                itemDataOfType = WeaponData.getNamedValues().values();
                break;
            case ARMOR:
                itemDataOfType = ArmorData.getNamedValues().values();

                break;
            case SHIELD:
                itemDataOfType = ShieldData.getNamedValues().values();
                break;
            case LIGHT_SOURCE:
                itemDataOfType = LightSourceData.getNamedValues().values();

                break;
            case POTION:
                itemDataOfType = PotionData.getNamedValues().values();
                break;
            default:
                throw new IllegalArgumentException("Items of type " + itemTypeChance.itemType + " not yet supported!");
        }

        // there must be at least one item of this item type available at the given dungeon level
        final int minimumLevelOfAnyItem = itemDataOfType.stream().mapToInt(d -> minimumDungeonLevelOf((RarityHolder) d)).min().orElse(Integer.MAX_VALUE);
        final boolean atLeastOneItemAvailable = minimumLevelOfAnyItem <= dungeonLevel;

        return atLeastOneItemAvailable;

    }

    private static int minimumDungeonLevelOf(RarityHolder d) {
        return d.getRarity().getMinimumDungeonLevel();
    }
}
