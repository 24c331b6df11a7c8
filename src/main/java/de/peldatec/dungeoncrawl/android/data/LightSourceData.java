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
 * Rarity is read as IncreasingWithLevel constant names. Rarity, price and imageName are excluded
 * from equality, so equality depends on name, range and handsRequired.
 */
@Data
public class LightSourceData implements NamedEntity, RarityHolder {

  /**
   * Map of all light sources by name
   */
  private static final Map<String, LightSourceData> namedValues = new HashMap<>();

  /**
   * Returns null for a name not in the registry.
   */
  @JsonCreator
  public static LightSourceData forName(final String name) {
    return getNamedValues().get(name);
  }

  public static Map<String, LightSourceData> getNamedValues() {
    return namedValues;
  }

  /**
   * Name of the light source
   */
  private String name;
  /**
   * Range of the light source
   */
  private int range;
  /**
   * The number of hands required to use this light source
   */
  private int handsRequired = 1;
  /**
   * Rarity of this light source
   */
  @EqualsAndHashCode.Exclude
  @JsonDeserialize(as = ItemRarity.IncreasingWithLevel.class)
  private ItemRarity rarity;
  /**
   * Price of the light source
   */
  @EqualsAndHashCode.Exclude
  private int price = 0;
  /**
   * Optional image name
   */
  @EqualsAndHashCode.Exclude
  private String imageName = null;

  /**
   * The localized item name
   *
   * @return item name
   */
  public String getL10NName() {
    return getName();
  }

  @Override
  public String getAlias() {
    return null;
  }
}
