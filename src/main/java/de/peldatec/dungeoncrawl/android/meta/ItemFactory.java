package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.CoinData;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.StaffData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Creates items by name and picks item kinds at random, weighted by their rarity
 */
public final class ItemFactory {

    private static final Random RANDOM = new Random();

    private ItemFactory() {
    }

    /**
     * Picks item data at random among those that may appear on the given dungeon level, weighted
     * by their rarity
     *
     * @param dungeonLevel  dungeon level
     * @param values        item data to pick from
     * @param <T>           type of the item data
     * @return  picked item data, {@code null} if none may appear
     */
    public static <T extends RarityHolder & NamedEntity> T selectForLevel(final int dungeonLevel, final Collection<T> values) {
        final List<T> candidates = values.stream().distinct()
                .filter(CombatFormulas::acceptsRarity)
                .filter(CombatFormulas::selectsRarity)
                .filter(v -> CombatFormulas.matchesFormula(dungeonLevel, v))
                .collect(Collectors.toList());
        final int total = candidates.stream().mapToInt(CombatFormulas::chanceOf).sum();

        if (total <= 0) {
            return null;
        }

        // each candidate owns a range of the roll as wide as its weight
        int roll = RANDOM.nextInt(total);

        for (final T candidate : candidates) {
            roll -= CombatFormulas.chanceOf(candidate);
            if (roll < 0) {
                return candidate;
            }
        }

        return candidates.get(candidates.size() - 1);
    }

    /**
     * Creates an item without special abilities from its base name
     *
     * @param name  base name of the item
     * @return  new item
     * @throws IllegalArgumentException if no item data has this name
     */
    public static Item createItem(final String name) {
        if (WeaponData.forName(name) != null) {
            return Weapon.createFrom(WeaponData.forName(name));
        } else if (ArmorData.forName(name) != null) {
            return Armor.createFrom(ArmorData.forName(name));
        } else if (ShieldData.forName(name) != null) {
            return Shield.createFrom(ShieldData.forName(name));
        } else if (PotionData.forName(name) != null) {
            return Potion.createFrom(PotionData.forName(name));
        } else if (LightSourceData.forName(name) != null) {
            return LightSource.createFrom(LightSourceData.forName(name));
        } else if (StaffData.forName(name) != null) {
            return Staff.createFrom(StaffData.forName(name));
        } else if (CoinData.forName(name) != null) {
            final Item coin = new Item();

            coin.setBaseName(name);
            coin.setType(CoinData.forName(name).getType());

            return coin;
        } else {
            throw new IllegalArgumentException("Unknown item " + name);
        }
    }

    /**
     * Creates an item from its base name and gives it special abilities at random. Deeper dungeon
     * levels give more and stronger abilities; items that draw their power from magic get at
     * least one.
     *
     * @param dungeonLevel  dungeon level the item is found on
     * @param name          base name of the item
     * @return  new item
     */
    public static Item createItemForLevel(final int dungeonLevel, final String name) {
        final Item item = createItem(name);
        final List<ValueHolder> candidates = ItemAbilityData.getNamedValues().values().stream().distinct()
                .filter(a -> CombatFormulas.matchesAbilityType(item.getType(), a))
                .map(CombatFormulas::fromItemAbilityData)
                .filter(v -> v.weight > 0)
                .collect(Collectors.toList());
        // every further ability is found with a chance growing with the level, up to one half
        final double furtherAbilityChance = Math.min(0.5, 0.05 + dungeonLevel * 0.01);
        int count = item.getType().getPowerType().getMinNumberOfMagicAbilities();

        while (count < Rarity.LEGENDARY.abilityCount && RANDOM.nextDouble() < furtherAbilityChance) {
            count++;
        }

        // the highest ability level grows by one every five dungeon levels
        final int maxLevel = Math.min(ItemAbilityData.MAX_ABILITY_LEVEL, 1 + dungeonLevel / 5);

        for (int i = 0; i < count && !candidates.isEmpty(); i++) {
            final ValueHolder chosen = pickWeighted(candidates);
            final AbilityDefinition definition = new AbilityDefinition((ItemAbilityData) chosen.value, 1 + RANDOM.nextInt(maxLevel));

            final Map.Entry<ItemAbilityData, Integer> ability = CombatFormulas.fromAbilityDefinition(definition);

            candidates.remove(chosen);
            item.getAbilities().put(ability.getKey(), ability.getValue());
        }

        return item;
    }

    private static ValueHolder pickWeighted(final List<ValueHolder> candidates) {
        float roll = RANDOM.nextFloat() * (float) candidates.stream().mapToDouble(v -> v.weight).sum();

        for (final ValueHolder candidate : candidates) {
            roll -= candidate.weight;
            if (roll < 0) {
                return candidate;
            }
        }

        return candidates.get(candidates.size() - 1);
    }
}
