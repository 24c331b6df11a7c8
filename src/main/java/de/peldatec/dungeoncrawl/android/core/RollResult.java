package de.peldatec.dungeoncrawl.android.core;

import location.LocationUtils;
import maneuver.ManeuverCategory;

/**
 * Bundles the outcome of a roll as well as the related degree of success.
 */
public final class RollResult {
    public final int degree;
    /**
     * The raw roll, stored unchanged.
     */
    public final int value;
    public final static RollResult DEFAULT_RESULT = new RollResult(4, 0);

    public RollResult(final int degree, final int value) {
        this.degree = degree;
        this.value = value;
    }

    /**
     * Categories are tried in the order values(5) yields them, so that order decides which
     * matching category wins.
     */
    public static RollResult fromRoll(final int roll) {
        int degree = 5;

        // take the first category whose minimum roll is reached, otherwise the last one
        for(int categoryToTest : ManeuverCategory.values(5)) {
            if (roll >= LocationUtils.getMinimumRoll(categoryToTest)) {
                degree = categoryToTest;
                break;
            }
        }

        return new RollResult(degree, roll);
    }
}
