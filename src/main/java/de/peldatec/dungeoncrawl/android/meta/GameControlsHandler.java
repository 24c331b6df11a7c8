package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.common.game.object.android.AndroidTile;

/**
 * An object on the map that can be opened and locked, such as a door or a chest. Its lock data
 * refers back to it to update the shown image.
 */
public interface GameControlsHandler {

    /**
     * Determines the image matching the current state of the object
     *
     * @return  tile to show
     */
    AndroidTile determineImage();

    /**
     * Returns the lock of the object
     *
     * @return  lock data
     */
    LockData getLockData();

    /**
     * Checks if the object is locked
     *
     * @return true if yes, false if no
     */
    boolean isLocked();

    /**
     * Checks if the object is closed
     *
     * @return true if yes, false if no
     */
    boolean isClosed();
}
