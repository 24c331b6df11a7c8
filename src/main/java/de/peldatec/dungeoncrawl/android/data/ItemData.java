package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class ItemData implements NamedEntity {

  /**
   * Defines the basic item categories
   */
  public enum ItemType {
    WEAPON(UsageType.EQUIP, "sword", PowerType.NORMAL, true),
    ARMOR(UsageType.EQUIP, "armor", PowerType.NORMAL, true),
    RING(UsageType.EQUIP, "ring", PowerType.MAGICAL_ONLY, true),
    STAFF(UsageType.EQUIP, "staff", PowerType.MAGICAL_ONLY, true),
    SHIELD(UsageType.EQUIP, "shield", PowerType.NORMAL, true),
    LIGHT_SOURCE(UsageType.EQUIP, "torch", PowerType.NORMAL, true),
    POTION(UsageType.CONSUMABLE, "potion", PowerType.NORMAL, true),
    /**
     * COIN and GEM are the only types that are not breakable.
     */
    COIN(UsageType.COLLECT, "coin", PowerType.NORMAL, false),
    GEM(UsageType.COLLECT, "gem", PowerType.NORMAL, false);

    private final UsageType usageType;
    private final String imageName;
    private final PowerType powerType;
    private final boolean isBreakable;

    ItemType(final UsageType usageType, final String imageName, final PowerType powerType, final boolean isBreakable) {
      this.usageType = usageType;
      this.imageName = imageName;
      this.powerType = powerType;
      this.isBreakable = isBreakable;
    }

    public String getImageName() {
      return imageName;
    }

    public PowerType getPowerType() {
      return powerType;
    }

    public UsageType getUsageType() {
      return usageType;
    }

    public boolean isBreakable() {
      return isBreakable;
    }
  }

  /**
   * Defines whether an item is a fixed type a.e. parameterised or a completely randomly generated item
   */
  public enum CreationType {RANDOM, FIXED}

  /**
   * Defines the kind of power we can derive from the item
   */
  public enum PowerType {
    /**
     * MAGICAL_ONLY requires at least one magic ability, and RING and STAFF use it. NORMAL requires
     * none.
     */
    NORMAL(0), MAGICAL_ONLY(1);

    /**
     * The minimum number of magical abilities the item has to provide to have this power type
     */
    private final int minNumberOfMagicAbilities;

    PowerType(final int minNumberOfMagicAbilities) {
      this.minNumberOfMagicAbilities = minNumberOfMagicAbilities;
    }

    public int getMinNumberOfMagicAbilities() {
      return minNumberOfMagicAbilities;
    }
  }

  /**
   * The type of usage that is supported for the item
   */
  public enum UsageType {EQUIP, CONSUMABLE, COLLECT}

  /**
   * Shared static registry of items by name; forName returns null for unregistered names.
   */
  private static final Map<String, ItemData> namedValues = new HashMap<>();

  /**
   * Create a new fixed item with given name and type and without abilities
   *
   * @param name item name
   * @param type item type
   * @return newly created item
   */
  public static ItemData create(final String name, final ItemType type) {
    final ItemData result = new ItemData();
    result.name = name;
    result.type = type;
    result.creationType = CreationType.FIXED;
    // Fixed items get an immutable empty map, so adding abilities to them throws
    // UnsupportedOperationException. Random items start with a mutable HashMap instead.
    result.abilities = Collections.emptyMap();

    return result;
  }

  @JsonCreator
  public static ItemData forName(final String name) {
    return getNamedValues().get(name);
  }

  public static Map<String, ItemData> getNamedValues() {
    return namedValues;
  }

  private String name;
  private ItemType type;
  private String subType = null;
  /**
   * Decide whether the item will be created completely randomly (base name and abilities) or
   * if there is a pre-defined fixed type
   */
  private CreationType creationType = CreationType.RANDOM;
  /**
   * Keys match by ItemAbilityData equality, which ignores description and rarity. The values are
   * the ability levels.
   */
  private Map<ItemAbilityData, Integer> abilities = new HashMap<>();

  /**
   * The localized item name
   *
   * @return item name
   */
  public String getL10NName() {
    // Returns the raw name with no localization lookup.
    return getName();
  }

  @Override
  public String getAlias() {
    return null;
  }
}
