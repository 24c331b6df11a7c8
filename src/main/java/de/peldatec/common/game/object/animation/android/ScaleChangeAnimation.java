package de.peldatec.common.game.object.animation.android;

import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Changes the scaling of a sprite
 *
 */
public class ScaleChangeAnimation extends Animation {

    private static final int SERIALIZATION_VERSION = 1;
    /**
     * start scaling/zoom factor
     */
    private float startScaling;
    /**
     * final scaling/zoom factor
     */
    private float endScaling;

    /**
     * Create a new animation
     */
    private ScaleChangeAnimation() {
    }

    /**
     * Create a new animation which zooms an object to a certain scaling factor
     *
     * @param startScaling start scaling factor
     * @param endScaling   final scaling factor
     */
    public static ScaleChangeAnimation createWithScaling(final float startScaling, final float endScaling) {
        final ScaleChangeAnimation a = new ScaleChangeAnimation();
        a.startScaling = startScaling;
        a.endScaling = endScaling;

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
        // This read order must match serializeTo: start scaling, then end scaling.
        this.startScaling = in.readFloat();
        this.endScaling = in.readFloat();
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        if (!isDurationExpired()) {
            final long timeLeft = Math.max(0, getDuration() - getElapsedTime());

            // startScaling is used only through this difference; the sprite's scale is never set
            // to it, so the change applies relative to the current scale.
            final float changeInScaling = getEndScaling() - getStartScaling();

            // For example, with start 1, end 2, duration 1000 and delta 100, the scale grows by
            // 0.1 in this update; steps are capped by the time left.
            getSprite().setScale(getSprite().getScale() + changeInScaling * Math.min(delta, timeLeft) / getDuration());
        } else if (isDurationExpired()) {
            // This is checked on every update after expiry, so the end scale is applied again if
            // the sprite's scale changes later.
            if (getEndScaling() != getSprite().getScale()) {
                getSprite().setScale(getEndScaling());
            }
        }
    }

    /**
     * final scaling/zoom factor
     */
    public float getEndScaling() {
        return this.endScaling;
    }

    /**
     * start scaling/zoom factor
     */
    public float getStartScaling() {
        return this.startScaling;
    }

    /**
     * Write object to stream
     *
     * @param out stream to write to
     * @throws IOException if object can't be written
     */
    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);

        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        out.writeFloat(this.startScaling);
        out.writeFloat(this.endScaling);
    }
}
