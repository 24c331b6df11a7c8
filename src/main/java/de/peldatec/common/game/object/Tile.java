package de.peldatec.common.game.object;

import app.common.util.Rectangle;

/**
 * A tile with an image, painted at its location.
 */
public interface Tile extends GameObject, Cloneable {

    /**
     * Paint the tile relative to the upper left corner of the visible area.
     *
     * @param g           platform object to paint on
     * @param visibleArea area of the game world that is visible
     */
    void paint(Object g, Rectangle visibleArea);

    /**
     * @return true if the tile is visible
     */
    boolean isVisible();

    /**
     * @param viewport area of the game world that is visible
     * @return true if the tile lies in the viewport
     */
    boolean isInViewport(Rectangle viewport);

    /**
     * @return width of the tile's image in pixels
     */
    int getWidth();

    /**
     * @return height of the tile's image in pixels
     */
    int getHeight();
}
