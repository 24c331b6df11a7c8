package main;

import de.peldatec.common.game.android.GameEngine;

/**
 * Holds the game that GameActivity.createGame created, so code that runs outside the activity's
 * view model (loader threads, menu handlers, lifecycle callbacks) can reach it.
 */
public final class RegistryImpl {

    /**
     * the current game; null until GameActivity.createGame has run
     */
    public static volatile GameEngine engine = null;

    private RegistryImpl() {
    }
}
