package de.peldatec.dungeoncrawl.android.core;

/**
 * Special modes the game can run in. The active modes are kept as a bit set of their flags, and
 * each mode may speed up the animations while it is active.
 */
public enum GameMode {
    /**
     * the hero rests until healed; animations run at a quarter of their normal duration
     */
    REST(1, 256),
    /**
     * the hero explores the dungeon on its own; animations run at half of their normal duration
     */
    AUTO_PLAY(2, 512);

    /**
     * bit of this mode in the set of active game modes
     */
    public final int flag;
    /**
     * multiplier for animation durations in 1024ths while this mode is active
     */
    public final int durationMult1024;

    GameMode(final int flag, final int durationMult1024) {
        this.flag = flag;
        this.durationMult1024 = durationMult1024;
    }
}
