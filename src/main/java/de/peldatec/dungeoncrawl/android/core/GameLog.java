package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Observable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The messages of a character's game log, kept as HTML lines. Each new entry is sent to the
 * observers, which append it to the log view.
 */
public final class GameLog extends Observable {
    /**
     * number of entries kept, older entries are dropped
     */
    private static final int MAX_ENTRIES = 100;
    /**
     * the entries, oldest first
     */
    private final LinkedList<String> entries = new LinkedList<>();

    /**
     * Add an entry without formatting
     *
     * @param message text of the entry
     */
    public void addLogEntry(final String message) {
        this.addLogEntry(message, TextStyle.STANDARD);
    }

    /**
     * Add an entry shown in the given style
     *
     * @param message text of the entry
     * @param style   style of the entry
     */
    public void addLogEntry(final String message, final TextStyle style) {
        final String entry = style.tagName == null
                ? message
                : "<" + style.tagName + (style.attributes.isEmpty() ? "" : " " + style.attributes) + ">" + message + "</" + style.tagName + ">";

        synchronized (this.entries) {
            this.entries.add(entry);
            while (this.entries.size() > MAX_ENTRIES) {
                this.entries.removeFirst();
            }
        }
        this.setChanged(true);
        this.notifyObservers(entry);
    }

    /**
     * Remove all entries
     */
    public void clear() {
        synchronized (this.entries) {
            this.entries.clear();
        }
    }

    /**
     * @return copy of the entries, oldest first
     */
    public List<String> getEntries() {
        synchronized (this.entries) {
            return new ArrayList<>(this.entries);
        }
    }

    /**
     * Read the entries written by {@link #serializeTo(ObjectOutputStream)}, after the current ones
     *
     * @param in stream to read from
     */
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        final int numEntries = in.readInt();

        synchronized (this.entries) {
            for (int i = 0; i < numEntries; ++i) {
                this.entries.add(in.readUTF());
            }
        }
    }

    /**
     * Write the number of entries followed by the entries
     *
     * @param out stream to write to
     */
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        final List<String> toWrite = this.getEntries();

        out.writeInt(toWrite.size());
        for (final String entry : toWrite) {
            out.writeUTF(entry);
        }
    }
}
