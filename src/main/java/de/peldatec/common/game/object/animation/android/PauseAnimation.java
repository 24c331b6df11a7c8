package de.peldatec.common.game.object.animation.android;

import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An animation that does nothing but pauses
 *
 */
public class PauseAnimation extends Animation {

    private static final int SERIALIZATION_VERSION = 1;

    /**
     * Create a new animation
     */
    private PauseAnimation() {
    }

    /**
     * Create a new animation
     */
    public static PauseAnimation create() {
        // doUpdate does nothing, so this animation has an effect only through the timing of its
        // base class.
        return new PauseAnimation();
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

        // The version is still written and checked with no data after it, so fields can be added
        // behind a new version.
        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        // we do nothing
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

        // Must stay in step with deserializeFrom, which reads only this version.
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
    }
}
