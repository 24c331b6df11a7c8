package app.share;

import android.app.Activity;
import android.graphics.Matrix;
import android.util.Log;

import app.common.util.ServiceLocator;
import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.GameContext;
import de.peldatec.common.game.android.GameHost;
import de.peldatec.common.game.android.GameHostImpl;

import java.io.IOException;

/**
 * Loads the images a screen shows, e.g. the portraits of the merchants, ahead of time so that they
 * are taken from the bitmap cache when they are shown
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    /**
     * Load an image of the app's assets into the bitmap cache of the game, if the game runs
     *
     * @param activity activity that will show the image
     * @param fileName name of the image file
     */
    public static void preloadImage(final Activity activity, final String fileName) {
        final GameHost gameHost = (GameHost) ServiceLocator.instance.services.get(GameHost.class);

        try {
            synchronized (BitmapUtils.class) {
                BitmapUtils.loadImage(new GameContext(gameHost != null ? gameHost : new GameHostImpl(activity), 1), fileName, new Matrix(), null);
            }
        } catch (IOException e) {
            Log.w(ShareHelper.class.getSimpleName(), "Could not preload image " + fileName, e);
        }
    }
}
