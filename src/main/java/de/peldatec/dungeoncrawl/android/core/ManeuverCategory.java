package de.peldatec.dungeoncrawl.android.core;

/**
 * Degrees of success of a maneuver roll, from the best to the worst. A roll falls into the first
 * category whose minimum roll it reaches. From 75 on a roll succeeds (the game log shows weaker
 * casts in red); from 100 on a skill check succeeds fully, the result GameSprite and Item count as
 * successful; a plain success is a partial one.
 */
public enum ManeuverCategory {
    EXCELLENT_SUCCESS("excellentsuccess", 150),
    GREAT_SUCCESS("greatsuccess", 100),
    SUCCESS("success", 75),
    FAILURE("failure", 5),
    CRITICAL_FAILURE("criticalfailure", Integer.MIN_VALUE);

    /**
     * key of the localized name of the category
     */
    public final String key;
    /**
     * lowest roll that falls into this category
     */
    public final int minimumRoll;

    ManeuverCategory(final String key, final int minimumRoll) {
        this.key = key;
        this.minimumRoll = minimumRoll;
    }
}
