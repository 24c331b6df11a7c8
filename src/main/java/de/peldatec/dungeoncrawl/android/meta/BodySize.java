package de.peldatec.dungeoncrawl.android.meta;

import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.data.WeaponData.WeaponSize;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import main.GameActivity;

/**
 * Size of a creature's body. It decides which weapons the creature can wield with one or two
 * hands, how much cover it gives and how likely it breaks a door. The constants are ordered from
 * small to huge, and callers compare their ordinals.
 */
public enum BodySize {

    SMALL("Small", 0, 0.5f, EnumSet.of(WeaponSize.SMALL), WeaponSize.MEDIUM, 0.05),
    NORMAL("Normal", 1, 1.0f, EnumSet.of(WeaponSize.SMALL, WeaponSize.MEDIUM), WeaponSize.LARGE, 0.2),
    LARGE("Large", 2, 1.5f, EnumSet.allOf(WeaponSize.class), null, 0.5),
    HUGE("Huge", 3, 2.0f, EnumSet.allOf(WeaponSize.class), null, 0.9);

    /**
     * name used for localization
     */
    public final String name;
    /**
     * size class, growing with the body size
     */
    public final int sizeClass;
    /**
     * factor of the body size relative to a normal body
     */
    public final float sizeFactor;
    /**
     * weapon sizes a creature of this size can wield with one hand
     */
    public final Collection<WeaponSize> oneHandedWeaponSizes;
    /**
     * weapon size a creature of this size needs two hands for, {@code null} if none
     */
    public final WeaponSize twoHandedWeaponSize;
    /**
     * chance to break a door when trying to smash it
     */
    public final double smashChance;

    BodySize(final String name, final int sizeClass, final float sizeFactor, final Collection<WeaponSize> oneHandedWeaponSizes,
             final WeaponSize twoHandedWeaponSize, final double smashChance) {
        this.name = name;
        this.sizeClass = sizeClass;
        this.sizeFactor = sizeFactor;
        this.oneHandedWeaponSizes = Collections.unmodifiableCollection(oneHandedWeaponSizes);
        this.twoHandedWeaponSize = twoHandedWeaponSize;
        this.smashChance = smashChance;
    }

    /**
     * Returns the localized name of the body size
     *
     * @return  localized name
     */
    public String getL10NName() {
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.name, "bodysize_");
    }
}
