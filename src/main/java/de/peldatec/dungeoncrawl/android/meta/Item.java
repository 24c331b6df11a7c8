package de.peldatec.dungeoncrawl.android.meta;

import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;
import app.ui.BaseActivity;
import app.util.AppUtils;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import app.serialization.GameSerializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Represents an item you can carry and use
 *
 */
@Data
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class Item implements NamedEntity, GameSerializable, Comparable<Item>, Cloneable {

    /**
     * Bump this whenever the layout written by serializeTo changes, and add a branch in
     * deserializeFrom that can still read the older layouts.
     */
    private static final int SERIALIZATION_VERSION = 5;

    /**
     * base name of the item
     */
    private String baseName;
    private ItemData.ItemType type;
    /**
     * sub type of the item
     */
    private String subType;
    @EqualsAndHashCode.Exclude
    private Skill applicableSkill;
    /**
     * additional abilities of the item with their levels
     */
    private final Map<ItemAbilityData, Integer> abilities = new HashMap<>();
    /**
     * result of skill check when you identify the item
     */
    @EqualsAndHashCode.Exclude
    private GameSprite.SkillCheckResult identifyResult;

    /**
     * Creates a new item for a given base name
     *
     * @param name name of this item
     * @return created item
     */
    @JsonCreator
    public static Item createFrom(final String name) {
        return ItemFactory.createItem(name);
    }

    @Override
    public String toString() {
        return "Item(baseName=" + this.getBaseName() + ", type=" + this.getType() + ", subType=" + this.getSubType() + ", applicableSkill=" + this.getApplicableSkill() + ", abilities=" + this.getAbilities() + ", identifyResult=" + this.getIdentifyResult() + ")";
    }

    /**
     * Returns the skill requirement for using this item
     *
     * @return skill requirement, {@code null} by default
     */
    public GameMode getSkillRequirement() {
        return null;
    }

    /**
     * Return display color for item
     *
     * @return Integer color code, or {@code null} if the item is not identified
     */
    public Integer getDisplayColor() {
        return !isIdentified() ? null : getRarity().displayColor;
    }

    /**
     * Checks if this Item has a special Ability.
     *
     * @param abilityName name of the ability to look for
     * @return true, when item has the requested special ability, false otherwise
     */
    public boolean hasAbility(String abilityName) {
        return findAbilityForName(abilityName) != null;
    }

    /**
     * Checks whether an ability entry is of the bonus type
     *
     * @param e Map.Entry to check
     * @return whether the ability is a bonus ability
     */
    public static boolean isBonusAbility(Map.Entry<ItemAbilityData, Integer> e) {
        return e.getKey().getType() == ItemAbilityData.Type.BONUS;
    }

    public static boolean matchesAbility(final String abilityName, final ItemAbilityData d) {
        return d.getName().equals(abilityName);
    }

    /**
     * Checks if a rarity is the one of items with the given number of abilities
     *
     * @param abilityCount number of abilities
     * @param rarity       rarity to check
     * @return true if yes, false if no
     */
    public static boolean matchesRarity(final int abilityCount, final Rarity rarity) {
        return rarity.abilityCount == abilityCount;
    }

    private static int unboxUpgradeCap(final Integer level) {
        return level;
    }

    private static long levelContribution(final Integer level) {
        // The value is level squared times 25/36, rounded. Level 3 gives 6.25, which rounds to 6.
        // Level 6 gives exactly 25.
        return Math.round((double) level * level * 25 / 36);
    }

    private static int powerContribution(final Integer level) {
        return level * level;
    }

    /**
     * Checks whether this item can be used to upgrade another item.
     *
     * @param char1 the character performing the upgrade
     * @param it    the item to be upgraded
     * @return boolean determine whether the upgrade can actually happen
     */
    public boolean canBeUsedForUpgradeOf(final PlayerCharacter char1, final Item it) {
        // Equality is Lombok's and ignores applicableSkill and identifyResult, so any item with
        // the same base name, type, sub type and abilities is rejected here, not just this
        // instance. Equal non-null display colors mean both items are identified and have the same
        // rarity.
        return !char1.hasEquipped(this) && !it.equals(this) && it.getType().equals(this.getType()) && it.getDisplayColor() != null &&
                it.getDisplayColor().equals(this.getDisplayColor());
    }

    /**
     * Check if item can be upgraded (not all of them can)
     * ... only identified ones - that have special abilities.
     *
     * @return boolean - whether you can upgrade the item
     */
    public boolean canUpgrade() {
        // The cap of 6 matches the limit in upgrade(), so a true result means upgrade() will not
        // throw.
        return this.getAbilities().size() > 0 && this.isIdentified() && this.getRarity().abilityCount >= 1 &&
                this.getAbilities().values().stream().mapToInt(Item::unboxUpgradeCap).min().orElse(6) < 6;
    }

    /**
     * Returns the additional amount to add for a skill check when you use this item
     *
     * @param skill skill to check for
     * @return additional bonus
     */
    public int getBonusFor(Skill skill) {
        return skill.equals(getApplicableSkill()) ? getBonus() : 0;
    }

    /**
     * Copies the abilities from another item.
     * This method replaces all existing abilities with those of the other item.
     *
     * @param item {@link Item} from which to copy the abilities
     * @return this
     */
    public Item copyAbilitiesFrom(final Item item) {
        this.abilities.clear();
        this.abilities.putAll(item.getAbilities());

        return this;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        final int serializationVersion = AppUtils.readSerialVersion(is);

        AppUtils.checkSerialVersion(serializationVersion, SERIALIZATION_VERSION, getClass());

        // Layouts differ by version. Version 4 has one extra string before the base name. Versions
        // before 2 have a leading string and a flag that says whether a base name follows.
        if (serializationVersion == 4) {
            // skip an unused value
            is.readUTF();
        }
        if (serializationVersion < 2) {
            // skip an unused value
            is.readUTF();
        }
        // The || short-circuits, so the flag is read only for versions before 2.
        if (serializationVersion >= 2 || is.readBoolean()) {
            this.baseName = is.readUTF();
        }

        this.type = ItemData.ItemType.valueOf(is.readUTF());
        if (is.readBoolean()) {
            this.subType = is.readUTF();
        }
        if (is.readBoolean()) {
            this.applicableSkill = Skill.forName(is.readUTF());
        }
        final int count = is.readInt();

        // Cleared first so abilities left from an earlier state cannot survive the load.
        this.abilities.clear();
        for (int i = 0; i < count; ++i) {
            final ItemAbilityData ability = ItemAbilityData.forName(is.readUTF());
            final int value = is.readInt();

            this.abilities.put(ability, value);
        }
        // Versions before 3 have no identify result, so such items load unidentified unless they
        // have no abilities.
        this.identifyResult = null;
        if (serializationVersion >= 3 && is.readBoolean()) {
            final GameSprite.SkillCheckResult result = new GameSprite.SkillCheckResult();
            result.deserializeFrom(is);
            this.identifyResult = result;
        }
    }

    /**
     * Calculates the level of this item.
     *
     * @return int level
     */
    public int determineLevel() {
        // Example: abilities at levels 3 and 6 give 1 + 6 + 25 plus the rarity's level bonus.
        return 1 + (int) this.abilities.values().stream().mapToLong(Item::levelContribution).sum() + this.getRarity().levelBonus;
    }

    /**
     * Calculates the amount of power of an item.
     *
     * @return int power
     */
    public int determinePower() {
        // Sum of squared ability levels. Levels 2 and 3 give 4 + 9 = 13.
        return this.abilities.values().stream().mapToInt(Item::powerContribution).sum();
    }

    /**
     * Returns the required amount of power in order to upgrade an item.
     *
     * @return item power required for the upgrade, or {@link Integer#MAX_VALUE} if the item is not identified
     */
    public int determineRequiredItemPowerForUpgrade() {
        // Works on a clone, so this item is not changed. Raising the lowest level from 2 to 3
        // needs 9 - 4 = 5. This throws through upgrade() when the item has no abilities or all of
        // them are at 6, so check canUpgrade() first.
        return this.isIdentified() ? this.clone().upgrade().determinePower() - this.determinePower() : Integer.MAX_VALUE;
    }

    /**
     * Returns the rarity of the Item, determined by its number of abilities.
     *
     * @return rarity of this item
     */
    public Rarity getRarity() {
        final int count = this.abilities.size();

        // The ability count is matched against each Rarity's abilityCount. Any count with no match
        // is treated as LEGENDARY.
        return Stream.of(Rarity.values()).filter(r -> r.abilityCount == count).findFirst().orElse(Rarity.LEGENDARY);
    }

    /**
     * Returns the default locations where a character may carry this item
     *
     * @param a character
     * @return list of locations
     */
    public Collection<EquipmentSlot> getDefaultLocationsFor(final GameCharacter a) {
        return getDefaultLocationsForSlot(a, 0);
    }

    /**
     * Checks where an item may be carried on a body
     *
     * @param a     character
     * @param index index of multiple same slots
     * @return list of locations where the item may be carried
     */
    public Collection<EquipmentSlot> getDefaultLocationsForSlot(final GameCharacter a, final int index) {
        throw new IllegalStateException("Item.getDefaultLocationsForSlot is not implemented");
    }

    /**
     * Return image name for item
     *
     * @return String image name
     */
    public String getImageName() {
        return getType().getImageName();
    }

    /**
     * Returns an HTML description of the item
     *
     * @return HTML description
     */
    public String getL10NDescriptionAsHtml() {
        return this.getIdentifiedName();
    }

    /**
     * Returns the localized item name
     *
     * @param name the name to localize
     * @return String
     */
    public String getL10NNameFor(final String name) {
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(name, "item_");
    }

    public int getPrice() {
        final int l = determineLevel();

        // The level is at least 1, so the power term starts at 0. Example: level 5 gives 100 *
        // 4^1.5 = 800, plus five times the base price. The result is truncated toward zero.
        return (int) (100 * Math.pow(l - 1, 1.5) + this.getBasePrice() * l);
    }

    public int getRequiredGemsForUpgrade() {
        // Example: a price rise of 250 costs 10 gems. Any rise below 50 still costs 1.
        return Math.max(1, (clone().upgrade().getPrice() - this.getPrice()) / 25);
    }

    /**
     * Find a special ability by its name
     *
     * @param name name of the ability to look for
     * @return {@link ItemAbilityData}, or {@code null} if the item does not have the ability
     */
    public ItemAbilityData findAbilityForName(final String name) {
        return getAbilities().keySet().stream().filter(t -> matchesAbility(name, t)).findAny().orElse(null);
    }

    /**
     * Return the power level of a special ability
     *
     * @param name name of the ability to check
     * @return power level (number) of the ability, or 0 if the item does not have the ability
     */
    public int findAbilityLevelForName(final String name) {
        final ItemAbilityData ability = findAbilityForName(name);

        return ability == null ? 0 : Optional.ofNullable(getAbilities().get(ability)).orElse(0);
    }

    /**
     * Returns whether the item is identified, i.e. it has no abilities or was identified with a result of at least 100.
     *
     * @return boolean
     */
    public boolean isIdentified() {
        // An item without abilities counts as identified. Otherwise it needs a recorded result of
        // at least 100.
        return this.abilities.isEmpty() || (this.identifyResult != null && this.identifyResult.getResult() >= 100);
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);

        // The field order must mirror deserializeFrom, and each optional value is preceded by a
        // presence flag. writeUTF rejects null, so baseName and type must be set.
        os.writeUTF(this.baseName);
        os.writeUTF(type.name());
        os.writeBoolean(this.subType != null);
        if (this.subType != null) {
            os.writeUTF(this.subType);
        }
        os.writeBoolean(this.applicableSkill != null);
        if (this.applicableSkill != null) {
            os.writeUTF(this.applicableSkill.getName());
        }
        os.writeInt(this.abilities.size());
        for (final Map.Entry<ItemAbilityData, Integer> entry : this.abilities.entrySet()) {
            os.writeUTF(entry.getKey().getName());
            os.writeInt(entry.getValue());
        }
        os.writeBoolean(this.identifyResult != null);
        if (this.identifyResult != null) {
            this.identifyResult.serializeTo(os);
        }
    }

    /**
     * Sets an item to be identified with a skill check result of 100
     *
     * @param c character that performed this action
     */
    public void setAutomaticallyIdentifiedFor(final PlayerCharacter c) {
        // 100 is exactly the threshold that isIdentified() requires.
        this.setIdentifyResult(GameSprite.SkillCheckResult.createFor(c, Skill.forName("Identify Items"), 0, 100));
    }

    public Item upgrade() {
        // When several abilities share the lowest level, which one is raised depends on HashMap
        // iteration order.
        final Map.Entry<ItemAbilityData, Integer> lowestAbilityLevel = getAbilities().entrySet().stream().min(Comparator.comparingInt(e -> e.getValue())).orElse(null);

        if (lowestAbilityLevel == null || lowestAbilityLevel.getValue() >= 6) {
            throw new IllegalStateException("Cannot upgrade item " + this);
        }

        // Changes this item in place. Callers that only need a preview clone first.
        abilities.put(lowestAbilityLevel.getKey(), lowestAbilityLevel.getValue() + 1);

        return this;
    }

    /**
     * clones an item with the same abilities.
     *
     * @return {@link Item}
     */
    @Override
    public Item clone() {
        // Only the abilities are copied from this item. Every other field comes from createFrom.
        return Item.createFrom(getBaseName()).copyAbilitiesFrom(this);
    }

    @Override
    public int compareTo(final Item o) {
        if (!getType().equals(o.getType())) {
            return Integer.compare(getType().ordinal(), o.getType().ordinal());
        }

        // Sub types only decide the order when both items have one.
        if (getSubType() != null && o.getSubType() != null && !getSubType().equals(o.getSubType())) {
            return getSubType().compareTo(o.getSubType());
        }

        if (!getBaseName().equals(o.getBaseName())) {
            return getBaseName().compareTo(o.getBaseName());
        }

        return getL10NName().compareTo(o.getL10NName());
    }

    @Override
    public String getAlias() {
        return null;
    }

    public int getBasePrice() {
        return 0;
    }

    public int getBonus() {
        // Each level of a BONUS ability adds 5. Bonus abilities at levels 2 and 1 give 15.
        return 5 * this.getAbilities().entrySet().stream().filter(Item::isBonusAbility).mapToInt(e -> e.getValue()).sum();
    }

    public String getIdentifiedName() {
        if (this.abilities.isEmpty()) {
            return this.getL10NNameFor(this.getBaseName());
        } else {
            // Until the item is identified, its abilities are hidden and the name gets a "? "
            // prefix.
            return this.isIdentified() ? this.getL10NName() : "? " + this.getL10NNameFor(this.getBaseName());
        }
    }

    public String getL10NAbilitiesDescriptionAsHtml() {
        // Returns only table rows meant to be embedded in a larger table. The rows follow HashMap
        // order.
        if (!this.getAbilities().isEmpty() && this.isIdentified()) {
            final GameActivity activity = ServiceLocator.instance.get(GameActivity.class);
            final StringBuilder sb = new StringBuilder().append("<tr><td valign='top'>").
                    append(BaseActivity.getCachedString(activity, R.string.label_specialAbilities)).
                    append(":</td><td><table>");

            for (final ItemAbilityData a : this.getAbilities().keySet()) {
                sb.append("<tr><td>").append(a.getL10NName()).append(":<br>").append(a.getL10NDescription()).append("</td></tr>");
            }

            return sb.append("</table></td></tr>").toString();
        } else {
            return "";
        }
    }

    public String getL10NName() {
        if (this.abilities.isEmpty()) {
            return this.getL10NNameFor(this.getBaseName());
        }

        // Abilities are sorted by key so the name does not depend on HashMap iteration order.
        return this.getAbilities().entrySet().stream().sorted(Map.Entry.comparingByKey()).map(Item::describeAbilityL10N).collect(Collectors.joining(" ")) + " " + this.getL10NNameFor(this.getBaseName());
    }

    @Override
    public String getName() {
        if (this.abilities.isEmpty()) {
            return this.getBaseName();
        } else {
            return this.getAbilities().entrySet().stream().sorted(Map.Entry.comparingByKey()).map(Item::describeAbility).collect(Collectors.joining(" ")) + " " + this.getBaseName();
        }
    }

    public static String describeAbility(Map.Entry<ItemAbilityData, Integer> e) {
        return e.getKey().toString(e.getValue());
    }

    public static String describeAbilityL10N(Map.Entry<ItemAbilityData, Integer> e) {
        return e.getKey().toString(e.getValue());
    }

}
