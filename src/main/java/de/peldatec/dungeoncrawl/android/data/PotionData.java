package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.peldatec.dungeoncrawl.android.meta.RarityHolder;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Contains potion meta-data
 *
 */
@Data
public class PotionData implements NamedEntity, RarityHolder {

    // a map of all potion data instances
    private final static Map<String, PotionData> namedValues = new HashMap<>();

    /**
     * gets a named instance
     *
     * @return  instance
     */
    @JsonCreator
    public static PotionData forName(String name) {
        // Lets Jackson resolve a potion name to a registered instance. Unknown names give null.
        return getNamedValues().get(name);
    }

    /**
     * get all defined named instances
     *
     * @return  map with named instances
     */
    public static Map<String, PotionData> getNamedValues() {
        // Live map, not a copy. A potion becomes resolvable by forName only once it is put here.
        return namedValues;
    }

    /**
     * The different types of potions
     */
    public enum PotionType {
        HEALING,
        MANA,
        REGENERATION
    }


    /**
     * The name of this potion
     */
    private String name;
    /**
     * The potency of this potion
     */
    private int potency = 1;
    /**
     * Type of the potion
     */
    private PotionType potionType;
    /**
     * The rarity of this potion
     */
    @EqualsAndHashCode.Exclude
    @JsonDeserialize(as = ItemRarity.DecreasingWithLevel.class)
    private ItemRarity rarity;
    /**
     * The price of this potion
     */
    @EqualsAndHashCode.Exclude
    private int price = 0;
    /**
     * Name for the potion's icon
     */
    @EqualsAndHashCode.Exclude
    private String imageName = null;

    /**
     * Always null, so a potion has only its name and no alternative one.
     */
    @Override
    public String getAlias() {
        // this entity cannot be aliased
        return null;
    }

    /**
     * Returns the raw name, unlike monsters, which go through the activity's localized strings.
     */
    public String getL10NName() {
        return getName();
    }
}
