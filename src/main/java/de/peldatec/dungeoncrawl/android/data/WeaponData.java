package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NonNull;

import main.GameActivity;
import app.common.util.ServiceLocator;

/**
 * Static meta data for weapons of any kind
 *
 */
@Data
public class WeaponData implements NamedEntity, RarityHolder {

    /**
     * Registry shared by every WeaponData, keyed by name. forName only finds weapons put into this
     * map.
     */
    private static final Map<String, WeaponData> namedValues = new HashMap<>();

    /**
     * Jackson calls this when a weapon is given as a plain string. An unregistered name yields
     * null rather than an error.
     */
    @JsonCreator
    public static WeaponData forName(final String name) {
        return getNamedValues().get(name);
    }

    /**
     * Returns the live registry, not a copy. Entries added through it become visible to forName at
     * once.
     */
    public static Map<String, WeaponData> getNamedValues() {
        return namedValues;
    }

    /**
     * Each type carries the sounds played on a hit and on a miss.
     */
    public static enum WeaponType implements NamedEntity {

        MELEE("Melee", SoundEffect.MELEE_HIT, SoundEffect.MELEE_MISS),
        MISSILE("Missile", SoundEffect.MISSILE_HIT, SoundEffect.MISSILE_MISS),
        THROWN("Thrown", SoundEffect.THROWN_HIT, SoundEffect.THROWN_MISS),
        MAGIC_BOLT("Magical Bolt", SoundEffect.MAGIC_HIT, SoundEffect.MAGIC_MISS);
        private final String name;
        private final SoundEffect damageSound;
        private final SoundEffect missSound;

        private WeaponType(@NonNull final String name, @NonNull final SoundEffect damageSound, @NonNull final SoundEffect missSound) {
            this.name = name;
            this.damageSound = damageSound;
            this.missSound = missSound;
        }

        @Override
        public String getAlias() {
            return null;
        }

        public SoundEffect getDamageSound() {
            return damageSound;
        }

        /**
         * The English name is passed with the prefix "weapontype_". GameActivity must already be
         * registered with the ServiceLocator.
         */
        public String getL10NName() {
            // search the localized name
            return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "weapontype_");
        }

