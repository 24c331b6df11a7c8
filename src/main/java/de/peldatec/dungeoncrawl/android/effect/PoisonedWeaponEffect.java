package de.peldatec.dungeoncrawl.android.effect;

/**
 * Poisoned Weapon effects
 *
 */
public class PoisonedWeaponEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static PoisonedWeaponEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // Both values are saved by EffectWithBonus, so a restored effect keeps its remaining
        // duration and current bonus.
        return new PoisonedWeaponEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public PoisonedWeaponEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    private PoisonedWeaponEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-poisoned-blade";
    }
}
