package de.peldatec.common.game.object.animation.android;

import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The rotation animation rotates a sprite
 *
 */
public class RotationAnimation extends Animation {

    /**
     * Version 2 streams add the final rotation and both flags after the rotation amount.
     */
    private static final int SERIALIZATION_VERSION = 2;
    /**
     * rotation amount
     */
    private float rotation;
    /**
     * Was the final rotation calculated
     */
    private boolean wasFinalRotationCalculated = false;
    /**
     * Was the final rotation applied
     */
    private boolean wasFinalRotationApplied = false;
    /**
     * final rotation
     */
    private float finalRotation;

    /**
     * Creates an animation.
     */
    private RotationAnimation() {
    }

    /**
     * Create a new rotation animation
     *
     * @param rotation total amount to rotate in degrees
     */
    public static RotationAnimation createWithDegrees(final float rotation) {
        final RotationAnimation a = new RotationAnimation();
        a.rotation = rotation;

        return a;
    }

    /**
     * Read animation state from a serialization stream
     *
     * @param in stream to read from
     * @throws java.io.IOException in case of an IO error
     */
    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);

        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
        this.rotation = in.readFloat();
        // Version 1 streams lack the final rotation and flags; the target is then recomputed from
        // the sprite's rotation at the next update.
        if (version >= 2) {
            this.finalRotation = in.readFloat();
            wasFinalRotationCalculated = in.readBoolean();
            wasFinalRotationApplied = in.readBoolean();
        }
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        if (!wasFinalRotationCalculated) {
            wasFinalRotationCalculated = true;
            // The target is fixed at the first update, relative to the rotation the sprite has at
            // that time.
            this.finalRotation = getSprite().getRotation() + this.rotation;
        }
        if (!isDurationExpired()) {
            // Each step is capped by the time left. For example, with rotation 90, duration 500,
            // timeLeft 20 and delta 40, the step is 90 * 20 / 500 = 3.6 degrees.
            final long timeLeft = Math.max(0, getDuration() - getElapsedTime());

            getSprite().setRotation(getSprite().getRotation() + this.rotation * Math.min(delta, timeLeft) / getDuration());
        } else if (!wasFinalRotationApplied) {
            wasFinalRotationApplied = true;
            // Snapping once to the exact target removes float rounding of the per-frame steps and
            // covers any part that updates did not.
            getSprite().setRotation(finalRotation);
        }
    }

    /**
     * total rotation amount
     */
    public float getRotation() {
        return this.rotation;
    }

    /**
     * Store animation state in a serialization stream
     *
     * @param out stream to write to
     * @throws java.io.IOException in case of an IO error
     */
    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);

        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        // Field order must match deserializeFrom: rotation, final rotation, then both flags.
        out.writeFloat(this.rotation);
        out.writeFloat(this.finalRotation);
        out.writeBoolean(wasFinalRotationCalculated);
        out.writeBoolean(wasFinalRotationApplied);
    }
}