        public SoundEffect getMissSound() {
            return missSound;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Each constant maps armor types to a damage modifier, plus the critical effect it causes. For
     * example, BLUNT gets -20 against no armor and +20 against plate.
     */
    public static enum DamageType {
        // armor modifiers: none, leather, chain, plate; critical damage type
        BLADE(0, 0, 0, 0, CriticalDamageType.BLEEDING),
        SLASH(0, 0, 0, 0, CriticalDamageType.BLEEDING),
        BLUNT(-20, -10, 10, 20, CriticalDamageType.STUN),
        PUNCTURE(0, -10, 20, -10, CriticalDamageType.BLEEDING),
        POISONED(0, 0, 10, -10, CriticalDamageType.POISON),
        FIRE(20, 0, -10, -10, CriticalDamageType.BLEEDING),
        COLD(0, 0, 10, -10, CriticalDamageType.STUN),
        MAGIC(0, 0, 0, 0, CriticalDamageType.BLEEDING);
        // modifiers to the damage depending on the armor type
        private final Map<ArmorData.ArmorType, Integer> armorTypeModifications = new HashMap<>();
        // the critical damage type for this damage
        private final CriticalDamageType criticalDamageType;

        /**
         * Arguments must keep the order none, leather, chain, plate. Swapping two of them silently
         * moves a modifier to the wrong armor.
         */
        private DamageType(final int noneModifier, final int leatherModifier, final int chainModifier, final int plateModifier, final CriticalDamageType criticalDamageType) {
            armorTypeModifications.put(ArmorData.ArmorType.NONE, noneModifier);
            armorTypeModifications.put(ArmorData.ArmorType.LEATHER, leatherModifier);
            armorTypeModifications.put(ArmorData.ArmorType.CHAIN, chainModifier);
            armorTypeModifications.put(ArmorData.ArmorType.PLATE, plateModifier);
            this.criticalDamageType = criticalDamageType;
        }

        /**
         * Only NONE, LEATHER, CHAIN and PLATE are filled in, so any other armor type looks up
         * null. The returned map is the enum's own, so changes affect every weapon of this damage
         * type.
         */
        public Map<ArmorData.ArmorType, Integer> getArmorTypeModifications() {
            return armorTypeModifications;
        }

        public CriticalDamageType getCriticalDamageType() {
            return criticalDamageType;
        }
    }

    /**
     * Read by getNumHandsRequiredFor. ALWAYS_TWO gives 2 and NONE gives 0; only SIZE_DEPENDENT
     * consults the character's body size.
     */
    public static enum HandsRequired {

        SIZE_DEPENDENT, ALWAYS_TWO, NONE
    }

    public static enum WeaponSize implements NamedEntity {

        /**
         * Smaller weapons get a larger surprise attack modifier: 70, 50, 30.
         */
        SMALL("Small", 70), MEDIUM("Medium", 50), LARGE("Large", 30);
        private final String name;
        /* modifier when using the weapon for a surprise attack */
        private final int surpriseAttackModifier;

        private WeaponSize(@NonNull final String name, final int surpriseAttackModifier) {
            this.name = name;
            this.surpriseAttackModifier = surpriseAttackModifier;
        }

        @Override
        public String getAlias() {
            return null;
        }

        /**
         * Same lookup as WeaponType, with the prefix "weaponsize_".
         */
        public String getL10NName() {
            // search the localized name
            return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(getName(), "weaponsize_");
        }

        @Override
        public String getName() {
            return name;
        }

        public int getSurpriseAttackModifier() {
            return surpriseAttackModifier;
        }
    }

    public static enum CriticalDamageType {

        /**
         * Each critical effect names the overlay image shown for it.
         */
        STUN("overlay-stun"), BLEEDING("overlay-bleeding"), POISON("overlay-poison");
        private final String overlayImageId;

        private CriticalDamageType(@NonNull final String overlayImageId) {
            this.overlayImageId = overlayImageId;
        }

        public String getOverlayImageId() {
            return overlayImageId;
        }
    }
    /**
     * Name of the weapon
     */
    private String name;
    /**
     * type of the damage done with this weapon
     */
    private DamageType damageType;
    /**
     * type of the weapon
     */
    private WeaponType weaponType = WeaponType.MELEE;
    /**
     * size of the weapon
     */
    private WeaponSize weaponSize = WeaponSize.MEDIUM;
    /**
     * defines how many free hands are needed to equip the weapon
     */
    private HandsRequired handsRequired = HandsRequired.SIZE_DEPENDENT;
    /**
     * weapon specialization
     */
    private String specialization;
    /**
     * required minimum skill bonus to use this weapon
     */
    private int minSkillBonus = 0;
    /**
     * multiplier applied to the damage of the weapon
     */
    private float damageMultiplier = 1.0f;
    /**
     * range of the weapon for attacks
     */
    private float range = 1.5f;
    /**
     * reload time of the weapon
     */
    private float reload = 0;
    /**
     * rarity of the weapon
     */
    @JsonDeserialize(as = ItemRarity.IncreasingWithLevel.class)
    private ItemRarity rarity;
    /**
     * price to buy the weapon
     */
    private int price = 0;
    /**
     * image of the item
     */
    private String imageName = null;
    /**
     * if true, this weapon can be used with one or two hands
     */
    private boolean oneAndTwoHandedUsage = false;

    @Override
    public String getAlias() {
        return null;
    }

    /**
     * The result is never below 1.5, even if a smaller range is configured. For example, range 1.0
     * gives 1.5 and range 6 gives 6.
     */
    public float getAttackRange() {
        return Math.max(1.5f, getRange());
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public DamageType getDamageType() {
        return damageType;
    }

    public HandsRequired getHandsRequired() {
        return handsRequired;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Unlike the nested enums, this returns the unlocalized name.
     */
    public String getL10NName() {
        return getName();
    }

    public int getMinSkillBonus() {
        return minSkillBonus;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Determines the number of free hands required by a character to equip this weapon.
     * If this returns Integer.MAX_VALUE this means this weapon can't be equipped at all.
     *
     * @param character character to check
     * @return number of hands required or Integer.MAX_VALUE if this weapon can't be used at all
     */
    public int getNumHandsRequiredFor(final GameCharacter character) {
        // The explicit hand setting wins over body size. For ALWAYS_TWO and NONE the character is
        // never touched, so null passes there.
        final int handsRequired;

        // can't be equipped with one hand?
        if (getHandsRequired() == HandsRequired.ALWAYS_TWO) {
            handsRequired = 2;
        } else if (getHandsRequired() == HandsRequired.NONE) {
            handsRequired = 0;
        } else {
            // the characters body size attribute defines how the weapon can be used
            if (character.getBodySize().oneHandedWeaponSizes.contains(getWeaponSize())) {
                handsRequired = 1;
            } else if (character.getBodySize().twoHandedWeaponSize == getWeaponSize()) {
                handsRequired = 2;
            } else {
                // Sentinel meaning "cannot be used". Compare it, never add to it:
                // Integer.MAX_VALUE + 1 wraps to a negative number.
                handsRequired = Integer.MAX_VALUE;
            }
        }

        return handsRequired;
    }

    public int getPrice() {
        return price;
    }

    public float getRange() {
        return range;
    }

    @Override
    public ItemRarity getRarity() {
        return rarity;
    }

    public float getReload() {
        return reload;
    }

    public String getSpecialization() {
        return specialization;
    }

    public WeaponSize getWeaponSize() {
        return weaponSize;
    }

    public WeaponType getWeaponType() {
        return weaponType;
    }

    public boolean isMagicBolt() {
        return weaponType == WeaponType.MAGIC_BOLT;
    }

    public boolean isMeleeWeapon() {
        return weaponType == WeaponType.MELEE;
    }

    public boolean isMissileWeapon() {
        // Thrown weapons count as missile weapons too.
        return weaponType == WeaponType.MISSILE || weaponType == WeaponType.THROWN;
    }

    public boolean isOneAndTwoHandedUsage() {
        return oneAndTwoHandedUsage;
    }

    /**
     * Magic bolts are ranged but not missile weapons.
     */
    public boolean isRangedWeapon() {
        return isMissileWeapon() || isMagicBolt();
    }
}
