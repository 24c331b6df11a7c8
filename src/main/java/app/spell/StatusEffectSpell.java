/*
 * An offensive enchantment whose behaviour is picked by the integer mode given at construction.
 * Each of applyEffect, applyEffectMid and applyEffectStrong switches on that mode: it either adds
 * a timed effect to the target's character (distraction, entangle, mark prey) or builds a
 * one-entry damage list and passes it to the game's damage handler under the spell's localized
 * name. isValidTarget, getRange, canCast and applyRecoilDamage switch on the same mode, so a
 * mode's rules are spread over several methods. The three tiers differ only for modes 2 and 4.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.DamageResult;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.DistractionEffect;
import de.peldatec.dungeoncrawl.android.effect.EntangleEffect;
import de.peldatec.dungeoncrawl.android.effect.MarkPreyEffect;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.Intelligence;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.Collections;

/**
 * Casts a spell that affects the status of enemies
 *
 */
public final class StatusEffectSpell extends OffensiveEnchantmentSpell {

    /**
     * modes of this spell
     */
    public final int mode;

    /**
     * Creates a new StatusEffectSpell object
     *
     * @param spell         spell to cast
     * @param source        source from when to cast the spell
     * @param mode          mode to use
     */
    public StatusEffectSpell(final CreatureSprite source, final Spell spell, final int mode) {
        super(source, spell);
        // The mode is stored unchecked; in the effect methods and isValidTarget, any value other
        // than 0 to 6 takes the bleeding branch.
        this.mode = mode;
    }

    /**
     * Apply the spell to an opponent
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffect(final GameSprite opponent, final RollResult roll, final int energy) {
        // Mode 3 multiplies the rolled value by five before dealing hits, so a roll value of 4
        // becomes 20 hits.
        switch (mode) {
            case 0:
                final int duration;

                duration = rollValue(roll, energy);
                ((CreatureSprite) opponent).getCharacter().addEffect(DistractionEffect.createWithDuration(duration));
                break;
            case 1:
                applyEntangle(rollValue(roll, energy), (CreatureSprite) opponent);
                break;
            case 2:
                // Mark prey lasts at least two turns at this tier even with energy 0 or 1, for
                // example energy 1 gives duration 2. The bonus multiplies before dividing in
                // integer arithmetic, so a bonusFor result of 5 gives 15 / 2 = 7, and energy / 2
                // rounds down, so energy 5 asks bonusFor(2).
                MarkPreyEffect effect = MarkPreyEffect.createWithDurationAndBonus(Math.max(2, energy),
                        bonusFor(energy / 2) * 3 / 2);
                ((CreatureSprite) opponent).getCharacter().addEffect(effect);
                break;
            case 3:
                hitDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy) * 5);
                break;
            case 4:
                // The power grows with energy, for example energy 3 gives 25 + 18 = 43, which
                // attackWithWeapon adds to the caster's attack bonus.
                attackWithWeapon(caster, (CreatureSprite) opponent, 25 + 6 * energy);
                break;
            case 5:
                // stunDamageOver and stunDamage build the same stun-only damage from the rolled
                // value.
                stunDamageOver(caster, (CreatureSprite) opponent, rollValue(roll, energy));
                break;
            case 6:
                stunDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy));
                break;
            default:
                // Reached for mode 7 and for any mode not listed above.
                bleedingDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy));
        }
    }

    /**
     * Apply a strong effect of the spell
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffectStrong(final GameSprite opponent, final RollResult roll, final int energy) {
        switch (mode) {
            case 0:
                final int duration;

                duration = rollValue(roll, energy);
                ((CreatureSprite) opponent).getCharacter().addEffect(DistractionEffect.createWithDuration(duration));
                break;
            case 1:
                applyEntangle(rollValue(roll, energy), (CreatureSprite) opponent);
                break;
            case 2:
                // Unlike the normal tier there is no floor of two here, so energy 4 gives duration
                // 12 but energy 0 gives 0.
                final MarkPreyEffect effect = MarkPreyEffect.createWithDurationAndBonus(energy * 3,
                        bonusFor(energy / 2) * 3 / 2);
                ((CreatureSprite) opponent).getCharacter().addEffect(effect);
                break;
            case 3:
                hitDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy) * 5);
                break;
            case 4:
                // The strong tier gives the highest power, for example energy 3 gives 75 + 36 =
                // 111.
                attackWithWeapon(caster, (CreatureSprite) opponent, 75 + 12 * energy);
                break;
            case 5:
                stunDamageOver(caster, (CreatureSprite) opponent, rollValue(roll, energy));
                break;
            case 6:
                stunDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy));
                break;
            default:
                bleedingDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy));
        }
    }

    /**
     * Entangle duration is scaled by the ordinal of the target's body size: ordinal 0 gets half
     * again as long, 1 and any ordinal above 3 are unchanged, 2 is halved and 3 is quartered. A
     * rolled 10 becomes 15, 10, 5 or 2, and integer division can drop a short duration to 0, as 3
     * / 4 does.
     */
    public static void applyEntangle(int duration, final CreatureSprite opponent) {
        // adjust the duration to the body size of the opponent
        switch (opponent.getCharacter().getBodySize().ordinal()) {
            case 0:
                duration = duration * 3 / 2;
                break;
            case 2:
                duration /= 2;
                break;
            case 3:
                duration /= 4;
        }
        opponent.getCharacter().addEffect(EntangleEffect.createWithDuration(duration));
    }

