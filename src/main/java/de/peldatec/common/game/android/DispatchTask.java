package de.peldatec.common.game.android;

/**
 * A task running one of two actions of a game engine, selected by its mode.
 *
 */
public final class DispatchTask implements Runnable {

    public final int mode;
    public final GameEngine owner;

    /**
     * Create a new dispatch task
     *
     * @param gameEngine game instance to which this task belongs
     * @param mode       0: run setKeepScreenOn, any other value: run clearKeepScreenOn
     */
    public DispatchTask(final GameEngine gameEngine, final int mode) {
        this.mode = mode;
        this.owner = gameEngine;
    }

    @Override
    public final void run() {
        final GameEngine gameEngine = this.owner;

        if (mode == 0) {
            GameEngine.setKeepScreenOn(gameEngine);
        } else {
            GameEngine.clearKeepScreenOn(gameEngine);
        }
    }
}
