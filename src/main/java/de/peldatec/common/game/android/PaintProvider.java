package de.peldatec.common.game.android;

import android.graphics.Paint;

/**
 * Defines the getter for getting a Paint object that may be used to draw one of our sprites
 */
public interface PaintProvider {

    /**
     * Get the paint to draw a sprite of this instance
     *
     * @return  paint
     */
    Paint getPaint();
}
