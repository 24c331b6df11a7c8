/*
 * Lets a creature dispel a creature it summoned. execute requires that the caster can attack, the
 * summoned creature is alive and the caster owns it. It then ends resting mode, faces the target,
 * plays a loud spell sound and an overlay lasting getDuration, and fades the summoned sprite out
 * after that delay. The sprite is removed from the map when the fade ends. The dispel is logged
 * and the caster is made visible. If any condition fails, nothing changes and null is returned.
 */
package app.spell;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.animation.android.FadeOutAnimation;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;

/**
 * Action which causes the dispelling of a summoned creature.
 */
public final class DispelCreatureAction extends AiAction {

    /**
     * summoned creature
     */
    public final CreatureSprite summonedSprite;

    public DispelCreatureAction(final CreatureSprite sprite, final CreatureSprite summonedSprite) {
        super(sprite);

        this.summonedSprite = summonedSprite;
    }

    @Override
    public final VolumeLevel getVolumeLevel() {
        return VolumeLevel.LOUD;
    }

    @Override
    public final String toString() {
        return "DispelCreatureAction(summonedSprite=" + this.summonedSprite + ")";
    }

    @Override
    public final AiAction execute() {
        final CreatureSprite sprite = this.sprite;
        final GameCharacter character = sprite.getCharacter();
        final GameCharacter summonedCharacter = this.summonedSprite.getCharacter();
        // Stays null when any precondition fails; only a dispel that was carried out returns this
        // action.
        AiAction result = null;

        if (character.canAttack()
                && summonedCharacter.isAlive()
                && sprite.isOwnerOf(this.summonedSprite)) {
            sprite.getGame().removeGameMode(GameMode.REST);

            // turn towards the summoned creature
            face(this.summonedSprite.getTileLocation());

            final EffectFactory effectFactory = EffectFactory.getInstance(sprite.getGame());
            // The volume is computed for the caster's tile at LOUD, the same level getVolumeLevel
            // reports for this action.
            final float volumePercent = sprite.getGame().calculateVolumePercentForTileLocation(sprite.getTileLocation(), VolumeLevel.LOUD);

            // add spell sound effect
            sprite.addAnimation(effectFactory.createSoundAnimation(SoundEffect.SPELL, volumePercent, getDuration()));

            // The overlay on the summoned sprite lasts getDuration and starts with no delay (0L),
            // so it runs alongside the spell sound.
            effectFactory.addFadingOverlayEffect(this.summonedSprite,
                    "support-enchantment",
                    getDuration(), 0L
            );

            // fade out the dispelled creature and remove it from the map afterwards
            this.summonedSprite.updateStatusOverlaysFromEffectsAndDamage();
            // The fade starts once getDuration has passed and lasts 1000 scaled by the multiplier
            // over 1024, for example 1000 at a multiplier of 1024. The sprite is removed from the
            // map only in the post-finish action, so it stays on the map while fading.
            this.summonedSprite.addAnimation(
                    FadeOutAnimation.create()
                            .withStartDelay(getDuration())
                            .withDuration(1000 * effectFactory.game.getDurationMult1024() / 1024)
                            .withPostFinishAction(() -> {
                                removeFromMap();
                            })
            );

            final LogMessageWriter logWriter = sprite.getGame().getGameLogEntryGenerator();
            final String nameForGameLog = sprite.getNameForGameLog();
            final String summonedNameForGameLog = this.summonedSprite.getNameForGameLog();

            logWriter.logNotice(String.format(
                    logWriter.game.getL10NString(R.string.msg_characterDispelsCreature),
                    nameForGameLog, summonedNameForGameLog));

            // cancel stalking
            character.cancelStalking(character);

            // this makes it visible to players
            sprite.setVisibilityState(VisibilityState.VISIBLE);

            result = this;
        }

        return result;
    }

    private void removeFromMap() {
        this.sprite.getGame().getOrLoadMap().removeSprite(this.summonedSprite);
    }

    /**
     * Scales 250 by the multiplier over 1024 with integer division, for example a multiplier of
     * 1000 gives 244. The sound, the overlay and the fade start all use it, so they line up.
     */
    public final int getDuration() {
        final int duration = 250 * this.sprite.getGame().getDurationMult1024() / 1024;

        return duration;
    }
}
