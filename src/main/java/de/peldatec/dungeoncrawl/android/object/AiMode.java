package de.peldatec.dungeoncrawl.android.object;

/**
 * How the AI plans the actions of a creature: SMART considers tactics such as keeping ranged
 * attackers at a distance, DIRECT heads for the target.
 */
public enum AiMode {
    DIRECT, SMART
}
