package app.spell;

/**
 * Levels run quietest first, and SILENT carries 0 percent.
 */
public enum VolumeLevel {
    SILENT(0),
    NORMAL(6),
    LOUD(10);

    public final int volumePercent;

    VolumeLevel(int volumePercent) {
        this.volumePercent = volumePercent;
    }
}
