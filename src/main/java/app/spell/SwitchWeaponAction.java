package app.spell;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;

/**
 * Switch the weapons of a creature
 */
public final class SwitchWeaponAction extends AiAction {

    /**
     * Create a new action to let a creature switch its weapons
     *
     * @param caster caster for which we create the action
     */
    public SwitchWeaponAction(final CreatureSprite caster) {
        super(caster);
    }

    @Override
    public final AiAction execute() {
        // The caster must be an AiControllableSprite, or this cast throws ClassCastException.
        final AiControllableSprite creature = (AiControllableSprite) caster;

        // switch weapons
        creature.getCharacter().switchWeapons();

        // if we see the creature, we play the equip sound and display a message in the game log
        if (creature.isVisible()) {
            final DungeonCrawlGame game = creature.getGame();
            // The volume depends on where the creature stands.
            final float volume = creature.getGame().calculateVolumePercentForTileLocation(creature.getTileLocation(), VolumeLevel.SILENT);
            // The factory is initialised before it creates the sound animation.
            EffectFactory.getInstance(game);
            // The sound lasts 250 scaled by the duration multiplier over 1024 when animated,
            // otherwise 0.
            creature.addAnimation(EffectFactory.createSoundAnimation(
                    SoundEffect.EQUIP_SWORD,
                    volume,
                    this.isShownToPlayer() ? this.caster.getGame().getDurationMult1024() * 250 / 1024 : 0
            ));
            // The game log entry is written only when the creature is visible and the action is
            // animated.
            if (this.isShownToPlayer()) {
                final LogMessageWriter logger = this.caster.getGame().getGameLogEntryGenerator();
                logger.logNotice(String.format(logger.game.getL10NString(R.string.msg_characterChangedWeapon), creature.getNameForGameLog()));
            }
        }

        // The weapons switch even when unseen; only sound and log depend on visibility.
        return this;
    }

}
