package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Defines a kind of money that is collected rather than carried, such as silver coins or gems
 */
@Data
public class CoinData implements NamedEntity {

    /**
     * Instances indexed by their names
     */
    private static final Map<String, CoinData> namedValues = new HashMap<>();
    /**
     * Name of the money
     */
    private String name;
    /**
     * Item type of the money, COIN or GEM
     */
    private ItemData.ItemType type = ItemData.ItemType.COIN;

    /**
     * Returns the instance with the given name, used by the JSON deserializer
     *
     * @param name  name to look up
     * @return  instance whose name matches, null for an unknown name
     */
    @JsonCreator
    public static CoinData forName(final String name) {
        return getNamedValues().get(name);
    }

    /**
     * Returns the instances indexed by their names
     *
     * @return  name map
     */
    public static Map<String, CoinData> getNamedValues() {
        return namedValues;
    }

    @Override
    public String getAlias() {
        return null;
    }
}
