package de.peldatec.dungeoncrawl.android.effect;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base class for effects that have a limited duration
 *
 */
public abstract class AbstractEffect implements Effect {

    /**
     * Version written before this class's fields. Bump it when the field layout changes so that
     * older saves fail the check instead of being misread.
     */
    private static final int SERIALIZATION_VERSION = 1;
    /**
     * the duration of the effect in rounds
     */
    private int duration;

    /**
     * default constructor for use in serializable framework
     */
    public AbstractEffect() {
    }

    /**
     * Constructor to use in subclasses
     *
     * @param duration the duration of the effect in rounds until it expires
     */
    public AbstractEffect(int duration) {
        this.duration = duration;
    }

    /**
     * Reduce the duration of the spell effect
     * @param d the number by which to reduce the duration
     */
    @Override
    public void decreaseDurationBy(final int d) {
        // There is no lower bound, so a duration can drop below zero; isActive treats any such
        // value as expired.
        duration -= d;
    }

    /**
     * @see app.serialization.GameSerializable#deserializeFrom(ObjectInputStream)
     */
    @Override
    public void deserializeFrom(final ObjectInputStream s) throws IOException {
        // Reads must mirror serializeTo exactly: the version first, then the duration.
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(s), SERIALIZATION_VERSION, getClass());
        duration = s.readInt();
    }

    /**
     * @see Effect#getDuration()
     */
    @Override
    public int getDuration() {
        return duration;
    }

    /**
     * @see Effect#isActive()
     */
    @Override
    public boolean isActive() {
        // Zero counts as expired, so an effect created with a duration of 0 or less is never
        // active.
        return duration > 0;
    }

    /**
     * @see app.serialization.GameSerializable#serializeTo(ObjectOutputStream)
     */
    @Override
    public void serializeTo(final ObjectOutputStream s) throws IOException {
        AppUtils.writeSerialVersion(s, SERIALIZATION_VERSION);
        s.writeInt(duration);
    }

    /**
     * Set the duration of the spell effect
     * 
     * @param newDuration  the new duration
     */
    public void setDuration(final int newDuration) {
        duration = newDuration;
    }
}
