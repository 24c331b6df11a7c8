package de.peldatec.common.game.object;

/**
 * An object that changes with the passing game time.
 */
public interface Updatable {

    /**
     * Update the object.
     *
     * @param millis milliseconds passed since the last update
     */
    void update(long millis);
}
