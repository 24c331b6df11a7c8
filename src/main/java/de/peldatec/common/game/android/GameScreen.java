package de.peldatec.common.game.android;

/**
 * The view showing the game.
 */
public interface GameScreen {

    /**
     * Render the current state of the game.
     */
    void renderFrame();
}
