package de.peldatec.dungeoncrawl.android.effect;

/**
 * Elemental Weapon effects
 *
 */
public class ElementalWeaponEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static ElementalWeaponEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // Creates the configured effect. The public no-argument constructor is for restoring saved
        // effects and leaves both values at 0 until deserializeFrom runs.
        return new ElementalWeaponEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public ElementalWeaponEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    private ElementalWeaponEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-flaming-sword";
    }
}
