/*
 * Holds one staff's definition and a static registry that maps staff names to instances. Jackson
 * uses this registry, through forName, to turn a bare name in JSON into the registered staff.
 * Equality and hash codes depend only on the name.
 */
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
 * Describes a staff
 */
@Data
@EqualsAndHashCode(of = "name")
public class StaffData implements NamedEntity, RarityHolder {

    /**
     * This map is shared by every staff and is filled through the map that getNamedValues returns;
     * forName gives null for any name not put in first.
     */
    private static final Map<String, StaffData> namedValues = new HashMap<>();

    private String name;
    /**
     * Jackson always builds this rarity as an ItemRarity.IncreasingWithLevel, whatever the JSON
     * holds.
     */
    @JsonDeserialize(as = ItemRarity.IncreasingWithLevel.class)
    private ItemRarity rarity;
    private int price = 0;
    private int handsRequired = 1;

    /**
     * Json deserialization
     *
     * @param name name of the staff
     * @return staff instance
     */
    @JsonCreator
    public static StaffData forName(String name) {

        return getNamedValues().get(name);
    }

    /**
     * Get name-staff mapping
     *
     * @return name-staff mapping
     */
    public static Map<String, StaffData> getNamedValues() {
        return namedValues;
    }

    /**
     * The raw name is returned without any localization lookup.
     */
    public String getL10NName() {
        return this.getName();
    }

    @Override
    public String getAlias() {
        return null;
    }
}
