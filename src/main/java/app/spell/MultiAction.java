/*
 * Bundles four unrelated actions behind one integer kind chosen at construction: descending to the
 * next level, healing, finishing an equipment change and reloading a weapon. execute switches on
 * kind, and each branch works on the acting sprite. The branches queue sound or pause animations
 * whose lengths scale with the game's duration multiplier and write game-log notices. Each branch
 * that completes returns the action itself.
 */
package app.spell;

import de.peldatec.common.game.object.animation.android.PauseAnimation;
import de.peldatec.dungeoncrawl.android.core.SimpleConsumer;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.ManeuverCategory;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.Optional;

public final class MultiAction extends AiAction {

    /**
     * 0 descends, 1 heals and 2 finishes an equipment change. Any other value, negative ones
     * included, reloads.
     */
    public final int kind;

    public MultiAction(int kind, final CreatureSprite sprite) {
        super(sprite);
        this.kind = kind;
    }

    @Override
    public final AiAction execute() {
        switch (this.kind) {
            case 0:
                return executeUpdateMovement(this.sprite);
            case 1:
                return executeAddHealEffect(this.sprite);
            case 2:
                return executeEquipment(this.sprite);
            default:
                return executeReload(this.sprite);
        }
    }

    private AiAction executeUpdateMovement(CreatureSprite sprite) {
        sprite.getGame().getMovementHandler().descendToNextLevel();

        return this;
    }

    /**
     * Casts to HeroSprite without a check, so kind 2 needs a hero; any other sprite raises
     * ClassCastException.
     */
    private AiAction executeEquipment(CreatureSprite sprite) {
        final HeroSprite heroSprite = (HeroSprite) sprite;
        final DungeonCrawlGame game = heroSprite.getGame();
        final int effectDelay = 250 * sprite.getGame().getDurationMult1024() / 1024;

        heroSprite.addAnimation(EffectFactory.getInstance(game).createSoundAnimation(SoundEffect.EQUIP_SWORD, 1.0F, effectDelay));

        final PlayerCharacter character = heroSprite.getCharacter();

        // a newly equipped missile weapon is not loaded yet
        character.setWeaponLoaded(!character.getWeaponData().isMissileWeapon());
        // The map is handed to the consumer only when getOrLoadMap returns non-null; with null the
        // consumer is skipped.
        Optional.ofNullable(sprite.getGame().getOrLoadMap()).ifPresent(new SimpleConsumer(17));

        final LogMessageWriter logWriter = sprite.getGame().getGameLogEntryGenerator();

        logWriter.logNotice(String.format(
                logWriter.game.getL10NString(R.string.msg_characterChangedEquipment),
                heroSprite.getCharacter().getName()));

        return this;
    }

    private AiAction executeReload(CreatureSprite sprite) {
        final DungeonCrawlGame game = sprite.getGame();

        // The weapon is marked loaded whether or not the sprite is visible. Only the sound and the
        // log entry depend on visibility.
        sprite.getCharacter().setWeaponLoaded(true);

        if (sprite.isVisible()) {
            float volumePercent = sprite.getGame().calculateVolumePercentForTileLocation(sprite.getTileLocation(),
                    VolumeLevel.SILENT);
            // The delay is 250 scaled by the multiplier when the action is shown to the player,
            // and 0 otherwise.
            int effectDelay = isShownToPlayer() ? 250 * game.getDurationMult1024() / 1024 : 0;

            sprite.addAnimation(EffectFactory.getInstance(game).createSoundAnimation(SoundEffect.RELOAD, volumePercent, effectDelay));

            if (isShownToPlayer()) {
                final LogMessageWriter logWriter = sprite.getGame().getGameLogEntryGenerator();

                logWriter.logNotice(String.format(
                        logWriter.game.getL10NString(R.string.msg_characterReloaded),
                        sprite.getNameForGameLog()));
            }
        }

        return this;
    }

    private AiAction executeAddHealEffect(CreatureSprite sprite) {
        final int hits;
        if (sprite instanceof HeroSprite) {
            // Rolls against the hero's Healing skill bonus with a modifier of 0. Only the category
            // of the result is used.
            final ManeuverCategory category = sprite.getGame().getManeuverHandler().rollManeuver(
                    ((HeroSprite) sprite).getCharacter().getSkillBonusFor(Skill.forName("Healing")),
                    0).category;

            // Maps the category to hit points: EXCELLENT_SUCCESS 30, GREAT_SUCCESS 20, SUCCESS 10,
            // FAILURE 0 and CRITICAL_FAILURE -10. Any other category throws before damage is
            // applied.
            switch (category) {
                case EXCELLENT_SUCCESS:
                    hits = 30;
                    break;
                case GREAT_SUCCESS:
                    hits = 20;
                    break;
                case SUCCESS:
                    hits = 10;
                    break;
                case FAILURE:
                    hits = 0;
                    break;
                case CRITICAL_FAILURE:
                    hits = -10;
                    break;
                default:
                    throw new IllegalArgumentException("Maneuver result " + category + " not yet supported");
            }
        } else {
            // Non-heroes skip the roll and always get 10.
            hits = 10;
        }

        // Hits are negated, so a heal of 20 becomes withHits(-20) and a critical failure's -10
        // becomes withHits(10).
        final Damage damage = Damage.create().withHits(-hits);

        sprite.getCharacter().apply(damage);

        // we always get an animation time
        sprite.addAnimation(PauseAnimation.create().withDuration(isShownToPlayer()
                ? 250 * sprite.getGame().getDurationMult1024() / 1024
                : 0));

        // The message follows the sign of hits. A positive value logs the amount healed, zero logs
        // a failed heal, and a negative value logs -hits, for example 10 after a critical failure.
        if (sprite.isVisible() && isShownToPlayer()) {
            final LogMessageWriter logWriter = sprite.getGame().getGameLogEntryGenerator();
            final DungeonCrawlGame game = logWriter.game;

            if (hits > 0) {
                logWriter.logNotice(String.format(
                        game.getL10NString(R.string.msg_characterHealedHits),
                        sprite.getNameForGameLog(),
                        hits));
            } else if (hits == 0) {
                logWriter.logNotice(String.format(
                        game.getL10NString(R.string.msg_characterFailedHealingHits),
                        sprite.getNameForGameLog()));
            } else {
                logWriter.logNotice(String.format(
                        game.getL10NString(R.string.msg_characterFailedCriticallyHealingHits),
                        sprite.getNameForGameLog(),
                        -hits));
            }
        }

        return this;
    }
}
