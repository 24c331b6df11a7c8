package de.peldatec.common.game.android;

import android.content.Context;

/**
 * Game host for loading images of an activity while no game exists; images are not cached.
 */
public final class GameHostImpl implements GameHost {

    /**
     * context to read the assets from
     */
    public final Context context;

    /**
     * @param context context to read the assets from
     */
    public GameHostImpl(final Context context) {
        this.context = context;
    }

    @Override
    public BitmapCache getBitmapCache() {
        return null;
    }

    @Override
    public Context getContext() {
        return this.context;
    }
}
