package de.peldatec.dungeoncrawl.android.effect;

/**
 * Mystical Armor effects
 *
 */
public class MysticalArmorEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static MysticalArmorEffect createWithDurationAndBonus(final int duration, final int bonus) {
        return new MysticalArmorEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public MysticalArmorEffect() {
    }

    /**
     * Constructor
     *
     * @param duration   the duration of the bonus
     * @param difficulty the bonus to apply
     */
    private MysticalArmorEffect(final int duration, final int difficulty) {
        // The difficulty argument is stored as the effect's bonus, so getBonus() returns it.
        super(duration, difficulty);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay.
        return "overlay-armor";
    }
}
