package de.peldatec.common.game.android;

import android.content.Context;

/**
 * Provides what is needed to load the game's images: the context for the assets and the bitmap cache.
 */
public interface GameHost {

    /**
     * @return cache for loaded bitmaps, null to load without caching
     */
    BitmapCache getBitmapCache();

    /**
     * @return context to read the assets from
     */
    Context getContext();
}
