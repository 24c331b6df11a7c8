package app.spell;

import de.peldatec.common.game.object.animation.android.PauseAnimation;
import de.peldatec.dungeoncrawl.android.core.DamageResult;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.Collections;

/**
 * Casts a spell that attacks an opponent with fire or poison
 *
 */
public final class BlastSpell extends AbstractSizedSpell {

    /**
     * modes of this spell
     */
    public final int mode;

    /**
     * Creates a new BlastSpell object
     *
     * @param spell         spell to cast
     * @param source        source from when to cast the spell
     * @param mode          mode to use
     */
    public BlastSpell(final CreatureSprite source, final Spell spell, final int mode) {
        // Mode 0 is fire and every other value is poison, in naming, animation, effect and
        // targeting alike.
        super(source, spell, 0);
        this.mode = mode;
    }

    @Override
    public final String getName() {
        switch (mode) {
            case 0: {
                return "fireball-blast";
            }
            default: {
                return "poison-blast";
            }
        }
    }

    @Override
    public final String getAnimationName() {
        switch (mode) {
            case 0: {
                return "small-fireball-blast";
            }
            default: {
                return  "small-poison-blast";
            }
        }
    }

    /**
     * Cast a "small fire bolt"
     *
     * @param opponent opponent to cast the small bolt at
     * @param toHit modifier for the to hit roll
     */
    public void castFireBolt(final CreatureSprite caster, final GameSprite opponent, final int toHit) {
        // Non-creature opponents get no bolt and no error.
        if (opponent instanceof CreatureSprite) {
            final CreatureSprite creature = (CreatureSprite) opponent;

            // The target pauses for the value from caster.determineEndOfLastAnimation(), so its
            // reaction is queued after the caster's animation rather than shown at once.
            creature.addAnimation(PauseAnimation.create().withDuration(caster.determineEndOfLastAnimation()));
            // To-hit is the caster's skill bonus for this spell plus the tier modifier: -30 weak,
            // 0 mid, +30 strong.
            new AttackAction(caster, creature).attackWith(target, Weapon.createFrom(WeaponData.forName("Small Fire Bolt")),
                    caster.getCharacter().getSkillBonusFor(spell) + toHit);
        }
    }

    /**
     * Apply poison damage to the opponent unless it is immune to poison
     *
     * @param attacker the attacker
     * @param opponent the opponent
     * @param damage the rolled value, halved (but at least 1) to get the poison damage
     */
    public void poisonDamage(final CreatureSprite attacker, final GameSprite opponent, final int damage) {
        if (opponent instanceof CreatureSprite) {
            CreatureSprite sprite = (CreatureSprite) opponent;
            // Checked here too, so callers that skip isValidTarget still cannot poison an immune
            // creature.
            if (sprite.getCharacter().getSpecialAbilities().contains(SpecialAbility.POISON_IMMUNITY)) {
                return;
            }
            // Halved with a minimum of 1: 7 gives 3, 1 gives 1, and even 0 gives 1.
            final int totalDamage = Math.max(1, damage / 2);
            final Damage damageResult = Damage.create().withPoison(totalDamage);

            getGame().getDamageHandler().applyAttackDamages(attacker, sprite,
                    Collections.singletonList(new DamageResult(sprite.getCharacter(), damageResult)), spell.getL10NName());
        }
    }

    /**
     * Hit one opponent of the blast: the fire bolt's to-hit modifier is the given offset, poison
     * deals the given value
     */
    @Override
    public final void animateOffset(final CreatureSprite caster, final CreatureSprite target, final int angle, final int value) {
        if (mode == 0) {
            castFireBolt(caster, target, angle);
        } else {
            poisonDamage(caster, target, value);
        }
    }

    @Override
    public final void applyEffect(final GameSprite sprite, final RollResult roll, final int energy) {
        switch (mode) {
            case 0: {
                castFireBolt(caster, sprite, -30);
                break;
            }
            // The poison branch is the same in all three tiers; only the fire bolt's to-hit
            // changes by tier.
            default: {
                int rollValue = rollValue(roll, energy);
                poisonDamage(caster, sprite, rollValue);
            }
        }
    }

    @Override
    public final void applyEffectStrong(final GameSprite sprite, final RollResult roll, final int energy) {
        switch (mode) {
            case 0: {
                castFireBolt(caster, sprite, 30);
                break;
            }
            default: {
                int rollValue = rollValue(roll, energy);
                poisonDamage(caster, sprite, rollValue);
            }
        }
    }

    @Override
    public final void applyEffectMid(final GameSprite sprite, final RollResult roll, final int energy) {
        switch (mode) {
            case 0: {
                castFireBolt(caster, sprite, 0);
                break;
            }
            default: {
                int rollValue = rollValue(roll, energy);
                poisonDamage(caster, sprite, rollValue);
            }
        }
    }

    @Override
    public final boolean isValidTarget(final GameSprite sprite) {
        switch (mode) {
            case 0:
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite;
            default:
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite
                        && !((CreatureSprite) sprite).getCharacter().getSpecialAbilities().contains(SpecialAbility.POISON_IMMUNITY);
        }
    }

}
