package de.peldatec.common.game.object.animation.android;

import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Defines a movement animation
 *
 */
public class MovementAnimation extends Animation {

    private static final int SERIALIZATION_VERSION = 2;
    /**
     * distance to move on x-axis
     */
    private float xDistance;
    /**
     * distance to move on y-axis
     */
    private float yDistance;
    /**
     * Was the final position calculated
     */
    private boolean wasFinalPosCalculated = false;
    /**
     * Was the final position applied
     */
    private boolean wasFinalPosApplied = false;
    /**
     * final x-position
     */
    private float finalXPos;
    /**
     * final y-position
     */
    private float finalYPos;
    /**
     * part of the distance still to move when the final position is calculated
     */
    private float remainingFraction = 1f;

    /**
     * Creates an animation.
     */
    private MovementAnimation() {
    }

    /**
     * Create a new movement animation which moves the sprite by the given distance.
     *
     * @param xDistance distance to move on x-axis
     * @param yDistance distance to move on y-axis
     */
    public static MovementAnimation createWithDistance(final float xDistance, final float yDistance) {
        final MovementAnimation a = new MovementAnimation();
        a.xDistance = xDistance;
        a.yDistance = yDistance;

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
        this.xDistance = in.readFloat();
        this.yDistance = in.readFloat();
        // Version 1 streams lack the final position and flags; these keep their defaults, so the
        // target is recomputed at the next update from the sprite's position plus the part of the
        // distance not yet moved.
        if (version >= 2) {
            this.finalXPos = in.readFloat();
            this.finalYPos = in.readFloat();
            wasFinalPosCalculated = in.readBoolean();
            wasFinalPosApplied = in.readBoolean();
        } else if (wasStarted() && getDuration() > 0) {
            this.remainingFraction = 1f - (float) Math.min(getElapsedTime(), getDuration()) / getDuration();
        }
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        // The target is fixed from the sprite's position at the first update, not at creation, so
        // the move is relative to wherever the sprite is when the animation starts running.
        if (!wasFinalPosCalculated) {
            wasFinalPosCalculated = true;
            finalXPos = getSprite().getX() + xDistance * remainingFraction;
            finalYPos = getSprite().getY() + yDistance * remainingFraction;
        }
        if (!isDurationExpired()) {
            // Each step is capped by the time left so the steps do not add up past the full
            // distance. For example, with duration 1000, elapsed 950 and delta 100, timeLeft is 50
            // and the sprite moves 5% of each distance.
            final long timeLeft = Math.max(0, getDuration() - getElapsedTime());

            getSprite().moveBy(this.xDistance * Math.min(delta, timeLeft) / getDuration(),
                    this.yDistance * Math.min(delta, timeLeft) / getDuration());
        } else if (!wasFinalPosApplied) {
            wasFinalPosApplied = true;
            // Snapping once to the stored target removes float rounding from the per-frame steps
            // and covers any part of the move that updates did not.
            getSprite().setLocation(finalXPos, finalYPos);
        }
    }

    /**
     * distance to move on x-axis
     */
    public float getXDistance() {
        return this.xDistance;
    }

    /**
     * distance to move on y-axis
     */
    public float getYDistance() {
        return this.yDistance;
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
        // Field order must match deserializeFrom: distances, final position, then both flags.
        out.writeFloat(this.xDistance);
        out.writeFloat(this.yDistance);
        out.writeFloat(this.finalXPos);
        out.writeFloat(this.finalYPos);
        out.writeBoolean(wasFinalPosCalculated);
        out.writeBoolean(wasFinalPosApplied);
    }
}
