package graphics;

/**
 * The point of a tile its location refers to
 */
public enum AnchorPoint {
    /**
     * the location is the tile's top left corner
     */
    TOP_LEFT,
    /**
     * the location is the tile's center
     */
    CENTER
}
