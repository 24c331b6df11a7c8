package de.peldatec.common.game.android;

/**
 * Listen to state changes of the game
 */
@SuppressWarnings({"EmptyClass", "InterfaceNeverImplemented"})
public interface GameStateListener {

    /**
     * This event is sent when the game's state changes
     */
    void onStateChanged();

    /**
     * This event is sent when the game's state is reset
     */
    void onStateReset();
}
