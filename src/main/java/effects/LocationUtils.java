package effects;

/**
 * The visual effects of traps, by the trap type's effect type: 1 is fire, 2 is gas
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Image of the effect
     *
     * @param effectType effect type of the trap
     * @return image id
     */
    public static String getEffectName(final int effectType) {
        return effectType == 1 ? "fireball-blast" : "poison-blast";
    }

    /**
     * Scale the effect starts with
     *
     * @param effectType effect type of the trap
     * @return scale
     */
    public static float getStartValue(final int effectType) {
        return 0.5f;
    }

    /**
     * Scale the effect grows to: a gas cloud spreads wider than a burst of fire
     *
     * @param effectType effect type of the trap
     * @return scale
     */
    public static float getEndValue(final int effectType) {
        return effectType == 1 ? 1.5f : 2.0f;
    }
}
