package de.peldatec.dungeoncrawl.android.core;

import java.util.function.Consumer;

/**
 * Adds a fixed message in a fixed style to the accepted game log. Kind 0 writes a styled entry,
 * every other kind a spell casting entry.
 */
public final class LogStyledEntryConsumer implements Consumer {
    public final String message;
    public final TextStyle style;
    public final int kind;

    public LogStyledEntryConsumer(final String message, final TextStyle style, final int kind) {
        this.message = message;
        this.style = style;
        this.kind = kind;
    }

    @Override
    public void accept(final Object log) {
        switch (this.kind) {
            case 0:
                LogMessageWriter.logStyledEntry(this.message, this.style, (GameLog) log);
                break;
            default:
                LogMessageWriter.logSpellCastingEntry(this.message, this.style, (GameLog) log);
                break;
        }
    }
}
