package de.peldatec.dungeoncrawl.android.meta;

/**
 * Thrown when a character is to spend more gems than are left
 */
public class NotEnoughGemsException extends Exception {

    /**
     * Creates the exception
     *
     * @param message   description of the missing gems
     */
    public NotEnoughGemsException(final String message) {
        super(message);
    }
}
