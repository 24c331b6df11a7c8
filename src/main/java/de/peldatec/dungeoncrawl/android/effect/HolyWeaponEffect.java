package de.peldatec.dungeoncrawl.android.effect;

/**
 * Holy Weapon effects
 *
 */
public class HolyWeaponEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static HolyWeaponEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // Both values are stored unchanged. The duration counts down per round, and the bonus
        // stays fixed unless setBonus is called.
        return new HolyWeaponEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public HolyWeaponEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    private HolyWeaponEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-holy-sword";
    }
}
