package de.peldatec.dungeoncrawl.android.core;

import java.util.function.Consumer;

/**
 * Adds a fixed message to the accepted game log. Kind 0 writes a healing entry, every other kind
 * a plain entry.
 */
public final class LogEntryConsumer implements Consumer {
    public final String message;
    public final int kind;

    public LogEntryConsumer(final String message, final int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void accept(final Object log) {
        switch (this.kind) {
            case 0:
                LogMessageWriter.logHealingEntry(this.message, (GameLog) log);
                break;
            default:
                LogMessageWriter.logEntry(this.message, (GameLog) log);
                break;
        }
    }
}
