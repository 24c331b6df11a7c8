package de.peldatec.common.game.android;

/**
 * Listen to updates of the game
 */
@SuppressWarnings("InterfaceNeverImplemented")
public interface GameUpdateListener {

    /**
     * This event is sent when an update has been performed
     */
    void onUpdate();
}
