package app.spell;

import de.peldatec.common.game.object.animation.android.PauseAnimation;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

/**
 * Lets a creature rest
 */
public final class RestAction extends AiAction {

    /**
     * Create a new action to let a creature rest
     *
     * @param caster caster for which we create the action
     */
    public RestAction(final CreatureSprite caster) {
        super(caster);
    }

    @Override
    public final AiAction execute() {
        // Only a hero rests; any other creature just returns this action without pausing.
        if (this.caster instanceof HeroSprite) {
            // The pause is 50 scaled by the game's duration multiplier over 1024: a multiplier of
            // 1024 gives 50, 2048 gives 100.
            this.caster.addAnimation(PauseAnimation.create().withDuration(this.caster instanceof HeroSprite ? this.caster.getGame().getDurationMult1024() * 50 / 1024 : 0));

            // if we are still in rest mode and have no other queued action, check whether to go on resting
            if (this.caster.getGame().hasGameMode(GameMode.REST) && !this.caster.hasQueuedAction()) {
                // if rest was successful, end it and process auto play queue if necessary
                if (this.caster.getCharacter().getDamageTaken().getHits() <= 0 && this.caster.getCharacter().getManaUsed() <= 0) {
                    // Rest ends only once no damage remains and no mana is spent.
                    this.caster.getGame().removeGameMode(GameMode.REST);

                    // if we had enabled auto play, we should now engage
                    if (this.caster.getGame().hasGameMode(GameMode.AUTO_PLAY) && this.caster instanceof HeroSprite) {
                        // With auto play on, it takes over as soon as resting is complete.
                        this.caster.addQueuedAction(new AutoPlayAction((HeroSprite) this.caster));
                    }
                } // otherwise keep resting unless auto play is enabled
                else if (!this.caster.getGame().hasGameMode(GameMode.AUTO_PLAY)) {
                    // Requeues a new rest action to continue next turn. With auto play on, no
                    // further rest is queued.
                    this.caster.addQueuedAction(new RestAction(this.caster));
                }
            }
        }

        return this;
    }

}
