package de.peldatec.dungeoncrawl.android.effect;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base class for those {@link Effect}s that have a bonus attached to them
 *
 */
public abstract class EffectWithBonus extends AbstractEffect {

    /**
     * Versioned apart from AbstractEffect: the stream holds the base block, then this block with
     * its own marker.
     */
    private static final int SERIALIZATION_VERSION = 1;
    /**
     * the bonus that this effect adds
     */
    private int bonus;

    /**
     * default constructor for use in serializable framework
     */
    public EffectWithBonus() {
    }

    /**
     * Constructor to use in subclasses
     *
     * @param duration the duration of the effect in rounds until it expires
     * @param bonus the bonus to apply
     */
    public EffectWithBonus(final int duration, final int bonus) {
        super(duration);

        // The bonus may be negative; DistractionEffect stores its penalty here.
        this.bonus = bonus;
    }

    /**
     * @see app.serialization.GameSerializable#deserializeFrom(ObjectInputStream)
     */
    @Override
    public void deserializeFrom(final ObjectInputStream s) throws IOException {
        // The parent must be read before this marker, mirroring serializeTo; swapping the two
        // misaligns every later field.
        super.deserializeFrom(s);
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(s), SERIALIZATION_VERSION, getClass());
        bonus = s.readInt();
    }

    /**
     * @see #setBonus(int)
     */
    public int getBonus() {
        return bonus;
    }

    /**
     * @see app.serialization.GameSerializable#serializeTo(ObjectOutputStream)
     */
    @Override
    public void serializeTo(final ObjectOutputStream s) throws IOException {
        super.serializeTo(s);
        AppUtils.writeSerialVersion(s, SERIALIZATION_VERSION);
        s.writeInt(bonus);
    }

    /**
     * Set the bonus
     *
     * @param bonus the bonus to apply
     */
    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
