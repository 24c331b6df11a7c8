package de.peldatec.dungeoncrawl.android.effect;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Illumination effect with a given range.
 *
 */
public class IlluminationEffect extends AbstractEffect {

    /**
     * Version for the range block, which follows the AbstractEffect data in the stream.
     */
    private static final int SERIALIZATION_VERSION = 1;
    
    /** the illumination range */
    private int range;

    /**
     * Factory method to create the effect
     *
     * @param duration   the effect's duration
     * @param range the illumination range
     * @return the effect
     */
    public static IlluminationEffect createWithDurationAndRange(final int duration, final int range) {
        return new IlluminationEffect(duration, range);
    }

    /**
     * default constructor for use in serializable framework
     */
    public IlluminationEffect() {
    }

    /**
     * Create the illumination effect
     *
     * @param duration   the effect's duration
     * @param range the illumination range
     */
    private IlluminationEffect(final int duration, final int range) {
        super(duration);

        // The range is not checked, so any int, including 0 or a negative value, is stored.
        this.range = range;
    }

    /**
     * @see app.serialization.GameSerializable#deserializeFrom(ObjectInputStream)
     */
    @Override
    public void deserializeFrom(final ObjectInputStream s) throws IOException {
        super.deserializeFrom(s);
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(s), SERIALIZATION_VERSION, getClass());
        // Read after the parent's duration, in the same order serializeTo writes it.
        range = s.readInt();
    }

    @Override
    public String getOverlayImageId() {
        // No overlay; this effect returns null, as the Effect contract allows.
        return null;
    }

    /**
     * Get the illumination range
     *
     * @return the illumination range
     */
    public int getRange() {
        return range;
    }

    /**
     * @see app.serialization.GameSerializable#serializeTo(ObjectOutputStream)
     */
    @Override
    public void serializeTo(final ObjectOutputStream s) throws IOException {
        super.serializeTo(s);
        AppUtils.writeSerialVersion(s, SERIALIZATION_VERSION);
        s.writeInt(range);
    }
}
