package de.peldatec.common.game.object.android;

import de.peldatec.common.game.object.Updatable;
import de.peldatec.common.game.object.animation.Animation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A tile which can be animated and which takes part in the game's updates as long as it is active.
 */
public abstract class AndroidSprite extends AndroidTile implements Updatable {

    /**
     * the animations of this sprite; they run in parallel, use start delays to chain them
     */
    private List<Animation> animations = new CopyOnWriteArrayList<>();
    /**
     * inactive sprites are about to be removed from the game
     */
    private boolean active = true;

    /**
     * @return true if the sprite takes part in the game
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * @param active false if the sprite no longer takes part in the game
     */
    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Add an animation, which starts with the next update unless it has a start delay.
     *
     * @param animation animation to add
     */
    public void addAnimation(final Animation animation) {
        animation.setSprite(this);
        this.animations.add(animation);
    }

    /**
     * @return the live list of the animations which have not yet finished
     */
    public List<Animation> getAnimations() {
        return this.animations;
    }

    /**
     * @return true if an animation has not yet finished
     */
    public boolean hasRunningAnimation() {
        return this.animations.stream().anyMatch(animation -> !animation.isFinished());
    }

    /**
     * @param tag tag to look for
     * @return the animations which carry the tag
     */
    public List<Animation> determineAnimationsWithTag(final String tag) {
        return this.animations.stream().filter(animation -> animation.getTags().contains(tag)).collect(Collectors.toList());
    }

    /**
     * Determine when the last of the animations will have ended, e.g. to start a new animation afterwards.
     *
     * @return max remaining duration of the animations in milliseconds, 0 for no animations
     */
    public long determineEndOfLastAnimation() {
        // an animation that has neither started nor has a delay counts with its full duration
        return this.animations.stream()
                .mapToLong(animation -> animation.getDuration()
                        - (!animation.wasStarted() && !animation.hasDelay() ? 0L : animation.getElapsedTime()))
                .max().orElse(0L);
    }

    /**
     * Update all animations and drop those which have finished.
     *
     * @param millis milliseconds since the last update
     */
    @Override
    public void update(final long millis) {
        for (final Animation animation : this.animations) {
            animation.update(millis);
            if (animation.isFinished()) {
                this.animations.remove(animation);
            }
        }
    }

    /**
     * Clones the sprite; the clone starts without animations.
     *
     * @return the cloned sprite
     */
    @Override
    public AndroidSprite clone() {
        final AndroidSprite clone = (AndroidSprite) super.clone();

        clone.animations = new CopyOnWriteArrayList<>();

        return clone;
    }
}
