/*
 * Implements the game's PaintCanvas by forwarding each call straight to an Android Canvas held in
 * a public field, which BasicGameView sets before each frame is drawn. Numbers and tiles are drawn
 * as text, using the string cache shared with BufferedCanvas, so each number is turned into a
 * string only once across both canvases.
 */
package gameview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import de.peldatec.common.game.android.PaintCanvas;

/**
 * Game canvas that draws directly onto the screen's canvas of the current frame
 */
public final class SimpleRenderer implements PaintCanvas {

    /**
     * canvas of the frame being drawn
     */
    public Canvas canvas;
    /**
     * color the screen is cleared with
     */
    public int color = Color.BLACK;

    @Override
    public void drawBitmap(final Bitmap bitmap, final float x, final float y) {
        // A null paint draws the bitmap with default paint settings.
        this.canvas.drawBitmap(bitmap, x, y, null);
    }

    @Override
    public void drawTile(final int tileId, final float cx, final float cy, final Paint paint) {
        // A tile is drawn as the text of its id, exactly like a number.
        drawNumber(tileId, cx, cy, paint);
    }

    @Override
    public void setTransform(final Matrix matrix) {
        // Replaces the canvas's current matrix rather than combining with it; on Android a null
        // matrix resets it to the identity.
        this.canvas.setMatrix(matrix);
    }

    @Override
    public void clear() {
        this.canvas.drawColor(this.color);
    }

    @Override
    public void drawString(final String text, final float cx, final float cy, final Paint paint) {
        this.canvas.drawText(text, cx, cy, paint);
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public void drawBitmapWithMatrix(final Bitmap bitmap, final Matrix matrix, final Paint paint) {
        this.canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public int getHeight() {
        return this.canvas.getHeight();
    }

    @Override
    public int getWidth() {
        return this.canvas.getWidth();
    }

    @Override
    public void drawRect(final float x1, final float y1, final float x2, final float y2, final Paint paint) {
        this.canvas.drawRect(x1, y1, x2, y2, paint);
    }

    @Override
    public void drawNumber(final int number, final float x, final float y, final Paint paint) {
        // The cache is looked up first; on a miss the string is built and stored, e.g. 42 becomes
        // "42" and later draws of 42 reuse that string.
        String text = BufferedCanvas.numberStrings.get(number);

        if (text == null) {
            text = Integer.toString(number);
            BufferedCanvas.numberStrings.put(number, text);
        }
        this.canvas.drawText(text, x, y, paint);
    }
}
