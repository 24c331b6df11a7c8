package de.peldatec.dungeoncrawl.android.object;

/**
 * Whether a creature's movement is checked first: YES checks that the target field can be entered, NO skips the check.
 */
public enum GameHost {
    YES, NO
}
