package de.peldatec.common.game.object.animation.android;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import de.peldatec.common.game.android.ColorQuantizer;
import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a glow animation for a tile by changing the used
 * paint's color filter at certain intervals
 *
 */
public class PulsatingGlowAnimation extends Animation {

    /**
     * Serialization version
     */
    private static final int SERIALIZATION_VERSION = 1;
    /**
     * The maximum glow level possible
     */
    private static final int MAX_GLOW_LEVEL = 70;
    /**
     * paint with the color filter to set for each level
     */
    private static final Map<Integer, Paint> GLOW_LEVEL_2_PAINT_MAP = new HashMap<>();
    /**
     * This is the length of one full bright-dark-bright cycle in milliseconds; it is serialized,
     * and doUpdate reads it on every update.
     */
    private int frequency = 2000; // time in milliseconds to go from brightest to darkest and back
    /**
     * original paint the tile was set to
     */
    private transient Paint oldPaint = null;
    /**
     * whether the original paint has been captured
     */
    private transient boolean oldPaintCaptured = false;

    /**
     * Create a new animation
     */
    private PulsatingGlowAnimation() {
    }

    static {
        // Level 0 has no paint, and doUpdate then shows the sprite's original paint. The static
        // map holds levels 0 to 7 and is shared by all instances.
        GLOW_LEVEL_2_PAINT_MAP.put(0, null);
        for (int i = 1, l = 7; i <= l; ++i) {
            final Paint p = new Paint();

            // enable anti-aliasing to make ultra-smooth drawing results possible
            p.setAntiAlias(true);

            // 70 / 7 = 10, so levels 1 to 7 get brightness offsets 10, 20, ... 70.
            final int value = i * (MAX_GLOW_LEVEL / l);

            // create color matrix which processes the given values
            final ColorMatrix colorMatrix = new ColorMatrix();
            float alter;
            // adjust the hue if requested
            alter = Math.min(180, Math.max(-180, 0));
            if (alter != 0) {
                // adjust range to 0 - 2 and convert to radians
                alter = alter / 180f * (float) Math.PI;
                final float r = alter, cosVal = (float) Math.cos(r), sinVal = (float) Math.sin(r);
                final float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;
                final float mat[] =
                        {
                            lumR + cosVal * (1 - lumR) + sinVal * -lumR, lumG + cosVal * -lumG + sinVal * -lumG, lumB + cosVal * -lumB + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * -lumR + sinVal * 0.143f, lumG + cosVal * (1 - lumG) + sinVal * 0.14f, lumB + cosVal * -lumB + sinVal * -0.283f, 0, 0,
                            lumR + cosVal * -lumR + sinVal * -(1 - lumR), lumG + cosVal * -lumG + sinVal * lumG, lumB + cosVal * (1 - lumB) + sinVal * lumB, 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                        };
                colorMatrix.postConcat(new ColorMatrix(mat));
            }
            // adjust the saturation, if requested
            alter = (int) Math.min(100, Math.max(-100, 0));
            if (alter != 0) {
                // adjust range 0 - 2
                if (alter < 0) {
                    alter = 127 + alter / 100f * 127;
                } else {
                    // interpolate between the neighbouring entries of the scale table
                    final float fraction = alter % 1;
                    final float scale;
                    if (fraction == 0) {
                        scale = (float) ColorQuantizer.SCALE_TABLE[(int) alter];
                    } else {
                        final int index = (int) alter;
                        scale = (float) ColorQuantizer.SCALE_TABLE[index + 1] * fraction + (1 - fraction) * (float) ColorQuantizer.SCALE_TABLE[index];
                    }
                    alter = scale * 127 + 127;
                }
                final float x = alter / 127;
                final float y = (127 - alter) * 0.5f;
                final float mat[] =
                        {
                            x, 0, 0, 0, y,
                            0, x, 0, 0, y,
                            0, 0, x, 0, y,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                        };
                colorMatrix.postConcat(new ColorMatrix(mat));
            }
            // adjust brightness if requested
            alter = Math.min(100, Math.max(-100, value));
            if (alter != 0) {
                // This matrix adds alter to R, G and B on the 0 to 255 scale and leaves alpha
                // unchanged; level 3 adds 30.
                final float mat[] =
                        {
                            1, 0, 0, 0, alter,
                            0, 1, 0, 0, alter,
                            0, 0, 1, 0, alter,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                        };
                colorMatrix.postConcat(new ColorMatrix(mat));
            }
            // adjust contrast if requested
            alter = Math.min(100, Math.max(-100, 0));
            if (alter != 0) {
                if (alter > 0) {
                    alter *= 3;
                }
                alter = 1 + (alter / 100);
                final float s = 0.3086f * (1 - alter), v = 0.6094f * (1 - alter), h = 0.082f * (1 - alter);
                final float mat[] =
                        {
                            s + alter, v, h, 0, 0,
                            s, v + alter, h, 0, 0,
                            s, v, h + alter, 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                        };
                colorMatrix.postConcat(new ColorMatrix(mat));
            }
            // Of the four steps, only brightness gets a non-zero input, so each level's filter
            // comes down to that offset.
            p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            // save paint settings for the given level
            GLOW_LEVEL_2_PAINT_MAP.put(i, p);
        }
    }

