package de.peldatec.common.game.object.animation.android;

import android.graphics.Bitmap;

import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import image.LoadedImage;

/**
 * Support exchanging an image after a given period of time
 *
 */
public class ExchangeImageAnimation extends Animation {

    /**
     * Checked on read against the value written by serializeTo; the image id and the exchange flag
     * follow it, in that order.
     */
    private static final int SERIALIZATION_VERSION = 1;
    /**
     * Flag indicates if we already set the new sprite
     */
    private boolean hasExchangedImage = false;
    /**
     * we need to remember the image ID
     */
    private transient Object imageId = null;
    /**
     * image to show, will be restored from the game via the image id only when needed
     */
    private LoadedImage image;

    /**
     * Use factory methods to create objects
     */
    private ExchangeImageAnimation() {
    }

    /**
     * Create a new animation which exchanges the image of a 2d object after a given time
     *
     * @param image image to show
     */
    public static de.peldatec.common.game.object.animation.android.ExchangeImageAnimation createForImage(final LoadedImage image) {
        de.peldatec.common.game.object.animation.android.ExchangeImageAnimation a = new de.peldatec.common.game.object.animation.android.ExchangeImageAnimation();
        a.image = image;

        return a;
    }

    /**
     * Read state from stream
     *
     * @param in stream to read from
     * @throws IOException if state can't be read
     */
    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);

        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(in), SERIALIZATION_VERSION, getClass());
        try {
            // Only the id is read; the image field is not set here, and getImage rebuilds it from
            // this id through the sprite's game while it is null.
            this.imageId = in.readObject();
        } catch (ClassNotFoundException e) {
            // An override may throw no checked exception beyond IOException, so
            // ClassNotFoundException is wrapped.
            throw new IOException(e);
        }
        this.hasExchangedImage = in.readBoolean();
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(long delta) {
        // The flag makes the exchange happen once, on the first update after the duration expires;
        // later updates do nothing.
        if (isDurationExpired() && !this.hasExchangedImage) {
            this.hasExchangedImage = true;
            getSprite().setImage(getImage());
        }
    }

    /**
     * The image to show
     */
    public LoadedImage getImage() {
        // The image is loaded lazily and only when the sprite is attached to a game; otherwise the
        // current field is returned, which may be null.
        if (this.image == null && getSprite() != null && getSprite().getGame() != null) {
            final Bitmap image = getSprite().getGame().loadImageById(this.imageId);
            if (image != null) {
                this.image = LoadedImage.create(this.imageId, image);
            } else {
                // An id the game cannot resolve throws here instead of leaving the image null.
                throw new IllegalArgumentException("Can't load image for id " + this.imageId);
            }
        }
        return this.image;
    }

    /**
     * Store state in stream
     *
     * @param out stream to write to
     * @throws IOException if object can't be written
     */
    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);

        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        // The id is stored, not the bitmap; getImage may load the image before its id is read.
        final LoadedImage current = getImage();
        out.writeObject(current != null ? current.id : this.imageId);
        out.writeBoolean(this.hasExchangedImage);
    }
}