    /**
     * Attacks with whatever weapon the attacker holds, adding the power to its attack bonus. For
     * mode 4, canCast requires that weapon to be a missile weapon.
     */
    public static void attackWithWeapon(final CreatureSprite attacker, final CreatureSprite opponent, final int power) {
        new AttackAction(attacker, opponent).attackWith(attacker.getCharacter().getWeapon(),
                attacker.getCharacter().getAttackBonus() + power);
    }

    /**
     * Apply the medium effect of the spell
     *
     * @param opponent opponent to receive the spell
     */
    @Override
    public final void applyEffectMid(final GameSprite opponent, final RollResult roll, final int energy) {
        switch (mode) {
            case 0:
                final int duration;

                duration = rollValue(roll, energy);
                ((CreatureSprite) opponent).getCharacter().addEffect(DistractionEffect.createWithDuration(duration));
                break;
            case 1:
                applyEntangle(rollValue(roll, energy), (CreatureSprite) opponent);
                break;
            case 2:
                // The mid tier lies between the others: energy 4 gives 8 turns, against 4 at the
                // normal tier and 12 at the strong tier.
                MarkPreyEffect effect = MarkPreyEffect.createWithDurationAndBonus(energy * 2,
                        bonusFor(energy / 2) * 3 / 2);
                ((CreatureSprite) opponent).getCharacter().addEffect(effect);
                break;
            case 3:
                hitDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy) * 5);
                break;
            case 4:
                // Energy 3 gives 50 + 30 = 80, between the normal 43 and the strong 111.
                attackWithWeapon(caster, (CreatureSprite) opponent, 50 + 10 * energy);
                break;
            case 5:
                stunDamageOver(caster, (CreatureSprite) opponent, rollValue(roll, energy));
                break;
            case 6:
                stunDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy));
                break;
            default:
                bleedingDamage(caster, (CreatureSprite) opponent, rollValue(roll, energy));
        }
    }

    /**
     * Apply a basic hit damage to the creature sprite
     *
     * @param attacker the attacker
     * @param opponent opponent
     * @param hits the amount of hits to apply
     */
    public void hitDamage(final CreatureSprite attacker, final CreatureSprite opponent, final int hits) {
        // Wraps the hits in one DamageResult for the opponent's character, so the damage handler
        // treats it as a single attack from the caster.
        Damage damage = Damage.create().withHits(hits);

        getGame().getDamageHandler().applyAttackDamages(attacker, opponent,
                Collections.singletonList(new DamageResult(opponent.getCharacter(), damage)), spell.getL10NName());
    }

    /**
     * Apply a stun damage to the character
     *
     * @param attacker the attacker
     * @param opponent opponent
     * @param stun the amount of stun
     */
    public void stunDamage(final CreatureSprite attacker, final CreatureSprite opponent, final int stun) {
        // Same routing as hitDamage, but the damage carries stun instead of hits.
        Damage damage = Damage.create().withStun(stun);

        getGame().getDamageHandler().applyAttackDamages(attacker, opponent,
                Collections.singletonList(new DamageResult(opponent.getCharacter(), damage)), spell.getL10NName());
    }

    /**
     * Apply a stun damage to the character
     *
     * @param attacker the attacker
     * @param opponent opponent
     * @param stunOverTime the amount of stun
     */
    public void stunDamageOver(final CreatureSprite attacker, final CreatureSprite opponent, final int stunOverTime) {
        Damage damage = Damage.create().withStun(stunOverTime);

        getGame().getDamageHandler().applyAttackDamages(attacker, opponent,
                Collections.singletonList(new DamageResult(opponent.getCharacter(), damage)), spell.getL10NName());
    }

    /**
     * Apply a bleeding damage to the character
     *
     * @param attacker the attacker
     * @param opponent opponent
     * @param deedsOverTime the amount of bleeding
     */
    public void bleedingDamage(final CreatureSprite attacker, final CreatureSprite opponent, final int deedsOverTime) {
        // Used for mode 7 and any higher mode; the bleeding amount is the rolled value, unscaled.
        Damage damage = Damage.create().withBleeding(deedsOverTime);

        getGame().getDamageHandler().applyAttackDamages(attacker, opponent,
                Collections.singletonList(new DamageResult(opponent.getCharacter(), damage)), spell.getL10NName());
    }

    /**
     * Only mode 6 has a recoil; every other mode leaves the caster untouched. The caster gets hits
     * equal to minus the energy, so energy 3 becomes -3 hits and is logged as healing.
     */
    @Override
    public void applyRecoilDamage(int energy) {
        switch (mode) {
            case 6:
                // the caster receives negative hits of the given energy
                int darkTouchHp = -1 * energy;
                Damage damage = Damage.create().withHits(darkTouchHp);

                CreatureSprite sprite = caster;
                // The value returned by apply, not the requested damage, is what the log shows.
                damage = (Damage) sprite.getCharacter().apply(damage);
                getGame().getGameLogEntryGenerator().logHealingDamage(sprite.getNameForGameLog(), damage);
                break;
        }
    }

    @Override
    public final boolean isValidTarget(final GameSprite sprite) {
        // Every branch requires a CreatureSprite, matching the unchecked casts to CreatureSprite
        // in the effect methods. Beyond that, each mode excludes the targets its effect cannot
        // work on.
        switch (mode) {
            case 0: {
                // Distraction needs a target with some intelligence.
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite
                        && ((CreatureSprite) sprite).getCharacter().getIntelligence() != Intelligence.NONE;
            }
            case 1: {
                // Ethereal creatures cannot be entangled.
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite
                        && !((CreatureSprite) sprite).getCharacter().getSpecialAbilities().contains(SpecialAbility.ETHEREAL);
            }
            case 2: {
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite;
            }
            case 3: {
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite
                        && ((CreatureSprite) sprite).getCharacter().getIntelligence() != Intelligence.NONE;
            }
            case 4: {
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite;
            }
            case 5: {
                // Mode 5 skips stun-immune targets, while mode 6 deals stun too but has no such
                // check.
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite
                        && !((CreatureSprite) sprite).getCharacter().getSpecialAbilities().contains(SpecialAbility.STUN_IMMUNITY);
            }
            case 6: {
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite;
            }
            default: {
                // Bleeding modes skip targets immune to bleeding.
                return super.isValidTarget(sprite) && sprite instanceof CreatureSprite
                        && !((CreatureSprite) sprite).getCharacter().getSpecialAbilities().contains(SpecialAbility.BLEEDING_IMMUNITY);
            }
        }
    }

    @Override
    public int getRange() {
        // Each cap is taken with Math.min, so a mode's range never exceeds the base range; with a
        // base of 30, mode 1 reaches 10 and mode 3 stays at 30. Modes 2, 4 and any value above 7
        // keep the base range.
        switch (mode) {
            case 0:
            case 5:
            case 6:
            case 7: {
                return Math.min(20, super.getRange());
            }
            case 1:
                return Math.min(10, super.getRange());
            case 3:
                return Math.min(40, super.getRange());
            default:
                return super.getRange();
        }
    }

    @Override
    public boolean canCast() {
        // For mode 4 this check replaces super.canCast rather than adding to it. It needs enough
        // remaining mana, a skill rank at least equal to the spell's minimum mana, and an equipped
        // missile weapon.
        switch (mode) {
            case 4: {
                final GameCharacter character = caster.getCharacter();
                return character.getRemainingMana() >= spell.getMinMana()
                        && spell.getMinMana() <= character.getSkillRankFor(spell)
                        && character.getWeapon().getWeaponData().isMissileWeapon();
            }
            default:
                return super.canCast();
        }
    }
}
