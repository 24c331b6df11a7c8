package de.peldatec.common.game.object.animation;

import app.serialization.GameSerializable;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An animation holding a list of animations
 */
@Deprecated
public class MultiAnimation extends Animation {

    /**
     * version of this class for serialization
     */
    private static final int SERIALIZATION_VERSION = 1;
    /**
     * list of animations
     */
    private List<Animation> animations;

    /**
     * Use createFor() instead
     */
    private MultiAnimation() {
        // nothing special to do
    }

    /**
     * Instantiates a new MultiAnimation for a list of animation
     *
     * @param animations animation
     * @return new MultiAnimation
     */
    public static MultiAnimation createFor(final Animation... animations) {
        final MultiAnimation ma = new MultiAnimation();

        // The varargs array is copied into an ArrayList, so the list returned by getAnimations can
        // grow and shrink.
        ma.animations = new ArrayList<Animation>(Arrays.asList(animations));

        return ma;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        // The base Animation state comes first and this class's own version follows. This mirrors
        // the order in serializeTo.
        super.deserializeFrom(in);

        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(in), SERIALIZATION_VERSION, getClass());
        this.animations = new ArrayList<Animation>();
        for (int c = in.readInt(); c > 0; --c) {
            // Each child is created from the class name written by AppUtils.writeClassName and
            // then reads its own data.
            final GameSerializable anim = (GameSerializable) AppUtils.readObject(in);
            anim.deserializeFrom(in);
            this.animations.add((Animation) anim);
        }
    }

    /**
     * Gets the list of animations
     *
     * @return list of animations
     */
    public List<Animation> getAnimations() {
        return this.animations;
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        // Like the base class, this runs and clears pending start and finish actions of this
        // animation. For each child, its own serializeTo does the same.
        super.serializeTo(out);

        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        out.writeInt(this.animations.size());
        for (final Animation anim : this.animations) {
            AppUtils.writeClassName(out, anim);
            anim.serializeTo(out);
        }
    }

    @Override
    public void doUpdate(final long millis) {
    }
}
