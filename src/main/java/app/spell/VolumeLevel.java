package app.spell;

/**
 * Levels run quietest first; each carries the range in tiles at which it is heard, SILENT 0.
 */
public enum VolumeLevel {
    SILENT(0),
    NORMAL(6),
    LOUD(10);

    public final int hearingRange;

    VolumeLevel(int hearingRange) {
        this.hearingRange = hearingRange;
    }
}
