package de.peldatec.common.game.object;

/**
 * Settings for the collision detection of a tile.
 */
public final class CollisionDetectionParameters {

    /**
     * true = compare the pixels of both images, false = compare their rectangles only
     */
    public final boolean usePixelPerfectCollision;
    /**
     * number of border pixels on each side which the collision detection ignores
     */
    public final int pixelsToIgnore;

    /**
     * Create the parameters.
     *
     * @param usePixelPerfectCollision true to compare the pixels of both images
     * @param pixelsToIgnore           number of border pixels on each side to ignore
     */
    public CollisionDetectionParameters(final boolean usePixelPerfectCollision, final int pixelsToIgnore) {
        this.usePixelPerfectCollision = usePixelPerfectCollision;
        this.pixelsToIgnore = pixelsToIgnore;
    }
}
