package de.peldatec.common.game.object.animation;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.common.game.object.Updatable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.serialization.GameSerializable;

import app.util.AppUtils;

/**
 * Represents an animation. Subclasses provide the purpose of animation, i.e. increasing score etc.
 * Take care, that you may create, but do not start animations outside the game thread, i.e. during
 * collision checks etc.!
 */
public abstract class Animation implements GameSerializable, Updatable {

    /**
     * version of this class for serialization
     */
    private static final int SERIALIZATION_VERSION = 2;
    /**
     * elapsed time, negative if animation hasn't yet started, must be reset explicitely for resuming an animation that should take longer
     */
    protected long elapsedTime = Long.MIN_VALUE;
    /**
     * overall duration
     */
    protected long duration;
    /**
     * opional action that should be performed on start
     */
    protected Runnable onStartAction = null;
    /**
     * optional action that should be performed as the last step of the animation
     */
    protected Runnable postFinishAction = null;
    /**
     * sprite to which this animation belongs
     */
    private AndroidSprite sprite;
    /**
     * set with the tags of this animation
     */
    private final Set<String> tags = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Deserializes the animation
     */
    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        final int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
        this.elapsedTime = in.readLong();
        this.duration = in.readLong();
        // The && short-circuits, so the flag is only present in and read from version 1 streams.
        // The stored object is read so the stream position stays correct, and then dropped.
        if (version < 2 && in.readBoolean()) {
            // older versions stored an additional object which is read and discarded
            final GameSerializable object = (GameSerializable) AppUtils.readObject(in);

            object.deserializeFrom(in);
        }
        // Actions are Runnables and are never written. After loading, an animation has no pending
        // actions.
        this.onStartAction = null;
        this.postFinishAction = null;
    }

    /**
     * Executes the post finish action
     */
    public void executePostFinishAction() {
        // Must only be called when hasPostFinishAction() is true. Clearing the field afterwards
        // makes the action run at most once.
        this.postFinishAction.run();
        this.postFinishAction = null;
    }

    /**
     * Executes the onStart action
     */
    public void executePreStartAction() {
        // Must only be called when hasPreStartAction() is true. Clearing the field afterwards
        // makes the action run at most once.
        this.onStartAction.run();
        this.onStartAction = null;
    }

    /**
     * Finishes the animation
     */
    public void finish() {
        // Long.MAX_VALUE makes isDurationExpired() true for any duration. isFinished() stays false
        // while a post-finish action is still pending.
        this.elapsedTime = Long.MAX_VALUE;
    }

    /**
     * Gets the overall duration of the animation
     *
     * @return duration or Long.MAX_VALUE for an endless duration
     */
    public long getDuration() {
        return this.duration;
    }

    /**
     * Gets the elapsed time for this animation, may be negative if animation hasn't yet been started
     *
     * @return time for elapsed animation
     */
    public long getElapsedTime() {
        return this.elapsedTime;
    }

    /**
     * Gets the optional action that should be performed on start
     *
     * @return onStart action or null if not set
     */
    public Runnable getOnStartAction() {
        return this.onStartAction;
    }

    /**
     * Gets the optional action that should be performed as the last step of the animation
     *
     * @return postFinish action or null if not set
     */
    public Runnable getPostFinishAction() {
        return this.postFinishAction;
    }

    /**
     * Gets the sprite to which this animation belongs, may be null
     *
     * @return reference to sprite or null
     */
    public AndroidSprite getSprite() {
        return this.sprite;
    }

    /**
     * Get the set of tags for this animation
     *
     * @return set of tags
     */
    public Set<String> getTags() {
        return tags;
    }

    /**
     * Indicates if the animation has not yet started because of a start delay, i.e. its elapsed time is still negative.
     * This could be the case, if withStartDelay() was used so the animation will start with a delay.
     *
     * @return true==animation has a start delay
     */
    public boolean hasDelay() {
        // Long.MIN_VALUE is the "not started, no delay" marker. Any value between MIN_VALUE/2 and
        // 0 comes from withStartDelay. withStartDelay(1000) gives -1000, which counts as a delay.
        return this.elapsedTime > Long.MIN_VALUE / 2 && this.elapsedTime < 0;
    }

    /**
     * Checks if this animation has still an action that should be executed upon its finish
     *
     * @return true if there is a post finish action that has not yet been executed
     */
    public boolean hasPostFinishAction() {
        return this.postFinishAction != null;
    }

    /**
     * Checks if this animation has still an action that should be executed upon its start
     *
     * @return true if there is an action that should be performed on start and that has not yet been executed
     */
    public boolean hasPreStartAction() {
        return this.onStartAction != null;
    }

    /**
     * Indicates that the animation duration expired
     *
     * @return true if animation duration expired
     */
    public boolean isDurationExpired() {
        return this.elapsedTime >= getDuration();
    }

    /**
     * Checks if this animation has finished
     *
     * @return true if elapsed duration is at least as long as duration and there is no further action to perform, false otherwise
     */
    public boolean isFinished() {
        // A post-finish action keeps the animation counted as running until it has been executed.
        return isDurationExpired() && !hasPostFinishAction();
    }

    /**
     * Indicates that this animation was started and hasn't yet finished
     *
     * @return true if animation was started and hasn't yet finished
     */
    public boolean isRunning() {
        return wasStarted() && !isFinished();
    }

    /**
     * Serializes the animation
     */
    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        out.writeLong(this.elapsedTime);
        out.writeLong(this.duration);
        // Serializing has side effects. Any pending start and finish actions run now and are
        // cleared, because the stream cannot hold them.
        if (hasPreStartAction()) {
            executePreStartAction();
        }
        if (hasPostFinishAction()) {
            executePostFinishAction();
        }
    }

    /**
     * Sets the sprite to which this animation belongs
     *
     * @param sprite reference to sprite or null
     * @return reference to this animation
     */
    public <T extends Animation> T setSprite(final AndroidSprite sprite) {
        this.sprite = sprite;

        // The cast is unchecked. Choosing the wrong T gives a ClassCastException at the call site.
        return (T) this;
    }

    /**
     * Updates the current animation.
     * Updates the elapsed duration and performs an optional onStart() action if the animation just started.
     * This method only works for negative 'elapsedTime' values if 'withStartDelay()' was used before.
     * Subclasses should override doUpdate() for providing additional handling, e.g. for switching sprite frames.
     *
     * @param millis duration for the update
     */
    @Override
    public void update(final long millis) {
        // The marker is replaced with 0 before millis is added, so Long.MIN_VALUE itself is never
        // incremented.
        if (!hasDelay() && !wasStarted()) {
            // the animation starts now
            this.elapsedTime = 0;
        }
        // update elapsed duration, saturating at Long.MAX_VALUE (e.g. after finish())
        if (millis > 0 && this.elapsedTime > Long.MAX_VALUE - millis) {
            this.elapsedTime = Long.MAX_VALUE;
        } else {
            this.elapsedTime += millis;
        }
        if (wasStarted()) {
            if (hasPreStartAction()) {
                executePreStartAction();
            }
            doUpdate(millis);
            // The post-finish action runs in the same update in which elapsed time reaches the
            // duration.
            if (isDurationExpired() && hasPostFinishAction()) {
                executePostFinishAction();
            }
        }
    }

    /**
     * Apply the animation-specific result for a duration
     *
     * @param millis duration for the update
     */
    public abstract void doUpdate(long millis);

    /**
     * Checks if this animation was started already
     *
     * @return true if animation was started already
     */
    public boolean wasStarted() {
        return this.elapsedTime >= 0;
    }

    /**
     * Sets the overall duration of animation
     *
     * @param duration milliseconds to animate, must be >0 (should not be Long.MAX_VALUE since this would result in a neverending animation which should usually be implemented without use of this framework!)
     * @return reference to this animation
     */
    public <T extends Animation> T withDuration(final long duration) {
        this.duration = duration;

        return (T) this;
    }

    /**
     * Sets an optional action that should be performed on start
     *
     * @param onStartAction onStart action
     * @return reference to this animation
     */
    public <T extends Animation> T withOnStartAction(final Runnable onStartAction) {
        this.onStartAction = onStartAction;

        return (T) this;
    }

    /**
     * Sets an optional action that should be performed as the last step of the animation
     * The action is executed, when isDurationExpired() gets true.
     *
     * @param postFinishAction postFinish action
     * @return reference to this animation
     */
    public <T extends Animation> T withPostFinishAction(final Runnable postFinishAction) {
        this.postFinishAction = postFinishAction;

        return (T) this;
    }

    /**
     * Sets an optional start delay for the animation.
     * If no delay is set, the animation will be started automatically.
     *
     * @param startDelay delay for the animation start in milliseconds
     * @return reference to this animation
     */
    public <T extends Animation> T withStartDelay(final long startDelay) {
        // This also overwrites the elapsed time of an animation that has already started.
        // withStartDelay(0) makes it count as started at once.
        this.elapsedTime = -startDelay;

        return (T) this;
    }

    /**
     * Add a tag to this animation
     *
     * @param tag meaning of tag
     * @return reference to this animation
     */
    public <T extends Animation> T withTag(final String tag) {
        // Tags go into a synchronized set, so they may be added from outside the game thread.
        getTags().add(tag);

        return (T) this;
    }
}
