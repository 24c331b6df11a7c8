package app.spell;

import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.SlowEffect;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * Casts a spell that slows a character
 *
 */
public final class SlowSpell extends OffensiveEnchantmentSpell {

    /**
     * Creates a new SlowSpell object
     *
     * @param spell         spell to cast
     * @param source        source from when to cast the spell
     */
    public SlowSpell(final CreatureSprite source, final Spell spell) {
        super(source, spell);
    }

    @Override
    public final boolean isValidTarget(final GameSprite sprite) {
        // Heroes are always eligible and monsters only when HUMANOID. The cast assumes every
        // MonsterSprite holds a MonsterCharacter.
        return (super.isValidTarget(sprite))
                && ((sprite instanceof HeroSprite)
                || ((sprite instanceof MonsterSprite)
                && (((MonsterCharacter) ((CreatureSprite) sprite).getCharacter()).getMonsterType() == MonsterData.MonsterType.HUMANOID)));
    }

    /**
     * Apply the spell to an opponent
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffect(final GameSprite opponent, final RollResult roll, final int energy) {
        // All three tiers behave identically: a slow effect lasting the rolled value.
        final int duration = rollValue(roll, energy);
        ((CreatureSprite) opponent).getCharacter().addEffect(
                SlowEffect.createWithDuration(duration));
    }

    /**
     * Apply a strong effect of the spell
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffectStrong(final GameSprite opponent, final RollResult roll, final int energy) {
        final int duration = rollValue(roll, energy);
        ((CreatureSprite) opponent).getCharacter().addEffect(
                SlowEffect.createWithDuration(duration));
    }

    /**
     * Apply the medium effect of the spell
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffectMid(final GameSprite opponent, final RollResult roll, final int energy) {
        final int duration = rollValue(roll, energy);
        ((CreatureSprite) opponent).getCharacter().addEffect(
                SlowEffect.createWithDuration(duration));
    }

    @Override
    public final int getRange() {
        // Capped at 10, though a shorter base range is kept.
        return Math.min(10, super.getRange());
    }
}
