package app.spell;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.DecoyEffect;
import de.peldatec.dungeoncrawl.android.effect.LimitedLifetimeEffect;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import app.common.util.Point2;

/**
 * Spell that summons a decoy creature
 */
public final class DecoySpell extends OffensiveEnchantmentSpell {

    // whether a decoy was already summoned
    public boolean summoned = false;

    /**
     * Create a new decoy spell
     *
     * @param caster the caster of the spell
     * @param template template used to create it
     */
    public DecoySpell(final CreatureSprite caster, final Spell template) {
        super(caster, template);
    }

    @Override
    public final boolean isValidTarget(final GameSprite gameSprite) {
        // Creatures with life sensing are never affected by the decoy.
        return super.isValidTarget(gameSprite) && gameSprite instanceof CreatureSprite && !((CreatureSprite) gameSprite).getCharacter().getSpecialAbilities().contains(SpecialAbility.LIFE_SENSING);
    }

    @Override
    public final void setTargetLocation(final Point2 target) {
        // The target is stored before the passability check, so it stays set when the exception is
        // thrown.
        this.target = target;

        if (!this.getGame().getOrLoadMap().isMoveablePosition(target)) {
            throw new IllegalArgumentException("Can't place Decoy spell at position " + target);
        }
    }

    /**
     * All three tiers apply the same effect; only the duration from getDuration differs with the
     * roll.
     */
    @Override
    public final void applyEffect(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // get duration
        final int duration = GameControlsHandler.computeDuration(rollResult, magnitude);

        // make the target follow the decoy
        ((CreatureSprite) gameSprite).getCharacter().addEffect(DecoyEffect.createWithDuration(duration));
    }

    @Override
    public final void applyEffectStrong(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // get duration
        final int duration = GameControlsHandler.computeDuration(rollResult, magnitude);

        // make the target follow the decoy
        ((CreatureSprite) gameSprite).getCharacter().addEffect(DecoyEffect.createWithDuration(duration));
    }

    @Override
    public final void applyEffectMid(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // get duration
        final int duration = GameControlsHandler.computeDuration(rollResult, magnitude);

        // make the target follow the decoy
        ((CreatureSprite) gameSprite).getCharacter().addEffect(DecoyEffect.createWithDuration(duration));
    }

    /**
     * Magnitude below 5 gives the very weak decoy, 5 to 9 weak, 10 to 14 normal, 15 to 19 strong,
     * 20 and above very strong. The summoned flag keeps repeated calls to a single decoy.
     */
    @Override
    public final void applyAtTargetLocation(final int magnitude) {
        // summon only one decoy per spell
        if (!summoned) {
            // determine strength of monster by magnitude
            final String monsterName = magnitude < 5
                    ? "Very Weak Decoy"
                    : magnitude < 10
                    ? "Weak Decoy"
                    : magnitude < 15
                    ? "Normal Decoy"
                    : magnitude < 20
                    ? "Strong Decoy"
                    : "Very Strong Decoy";

            // create a monster character
            final MonsterData monsterData = MonsterData.forName(monsterName);
            final MonsterCharacter decoyCharacter = MonsterCharacter.createForGameWithMonsterData(getGame(), monsterData);

            // create a sprite from the monster's image
            final AndroidTile tile = getGame().getResourceManager().getTile(decoyCharacter.getMonsterData().getImageName());
            // This sprite only serves as a template; the clone below is the one placed on the map.
            final MonsterSprite originalDecoy = MonsterSprite.createWith(getGame(), tile.getLoadedImage());

            // place a copy of the sprite at the target position
            final MonsterSprite decoySprite = GameSprite.cloneSprite(originalDecoy, target.x, target.y);
            // The character is attached before the sprite is added to the map.
            decoySprite.setCharacter(decoyCharacter);
            decoySprite.setRotation((float) Math.random() * 360);
            // the caster knows all about the decoy
            decoySprite.addSkillCheckResultFor(caster.getCharacter(), Skill.forName("Monster Lore"), 0, 100);
            // add monster to game
            getGame().getOrLoadMap().addGameSprite(decoySprite);
            // Made visible at once after placement; its lifetime is magnitude * 3, so magnitude 7
            // gives 21.
            decoySprite.setVisibilityState(VisibilityState.VISIBLE);

            // limit the lifetime of the decoy
            ((MonsterCharacter) decoySprite.getCharacter()).addEffect(LimitedLifetimeEffect.createWithDuration(magnitude * 3));

            // This is set only after every step succeeded, so if one throws, summoned stays false.
            summoned = true;
        }
    }

    @Override
    public final int getMaxValue() {
        // we only want to affect a maximum of 20 targets
        return Math.min(20, super.getMaxValue());
    }

}
