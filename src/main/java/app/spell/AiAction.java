package app.spell;

import de.peldatec.common.game.object.animation.android.RotationAnimation;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.common.util.Point2;

/**
 * An action a creature performs in one game round: moving, attacking, casting a spell, opening a
 * door and so on. A creature queues actions and executes one per round.
 */
public abstract class AiAction {

    /**
     * The creature performing the action
     */
    public final CreatureSprite sprite;

    /**
     * The creature performing the action, under the name the spells use for it
     */
    public final CreatureSprite caster;

    /**
     * Create an action
     *
     * @param sprite creature performing the action
     */
    public AiAction(final CreatureSprite sprite) {
        this.sprite = sprite;
        this.caster = sprite;
    }

    /**
     * Perform the action
     *
     * @return the action that was performed, or null if nothing could be done
     */
    public abstract AiAction execute();

    /**
     * Check whether the action can be executed now
     *
     * @return true if the action can be executed
     */
    public boolean canExecute() {
        return true;
    }

    /**
     * Get the number of rounds this action still needs, including the current one
     *
     * @return remaining steps
     */
    public int getRemainingSteps() {
        return 1;
    }

    /**
     * Get the noise this action makes, which lets other creatures hear the acting creature
     *
     * @return noise level
     */
    public VolumeLevel getVolumeLevel() {
        return VolumeLevel.NORMAL;
    }

    /**
     * Get the game the action takes place in
     *
     * @return game
     */
    public DungeonCrawlGame getGame() {
        return this.sprite.getGame();
    }

    /**
     * Check whether the player sees this action: the hero's own actions and those of visible
     * creatures are shown with animations and log messages
     *
     * @return true if the action is shown to the player
     */
    public boolean isShownToPlayer() {
        return this.sprite instanceof HeroSprite || this.sprite.isVisible();
    }

    /**
     * Turn the acting creature towards the given tile
     *
     * @param tileLocation tile to face
     */
    public void face(final Point2 tileLocation) {
        final RotationAnimation rotation = this.sprite.createRotationAnimationFor(tileLocation.subtract(this.sprite.getTileLocation()));

        if (rotation != null) {
            // only the latest rotation counts
            this.sprite.getAnimations().removeIf(animation -> animation instanceof RotationAnimation);
            this.sprite.addAnimation(rotation);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + this.sprite + ")";
    }
}
