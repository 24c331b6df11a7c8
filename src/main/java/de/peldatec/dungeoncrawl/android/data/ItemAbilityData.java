package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class ItemAbilityData implements NamedEntity, Comparable<ItemAbilityData> {

  /**
   * Minimum chance how to appear
   */
  public enum Rarity {
    /**
     * NORMAL has chance 1 and NONE has chance 0. The rarer values lie between them.
     */
    NONE(0), NORMAL(1), RARE(.25f), LEGENDARY(.10f);

    private final float chance;

    Rarity(final float chance) {
      this.chance = chance;
    }

    public float getChance() {
      return chance;
    }
  }

  /**
   * Define how the ability works:
   * - bonus: increases the related bonus attribute
   * - special: has a special effect in battle
   */
  public enum Type {BONUS, SPECIAL}

  /**
   * The maximum level for item abilities
   */
  public final static int MAX_ABILITY_LEVEL = 6;
  public final static String MANA_ADDING = "Mana Adding";
  public final static String MANA_LEECH = "Mana Leech";
  public final static String MANA_SAVING = "Mana Saving";
  public final static String REFRESHING = "Refreshing";
  /**
   * Attack may cause poison
   */
  public final static String POISONOUS = "Poisonous";
  /**
   * Attack may paralyze opponent
   */
  public final static String STUNNING = "Stunning";
  public final static String STUN_NEGATING = "Stun-Negating";
  public final static String CRITICAL_NEGATING = "Critical Negating";
  /**
   * Increases chance to hit critical
   */
  public final static String DEADLY = "Deadly";
  /**
   * Attack may wound opponent
   */
  public final static String WOUNDING = "Wounding";
  /**
   * Attack steals health
   */
  public final static String VAMPIRIC = "Vampiric";
  public final static String BRUTAL = "Brutal";
  /**
   * Attack or shield may damage opponent
   */
  public final static String SPIKED = "Spiked";
  public final static String HARD_TO_RESIST = "Hard to Resist";
  public final static String ARMOR_PIERCING = "Armor Piercing";
  /**
   * Increases spell power
   */
  public final static String SPELL_POWER = "Spell Power";
  /**
   * Reduces incoming damage
   */
  public final static String DAMAGE_REDUCING = "Damage Reducing";
  /**
   * Provides light
   */
  public final static String LIGHT = "Light";
  /**
   * Causes spells against wearer to partly fail
   */
  public final static String SPELL_DEFLECTOR = "Spell Deflector";
  /**
   * Increases the owner's vitality points
   */
  public final static String OF_VITALITY = "Of Vitality";
  /**
   * Shared static registry of abilities by name. It must be filled before anything resolves names,
   * since forName returns null for any name not registered.
   */
  private static final Map<String, ItemAbilityData> namedValues = new HashMap<>();
  private String name;
  /**
   * Description and rarity are left out of equals and hashCode. Abilities that match in name,
   * appliesTo and type are equal, which matters because they are used as keys in ItemData
   * abilities.
   */
  @EqualsAndHashCode.Exclude
  private String description;
  private ItemData.ItemType appliesTo;
  private Type type = Type.SPECIAL;
  @EqualsAndHashCode.Exclude
  private ItemAbilityData.Rarity rarity = Rarity.NORMAL;

  /**
   * Jackson uses this to turn a plain string into the registered instance, so an unknown name
   * deserializes to null.
   */
  @JsonCreator
  public static ItemAbilityData forName(final String name) {
    return getNamedValues().get(name);
  }

  public static Map<String, ItemAbilityData> getNamedValues() {
    return namedValues;
  }

  /**
   * The localized item ability name
   *
   * @return item ability name
   */
  public String getL10NName() {
    return getL10NNameFor(getName());
  }

  /**
   * The localized item ability name
   *
   * @return item ability name
   */
  public String getL10NNameFor(final String abilityName) {
    // Looks up the text under the "itemability_" prefix plus the ability name. A GameActivity must
    // be registered in ServiceLocator first.
    return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(abilityName, "itemability_");
  }

  /**
   * The localized description of the ability
   *
   * @return localized description
   */
  public String getL10NDescription() {
    // Uses the "itemability_desc_" prefix, so each ability needs a separate description entry.
    return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "itemability_desc_");
  }

  /**
   * Compare by type and then by name
   *
   * @param o {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public int compareTo(final ItemAbilityData o) {
    // Orders by type ordinal first, so BONUS sorts before SPECIAL. Within one type it orders by
    // name, and a null name throws.
    return getType() == o.getType() ? getName().compareTo(o.getName()) : Integer.compare(getType().ordinal(), o.getType().ordinal());
  }

  /**
   * Convenience method for textual presentation in the UI
   *
   * @param abilityLevel ability level
   * @return textual representation
   */
  public String toString(final int abilityLevel) {
    // For BONUS, level 3 shows "+15" (five per level). Other types show the localized name with a
    // multiplier, such as "(x3)".
    return getType() == Type.BONUS ? "+" + abilityLevel * 5 : (getL10NNameFor(getName()) + " (x" + abilityLevel + ')');
  }

  @Override
  public String getAlias() {
    return null;
  }

}
