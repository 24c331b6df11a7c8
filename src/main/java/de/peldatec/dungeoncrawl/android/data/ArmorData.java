package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Defines base data for one kind of armor
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ArmorData implements NamedEntity, RarityHolder {

    /**
     * Kinds of armor; weapons of each damage type fare differently against them
     */
    public enum ArmorType {NONE, LEATHER, CHAIN, PLATE}

    /**
     * Instances of armor data types indexed by their names
     */
    private final static Map<String, ArmorData> namedValues = new HashMap<>();
    /**
     * Name of the armor
     */
    @EqualsAndHashCode.Include
    private String name;
    /**
     * Kind of the armor
     */
    private ArmorType armorType = ArmorType.NONE;
    /**
     * Defense mod of the armor enhancing the character's defense value
     */
    private int defenseMod;
    /**
     * Skill mod of the armor enhancing or penalizing the character's skill check results
     */
    private int skillMod = 0;
    /**
     * How rare is this type of armor
     */
    @JsonDeserialize(as = ItemRarity.IncreasingWithLevel.class)
    private ItemRarity rarity;
    /**
     * Price of the armor
     */
    private int price = 0;
    /**
     * Name of the armor picture
     */
    private String imageName = null;

    /**
     * Returns the instance with the given name, used by the JSON deserializer
     *
     * @param name  name to look up
     * @return  ArmorData instance whose name matches, null for an unknown name
     */
    @JsonCreator
    public static ArmorData forName(final String name) {
        return getNamedValues().get(name);
    }

    /**
     * Returns the instances indexed by their names
     *
     * @return  name map
     */
    public static Map<String, ArmorData> getNamedValues() {
        return namedValues;
    }

    /**
     * Returns the alias name
     *
     * @return alias name
     */
    @Override
    public String getAlias() {
        // armors have no alias
        return null;
    }
}
