package de.peldatec.common.game.android;

import android.graphics.Matrix;

/**
 * Defines the getter for getting a matrix that may be used to draw one of our sprites
 */
public interface MatrixPaintable {

    /**
     * Get the matrix to draw a sprite of this instance
     *
     * @return  drawing matrix
     */
    Matrix getMatrix();
}