    /**
     * Create a new animation which creates a glow
     * by increasing and decreasing the tile's brightness
     *
     * @return animation object
     */
    public static PulsatingGlowAnimation create() {
        return new PulsatingGlowAnimation();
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

        // read serialization version
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(in), SERIALIZATION_VERSION, getClass());
        // read other data
        this.frequency = in.readInt();
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        if (!isDurationExpired()) {
            // The paint is captured on the first running update only, and level 0 and expiry
            // restore it. The field is transient, so it is not stored in the stream.
            if (!this.oldPaintCaptured) {
                this.oldPaint = getSprite().getPaint();
                this.oldPaintCaptured = true;
            }

            // set the correct level glow level
            final int steps = GLOW_LEVEL_2_PAINT_MAP.size(), frequency = getFrequency();
            // With 8 levels and the default 2000 ms, stepTime = 2000 / 16 = 125 ms, and
            // timeInCurrentCycle runs from 0 to 1999, giving raw levels 0 to 15. A frequency below
            // 16 makes stepTime 0, and the division then throws ArithmeticException.
            final int stepTime = frequency / (steps * 2), timeInCurrentCycle = (int) (getElapsedTime() % getFrequency());
            int glowLevel = timeInCurrentCycle / stepTime;
            // Raw levels 8 to 15 are mirrored to 7 down to 0, so the glow rises and then falls; t
            // = 1100 gives raw level 8, which is shown as 7.
            if (glowLevel >= steps) {
                glowLevel = (steps * 2 - 1) - glowLevel;
            }
            final Paint paint = GLOW_LEVEL_2_PAINT_MAP.get(glowLevel);
            // A null paint is the level 0 entry, which shows the original paint.
            if (paint != null) {
                getSprite().setPaint(paint);
            } else {
                getSprite().setPaint(this.oldPaint);
            }
        } else if (isDurationExpired()) {
            // restore old appearance
            getSprite().setPaint(this.oldPaint);
        }
    }

    /**
     * Get the frequency used by the animation, by default 2,000 ms
     *
     * @return frequency in milliseconds from brightest to darkest and back
     */
    public int getFrequency() {
        return this.frequency;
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
        out.writeInt(this.frequency);
    }

    /**
     * Set the frequency of the dimming-brightening process, by default 2,000 ms
     *
     * @param frequency the frequency to set
     */
    public PulsatingGlowAnimation withFrequency(final int frequency) {
        // The value is not validated here; see the step-time rule in doUpdate. Returns this for
        // chaining.
        this.frequency = frequency;

        return this;
    }
}
