package app.spell;

import de.peldatec.dungeoncrawl.android.core.DamageResult;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.RepelUndeadEffect;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.Collections;

/**
 * Casts a spell that repels or destroys undead
 *
 */
public final class RepelUndeadSpell extends OffensiveEnchantmentSpell {

    /**
     * Creates a new RepelUndeadSpell object
     *
     * @param spell         spell to cast
     * @param source        source from when to cast the spell
     */
    public RepelUndeadSpell(final CreatureSprite source, final Spell spell) {
        super(source, spell);
    }

    @Override
    public final boolean isValidTarget(final GameSprite sprite) {
        // Heroes and any character that is not a MonsterCharacter are never valid. Of monsters,
        // only UNDEAD qualify.
        if ((super.isValidTarget(sprite))
                && ((sprite instanceof CreatureSprite))) {
            final CreatureSprite creature = (CreatureSprite) sprite;

            if (creature.getCharacter() instanceof MonsterCharacter) {
                return ((MonsterCharacter) creature.getCharacter()).getMonsterType() == MonsterData.MonsterType.UNDEAD;
            }
        }

        return false;
    }

    /**
     * Apply the spell to an opponent
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffect(final GameSprite opponent, final RollResult roll, final int energy) {
        // The weak and mid tiers both add a repel effect lasting the rolled value.
        final int duration = rollValue(roll, energy);
        ((CreatureSprite) opponent).getCharacter().addEffect(
                RepelUndeadEffect.createWithDuration(duration));
    }

    /**
     * Apply a strong effect of the spell
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffectStrong(final GameSprite opponent, final RollResult roll, final int energy) {
        final CreatureSprite sprite = (CreatureSprite) opponent;
        // The strong tier skips the repel effect and deals a flat 9999 hits through the normal
        // damage handler.
        final Damage damage = Damage.create().withHits(9999);

        this.getGame().getDamageHandler().applyAttackDamages(this.caster, sprite,
                Collections.singletonList(new DamageResult(sprite.getCharacter(), damage)),
                spell.getL10NName());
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
                RepelUndeadEffect.createWithDuration(duration));
    }

    @Override
    public final int getRange() {
        // Capped at 20, though a shorter base range is kept.
        return Math.min(20, super.getRange());
    }
}
