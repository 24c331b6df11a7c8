package location;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.common.game.object.android.AndroidTileMap;

import app.common.util.Point2;
import app.common.util.Rectangle;
import graphics.AnchorPoint;

/**
 * Location helpers shared by tiles, tile maps and sprites, and the search radius of the path
 * finding
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Get the location of a tile
     *
     * @param tile tile
     * @return location in pixels
     */
    public static Point2 getLocation(final AndroidTile tile) {
        return Point2.of((int) tile.getX(), (int) tile.getY());
    }

    /**
     * Get the location of a tile map
     *
     * @param map tile map
     * @return location in pixels
     */
    public static Point2 getLocation(final AndroidTileMap map) {
        return Point2.of((int) map.getX(), (int) map.getY());
    }

    /**
     * Move a tile
     *
     * @param tile     tile
     * @param location new location in pixels
     */
    public static void setLocation(final AndroidTile tile, final Point2 location) {
        tile.setLocation(location.x, location.y);
    }

    /**
     * Move a tile map
     *
     * @param map      tile map
     * @param location new location in pixels
     */
    public static void setLocation(final AndroidTileMap map, final Point2 location) {
        map.setLocation(location.x, location.y);
    }

    /**
     * Check whether a tile overlaps the viewport; a tile anchored at its center extends half its
     * scaled size around its location
     *
     * @param tile     tile
     * @param viewport visible area in pixels, null before the tile was first painted
     * @return true if any part of the tile is visible
     */
    public static boolean isInViewport(final AndroidTile tile, final Rectangle viewport) {
        if (viewport == null) {
            return false;
        }
        final int width = (int) (tile.getWidth() * tile.getScale());
        final int height = (int) (tile.getHeight() * tile.getScale());
        final boolean centered = tile.getAnchorPoint() == AnchorPoint.CENTER;
        final int x = (int) tile.getX() - (centered ? width / 2 : 0);
        final int y = (int) tile.getY() - (centered ? height / 2 : 0);

        return Rectangle.intersects(x, y, width, height, viewport.location.x, viewport.location.y, viewport.size.width, viewport.size.height);
    }

    /**
     * Radius of the area the path finding searches in: the higher the AI mode, the farther it
     * searches
     *
     * @param aiMode AI mode: 1 for the hero's moves, 2 and 3 for monsters trying harder
     * @return radius in tiles
     */
    public static int radiusFor(final int aiMode) {
        return aiMode * 10;
    }
}
