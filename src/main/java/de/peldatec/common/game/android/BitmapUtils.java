package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseIntArray;

import app.common.util.ServiceLocator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * Utility functions for dealing with images
 *
 */
public abstract class BitmapUtils {

    public static final HashMap colorCaches = new HashMap();

    static {
        new Matrix();
    }

    /**
     * Gets the transparency Masks for a certain bitmap.
     * Used for pixel perfect collision detection.
     *
     * @param bmp        Bitmap to build the transparency masks from
     * @param resolution log2 of the number of pixel columns covered by one mask bit
     * @return transparency mask data
     */
    public static long[] buildRowMasks(final Bitmap bmp, final int resolution) {
        final int bitsPerPixel = 1 << resolution;
        final long[] masks = new long[bmp.getHeight()];
        final int height = bmp.getHeight();
        final int width = bmp.getWidth();


        for (int y = 0; y < height; y++) {
            long mask = 0;
            long bitMask = Long.MIN_VALUE;

            for (int x = 0; x < width; x += bitsPerPixel) {
                for (int subX = 0; subX < bitsPerPixel; subX++) {
                    if (x + subX >= width)
                        break;

                    if (Color.alpha(bmp.getPixel(x + subX, y)) > 0) {
                        mask |= bitMask;
                        break;
                    }
                }

                bitMask >>>= 1;
            }

            masks[y] = mask;
        }

        return masks;
    }

    /**
     * Create a new <code>Paint</code> object
     *
     * @return a new <code>Paint</code> object
     */
    public static Paint createPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Gets the transparency Masks for a certain bitmap, using a cache keyed by the CRC32 of the bitmap's pixels.
     * Used for pixel perfect collision detection.
     *
     * @param bmp        Bitmap to get the transparency masks from
     * @param resolution log2 of the number of pixel columns covered by one mask bit
     * @param maskCache  cache for already calculated transparency masks
     * @return transparency mask data
     */
    public static long[] getCachedRowMasks(final Bitmap bmp, final int resolution, final LruCache maskCache) {
        final CRC32 map = new CRC32();
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        final int rowChunkSize = Math.max(1, 1024 / w);
        final byte[] line = new byte[w * 4 * rowChunkSize];
        final ByteBuffer intBuf = ByteBuffer.wrap(line);
        final IntBuffer buffer = intBuf.asIntBuffer();
        final int[] lineColors = new int[w * rowChunkSize];

        for (int i = 0; i < h; i += rowChunkSize) {
            final int rows = Math.min(h - i, rowChunkSize);
            intBuf.rewind();
            buffer.rewind();
            bmp.getPixels(lineColors, 0, w, 0, i, w, rows);
            buffer.put(lineColors);
            map.update(line, 0, w * 4 * rows);
        }

        final long key = map.getValue();
        long[] rowMasks = (long[]) maskCache.get(key);

        if (rowMasks == null) {
            rowMasks = buildRowMasks(bmp, resolution);
            maskCache.put(key, rowMasks);
        }

        return rowMasks;
    }

    /**
     * This method will load and cache a bitmap
     *
     * @param context         a game context specifying the source and the associated settings to be used
     * @param fileName        name of the file to load
     * @param matrix          matrix to use for loading the bitmap
     * @param preferredConfig bitmap config to decode with, null to use the default
     * @return bitmap
     */
    public static synchronized Bitmap loadImage(final GameContext context, final String fileName, final Matrix matrix, final Bitmap.Config preferredConfig) throws IOException {
        final GameSettings gameSettings = fileName.endsWith(".jpg") ? GameSettings.OPAQUE : GameSettings.STANDARD;
        final float[] matrixValues = gameSettings.matrixValues;
        matrix.getValues(matrixValues);
        final Integer key = fileName.hashCode() ^ Arrays.hashCode(matrixValues);
        final GameHost host = context.host;
        final LruCache<Integer, Bitmap> cache = host.getBitmapCache();
        Bitmap bitmap = cache != null ? cache.get(key) : null;

        if (bitmap == null || bitmap.isRecycled()) {
            Log.d("g", String.format("Game.loadImage (1): file %1$s, free mem=%2$s of %3$s", fileName, Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory()));

            // Read the bitmap from the file and scale it, source type 1 means the assets
            try (final InputStream is = context.sourceType == 1 ? host.getContext().getAssets().open("drawable/" + fileName) : new BufferedInputStream(new FileInputStream(fileName))) {
                final BitmapFactory.Options options = gameSettings.decodeOptions;

                if (matrix.isIdentity()) {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                } else {
                    matrix.getValues(matrixValues);

                    final float maxFactor = Math.min(1f / matrixValues[0], 1f / matrixValues[4]);
                    final Bitmap.Config previousConfig = options.inPreferredConfig;
                    final int previousSampleSize = options.inSampleSize;
                    final boolean previousScaled = options.inScaled;

                    // decode at half or quarter size if the image gets scaled down that much
                    options.inSampleSize = maxFactor >= 4 ? 4 : maxFactor >= 2 ? 2 : 1;
                    options.inScaled = false; // don't scale yet
                    options.inPreferredConfig = preferredConfig != null ? preferredConfig : previousConfig; // use the requested config if given
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    options.inPreferredConfig = previousConfig;

                    matrixValues[0] *= options.inSampleSize;
                    matrixValues[4] *= options.inSampleSize;
                    options.inSampleSize = previousSampleSize;
                    options.inScaled = previousScaled;
                    final Matrix scalingMatrix = gameSettings.scaleMatrix;
                    scalingMatrix.setValues(matrixValues);

                    // apply the remaining transformation
                    bitmap = transformBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), scalingMatrix);
                }
            }

