package de.peldatec.common.game.object;

/**
 * How a tile or sprite is rendered: fully visible, invisible or half transparent.
 */
public enum VisibilityState {
    VISIBLE, INVISIBLE, HALF_TRANSPARENT
}
