package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.WeaponData;

/**
 * A character whose actions an AI can choose: it carries a primary and a secondary weapon and can
 * switch between them.
 */
public abstract class AiControllableCharacter extends GameCharacter {

    /**
     * Returns the attack bonus the character has with the secondary weapon
     *
     * @return  secondary attack bonus, or {@code null} without a secondary weapon
     */
    public abstract Integer getSecondaryAttackBonus();

    /**
     * Returns the secondary weapon of the character
     *
     * @return  secondary weapon, or {@code null} if there is none
     */
    public abstract Weapon getSecondaryWeapon();

    /**
     * Returns the data of the secondary weapon of the character
     *
     * @return  secondary weapon data, or {@code null} if there is none
     */
    public abstract WeaponData getSecondaryWeaponData();

    /**
     * Makes the secondary weapon the primary one and the other way round
     */
    public abstract void switchWeapons();

    /**
     * Checks if the character attacks with a ranged weapon (missile or magic bolt)
     *
     * @return true if yes, false if no
     */
    public boolean isRangedAttacker() {
        return getWeaponData().isRangedWeapon();
    }

    /**
     * Checks if the character attacks with a melee weapon
     *
     * @return true if yes, false if no
     */
    public boolean isMeleeAttacker() {
        return getWeaponData().isMeleeWeapon();
    }

    /**
     * Checks if the character's melee weapon reaches further than the adjacent tiles
     *
     * @return true if yes, false if no
     */
    public boolean hasLongReachWeapon() {
        return getWeaponData().isMeleeWeapon() && getWeaponData().getAttackRange() > 1.5f;
    }

    /**
     * Checks if the character carries a melee weapon as secondary weapon it can switch to
     *
     * @return true if yes, false if no
     */
    public boolean canDrawMeleeWeapon() {
        final WeaponData secondaryWeaponData = getSecondaryWeaponData();

        return null != secondaryWeaponData && secondaryWeaponData.isMeleeWeapon();
    }

    /**
     * Checks if the character carries a missile weapon as secondary weapon it can switch to
     *
     * @return true if yes, false if no
     */
    public boolean canDrawMissileWeapon() {
        final WeaponData secondaryWeaponData = getSecondaryWeaponData();

        return null != secondaryWeaponData && secondaryWeaponData.isMissileWeapon();
    }

    /**
     * Checks if the character holds a melee weapon while it fights better with its secondary
     * missile weapon
     *
     * @return true if yes, false if no
     */
    public boolean isMissileSpecialistWithMeleeWeapon() {
        final Integer secondaryAttackBonus = getSecondaryAttackBonus();

        return getWeaponData().isMeleeWeapon() && canDrawMissileWeapon()
                && null != secondaryAttackBonus && secondaryAttackBonus > getAttackBonus();
    }

    /**
     * Checks if the character holds a ranged weapon while it fights better with its secondary
     * melee weapon
     *
     * @return true if yes, false if no
     */
    public boolean isMeleeSpecialistWithRangedWeapon() {
        final Integer secondaryAttackBonus = getSecondaryAttackBonus();

        return getWeaponData().isRangedWeapon() && canDrawMeleeWeapon()
                && null != secondaryAttackBonus && secondaryAttackBonus > getAttackBonus();
    }
}
