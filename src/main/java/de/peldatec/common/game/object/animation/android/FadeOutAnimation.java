package de.peldatec.common.game.object.animation.android;

import android.graphics.Paint;

import de.peldatec.common.game.object.animation.Animation;
import de.peldatec.common.game.object.VisibilityState;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Fade out and then remove the sprite
 *
 */
public class FadeOutAnimation extends Animation {

    /**
     * Version 2 streams carry the paint and deactivation flags after the superclass state.
     */
    private static final int SERIALIZATION_VERSION = 2;
    /**
     * Is the paint set
     */
    private boolean wasPaintCreated = false;
    /**
     * Is the sprite deactivated
     */
    private boolean wasSpriteDeactivated = false;

    /**
     * Create a new animation
     */
    private FadeOutAnimation() {
    }

    /**
     * Create a new animation
     */
    public static FadeOutAnimation create() {
        return new FadeOutAnimation();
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

        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
        // A version 1 stream has no flags, so both stay false and the paint copy and the
        // deactivation are done again.
        if (version >= 2) {
            this.wasPaintCreated = in.readBoolean();
            this.wasSpriteDeactivated = in.readBoolean();
        }
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        if (!this.wasPaintCreated) {
            // The sprite gets its own copy of its paint, so the alpha changes below do not alter
            // the original Paint object.
            getSprite().setPaint(getSprite().getPaint() != null ? new Paint(getSprite().getPaint()) : new Paint());
            this.wasPaintCreated = true;
        }
        if (!isDurationExpired()) {
            // With remaining fraction f = (duration - elapsed) / duration, alpha = clamp(100 *
            // ln(2e * f), 0, 100) * 255 / 100. For example, f >= 0.5 gives 255, f = 0.25 gives 76,
            // and f below about 0.18 gives 0.
            final int alpha = (int) Math.max(0, Math.min(100, 100 * Math.log((double) (getDuration() - getElapsedTime()) * Math.E / getDuration() * 2))) * 255 / 100;

            if (getSprite().getPaint() == null) {
                getSprite().setPaint(new Paint());
            }
            // Alpha is only written when it moves into another band of 8; 76 and 79 share band 9,
            // so that change is skipped.
            if (alpha / 8 != getSprite().getPaint().getAlpha() / 8) {
                getSprite().getPaint().setAlpha(alpha);
            }
            getSprite().invalidate();
        } else if (!this.wasSpriteDeactivated) {
            // Runs once after expiry: the sprite is hidden and deactivated, not removed here.
            getSprite().setVisibilityState(VisibilityState.INVISIBLE);
            getSprite().setActive(false);
            getSprite().invalidate();
            this.wasSpriteDeactivated = true;
        }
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
        out.writeBoolean(this.wasPaintCreated);
        out.writeBoolean(this.wasSpriteDeactivated);
    }
}
