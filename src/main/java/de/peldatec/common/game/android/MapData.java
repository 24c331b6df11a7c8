package de.peldatec.common.game.android;

/**
 * A service of the game which is paused and resumed together with the game.
 */
public interface MapData {

    /**
     * Pause the service.
     */
    void pause();

    /**
     * Resume the service.
     */
    void resume();
}
