package de.peldatec.common.game.android;

/**
 * Where an image is loaded from: the game host and the kind of source.
 */
public final class GameContext {

    /**
     * the host providing context and bitmap cache
     */
    public final GameHost host;
    /**
     * 1 = folder "drawable/" of the assets, any other value = a file of the file system
     */
    public final int sourceType;

    /**
     * @param host       host providing context and bitmap cache
     * @param sourceType 1 = folder "drawable/" of the assets, any other value = a file of the file system
     */
    public GameContext(final GameHost host, final int sourceType) {
        this.host = host;
        this.sourceType = sourceType;
    }
}
