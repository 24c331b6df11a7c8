package de.peldatec.common.game.android;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Cache for loaded bitmaps, limited by the number of bytes of the bitmaps.
 */
public final class BitmapCache extends LruCache<Integer, Bitmap> {

    /**
     * @param maxSize maximum number of bytes of all cached bitmaps
     */
    public BitmapCache(final int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(final Integer key, final Bitmap value) {
        return value.getByteCount();
    }
}
