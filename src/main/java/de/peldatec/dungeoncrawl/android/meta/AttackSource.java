package de.peldatec.dungeoncrawl.android.meta;

/**
 * Whether a change to a character is only simulated or applied for real. The order matters:
 * GameCharacter switches on the ordinal.
 */
public enum AttackSource {
    SIMULATION, REAL
}
