package de.peldatec.dungeoncrawl.android.meta;

/**
 * Thrown when a character cannot equip an item at all, e.g. a weapon too big for its body
 */
public class CannotEquipException extends RuntimeException {

    /**
     * Creates the exception
     *
     * @param message   reason why the item cannot be equipped
     */
    public CannotEquipException(final String message) {
        super(message);
    }
}
