package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Reusable settings for decoding images: OPAQUE for images without alpha channel (jpg), STANDARD for all others.
 */
public enum GameSettings {
    OPAQUE(Bitmap.Config.RGB_565), STANDARD(Bitmap.Config.ARGB_8888);

    /**
     * buffer for the values of a transformation matrix
     */
    public final float[] matrixValues = new float[9];
    /**
     * options for decoding the images
     */
    public final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * matrix for scaling a decoded image
     */
    public final Matrix scaleMatrix = new Matrix();

    GameSettings(final Bitmap.Config config) {
        this.decodeOptions.inPreferredConfig = config;
    }
}
