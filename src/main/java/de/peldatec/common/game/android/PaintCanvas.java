package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Canvas interface for painting the game's graphics.
 */
public interface PaintCanvas {

    void drawBitmap(final Bitmap bitmap, final float x, final float y);

    void drawTile(final int tileId, final float cx, final float cy, final Paint paint);

    void setTransform(final Matrix matrix);

    void clear();

    void drawString(final String text, final float cx, final float cy, final Paint paint);

    /**
     * Get the color of the canvas
     *
     * @return  canvas's color
     */
    int getColor();

    /**
     * The bitmap is placed by the matrix instead of by coordinates.
     */
    void drawBitmapWithMatrix(final Bitmap bitmap, final Matrix matrix, final Paint paint);

    /**
     * Get the height of the canvas
     *
     * @return  canvas's height
     */
    int getHeight();

    /**
     * Get the width of the canvas
     *
     * @return  canvas's width
     */
    int getWidth();

    /**
     * The rectangle is given by two points, x1/y1 and x2/y2.
     */
    void drawRect(final float x1, final float y1, final float x2, final float y2, final Paint paint);

    /**
     * Draw a number, e.g. hit points, without creating a new string for every frame.
     *
     * @param number number to draw
     * @param x      x position
     * @param y      y position
     * @param paint  paint to use
     */
    void drawNumber(final int number, final float x, final float y, final Paint paint);
}
