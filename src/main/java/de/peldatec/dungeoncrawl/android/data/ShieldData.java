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
 * Defines base data for one kind of shield
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ShieldData implements NamedEntity, RarityHolder {

    /**
     * Instances of shield data types indexed by their names
     */
    private final static Map<String, ShieldData> namedValues = new HashMap<>();
    /**
     * Name of the shield
     */
    @EqualsAndHashCode.Include
    private String name;
    /**
     * Defense mod of the shield enhancing or penalizing the character's defense value
     */
    private int defenseMod;
    /**
     * Skill mod of the shield enhancing or penalizing the character's skill check results
     */
    private int skillMod = 0;
    /**
     * How rare is this type of shield
     */
    @JsonDeserialize(as = ItemRarity.IncreasingWithLevel.class)
    private ItemRarity rarity;
    /**
     * Price of the shield
     */
    private int price = 0;
    /**
     * How many hands are required to wield
     */
    private int handsRequired = 1;
    /**
     * Name of the shield picture
     */
    private String imageName = null;

    /**
     * Returns the instance with the given name, used by the JSON deserializer
     *
     * @param name  name to look up
     * @return  ShieldData instance whose name matches
     */
    @JsonCreator
    public static ShieldData forName(final String name) {
        // Returns null for an unknown name. Equality and hash code use only the name, so two
        // instances with the same name count as equal even if their mods or price differ.
        return getNamedValues().get(name);
    }

    /**
     * Returns the instances indexed by their names
     *
     * @return  name map
     */
    public static Map<String, ShieldData> getNamedValues() {
        // This is the live static map shared by all callers. Changes to it affect forName
        // directly.
        return namedValues;
    }
    
    /**
     * Returns the alias name
     *
     * @return alias name
     */
    @Override
    public String getAlias() {
        // shields have no alias
        return null;
    }

    /**
     * Returns the l10n name of the shield
     *
     * @return  localized name
     */
    public String getL10NName() {
        // Unlike Skill, no localized string lookup is done here; the raw name is shown.
        return getName();
    }

}
