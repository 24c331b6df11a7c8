package de.peldatec.dungeoncrawl.android.core;

/**
 * Bundles the outcome of a roll as well as the related degree of success.
 */
public final class RollResult {
    public final ManeuverCategory category;
    /**
     * The raw roll, stored unchanged.
     */
    public final int value;
    public final static RollResult NONE = new RollResult(ManeuverCategory.FAILURE, 0);

    public RollResult(final ManeuverCategory category, final int value) {
        this.category = category;
        this.value = value;
    }

    /**
     * Categories are tried in the order values() yields them, so that order decides which
     * matching category wins.
     */
    public static RollResult fromRoll(final int roll) {
        ManeuverCategory category = ManeuverCategory.CRITICAL_FAILURE;

        // take the first category whose minimum roll is reached, otherwise the last one
        for(ManeuverCategory categoryToTest : ManeuverCategory.values()) {
            if (roll >= categoryToTest.minimumRoll) {
                category = categoryToTest;
                break;
            }
        }

        return new RollResult(category, roll);
    }
}