            // Cache the bitmap for later reuse
            if (cache != null) {
                cache.put(key, bitmap);
            }
            Log.d("g", String.format("BitmapUtils.loadImage (2): file %1$s, free mem=%2$s of %3$s", fileName, Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory()));
        }

        return bitmap;
    }

    /**
     * Helper method for loading a game image scaled by a certain factor
     *
     * @param name  the name of the image to load
     * @param scale scaling factor to use
     * @param matrix the scaling matrix using the default scale factor
     * @return the scaled image
     */
    public static Bitmap loadScaledImage(final String name, final Matrix matrix, final float scale) throws IOException {
        // combine the given matrix with the additional scale factor
        final Matrix mat = new Matrix();

        mat.set(matrix);
        mat.postScale(scale, scale);
        return BitmapUtils.loadGameImage(name, mat, null);
    }

    /**
     * A short way to load bitmaps from the assets
     *
     * @param name name of the image
     * @param matrix scaling matrix
     * @param preferredConfig preferred bitmap config
     * @return the image
     */
    public static Bitmap loadGameImage(final String name, final Matrix matrix, final Bitmap.Config preferredConfig) throws IOException {
        Bitmap bitmap;

        final GameHost host = ServiceLocator.instance.get(GameHost.class);

        bitmap = BitmapUtils.loadImage(new GameContext(host, 1), name, matrix, preferredConfig);

        return bitmap;
    }

    /**
     * Boost the saturation of a bitmap by a certain degree.
     *
     * @param original original bitmap
     * @return transformed bitmap
     */
    public static Bitmap boostSaturation(final Bitmap original) {
        final ColorMatrix cm = new ColorMatrix(new float[]{0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 1, 0});

        final float level = 1.5f;

        cm.setSaturation(level);

        final Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = createPaint();

        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(original, 0, 0, paint);

        return bitmap;
    }

    /**
     * Reduce a bitmap to a blocky look using only colors of the given palette.
     *
     * @param original    original bitmap
     * @param blockSize   factor for block size
     * @param colorLookup palette
     * @return the transformed bitmap
     */
    public static Bitmap retroStyle(final Bitmap original, int blockSize, final ArrayList<Integer> colorLookup) {
        long start = System.nanoTime();
        final int w = original.getWidth();
        final int h = original.getHeight();
        final double blockWidth = (double) w / blockSize;
        final double blockHeight = (double) h / blockSize;
        final int bw = (int) Math.ceil(blockWidth);
        final int bh = (int) Math.ceil(blockHeight);
        final Bitmap small = Bitmap.createScaledBitmap(original, bw, bh, true); // lower the resolution
        final Bitmap mutableSmall = !small.isMutable() ? small.copy(original.getConfig(), true) : small;
        final int count = bw * bh;
        int[] pixels = new int[count];

        mutableSmall.getPixels(pixels, 0, bw, 0, 0, bw, bh);

        final SparseIntArray colors = new SparseIntArray();

        for (int p = 0; p < pixels.length; p++) {
            int sourcePixel = pixels[p];

            if (Color.alpha(sourcePixel) > 0) {
                // keep only the upper four bits of each channel
                final int simplifiedColor = sourcePixel & 0xf0f0f0f0;
                int pos = colors.indexOfKey(simplifiedColor);
                int color;

                if (pos < 0) {
                    // find the best matching color in the palette
                    color = colorLookup.get(0);
                    int minGap = ColorQuantizer.colorDistance(simplifiedColor, color);
                    final int colorCount = colorLookup.size();

                    for (int i = 1; i < colorCount; i++) {
                        final int candidate = colorLookup.get(i);
                        final int gap = ColorQuantizer.colorDistance(simplifiedColor, candidate);

                        if (gap < minGap) {
                            color = candidate;
                            minGap = gap;
                        }
                    }
                    colors.put(simplifiedColor, color);
                } else {
                    color = colors.valueAt(pos);
                }
                pixels[p] = color;
            }
        }
        mutableSmall.setPixels(pixels, 0, bw, 0, 0, bw, bh);

        final Bitmap result = Bitmap.createScaledBitmap(mutableSmall, bw * blockSize, bh * blockSize, false);
        long end = System.nanoTime();

        Log.d("g", String.format("Required %1$sms to retro-style the image with size %2$sx%3$s pixels", (end - start) / 1000000L, w, h));

        return result;
    }

    /**
     * Write a bitmap to a file
     *
     * @param bitmap bitmap to write
     * @param target the target file
     */
    public static void saveImage(final Bitmap bitmap, final File target) throws IOException {
        // Save image to the file
        target.createNewFile();

        final BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(target));
        try {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);

            fos.flush();
        } finally {
            fos.close();
        }

        Log.d("g", String.format("Game.saveImage (1): file %1$s, free mem=%2$s of %3$s", target.getName(), Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory()));
    }

    /**
     * Transforms the bitmap according to the given matrix
     *
     * @param sourceBitmap the bitmap to transform
     * @param sw          width of the source image
     * @param sh          height of the source image
     * @param matrix      the transformation matrix for the bitmap
     * @return new bitmap that results from the transformation
     */
    public static synchronized Bitmap transformBitmap(final Bitmap sourceBitmap, final int sw, final int sh, final Matrix matrix) {
        final Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sw, sh, matrix, true);
        return bitmap;
    }
}
