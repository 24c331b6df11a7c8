package de.peldatec.common.game.android;

/**
 * Base class of the helpers of a game.
 */
public abstract class AndroidGameBase {

    /**
     * Stop the work of this helper; helpers without work of their own have nothing to stop.
     */
    public void stopTask() {
    }
}
