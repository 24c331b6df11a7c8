package de.peldatec.dungeoncrawl.android.object;

import android.graphics.Matrix;
import android.graphics.Paint;

import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.common.game.object.android.AndroidSprite;

import graphics.MatrixOperation;

/**
 * A text such as gained points or hits, shown over a sprite while it moves and fades out.
 */
public class PointsFadingOutEffect extends AndroidSprite {

    /**
     * the text to show
     */
    private String text;
    /**
     * paint for the text, a copy whose alpha follows the effect's visibility
     */
    private Paint textPaint;
    /**
     * alpha of the paint the effect was created with
     */
    private int alpha;

    /**
     * Create the effect.
     *
     * @param text  text to show
     * @param paint style of the text
     * @return created effect
     */
    public static PointsFadingOutEffect getInstance(final String text, final Paint paint) {
        final PointsFadingOutEffect result = new PointsFadingOutEffect();

        result.text = text;
        result.textPaint = new Paint(paint);
        result.alpha = paint.getAlpha();

        return result;
    }

    /**
     * Paints the text at the position the tile's paint matrix gives, with the effect's visibility.
     */
    @Override
    public void paint(final PaintCanvas c, final int x, final int y) {
        final Matrix m = calculateAndSetPaintMatrix(x, y, MatrixOperation.ALL);
        final float[] position = {0, 0};

        m.mapPoints(position);
        this.textPaint.setAlpha((int) (this.alpha * getVisibility()));
        c.drawString(this.text, position[0], position[1], this.textPaint);
    }
}
