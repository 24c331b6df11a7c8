package de.peldatec.common.game.object;

import app.common.util.Point2;

/**
 * An object placed in the game world: a tile, a sprite or a tile map.
 */
public interface GameObject {

    /**
     * @return x component of the location in pixels
     */
    float getX();

    /**
     * @return y component of the location in pixels
     */
    float getY();

    /**
     * @return location in pixels
     */
    Point2 getLocation();

    /**
     * Move the object.
     *
     * @param x new x component of the location in pixels
     * @param y new y component of the location in pixels
     */
    void setLocation(float x, float y);
}
