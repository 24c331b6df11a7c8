/*
 * Casts a buff on a creature target that the caster can see, or on the caster itself. Each of the
 * three cast overrides works out a duration from the level i. It then passes that duration and
 * getBonus(i) to the three-argument applyEffect, which builds the effect class for buffKind and
 * adds it to the target's character. Kind 2 also lowers getMaxValue to at most 40.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.BarkSkinEffect;
import de.peldatec.dungeoncrawl.android.effect.BlessEffect;
import de.peldatec.dungeoncrawl.android.effect.CalmEffect;
import de.peldatec.dungeoncrawl.android.effect.DisplacementEffect;
import de.peldatec.dungeoncrawl.android.effect.ElementalWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyAuraEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.LuckEffect;
import de.peldatec.dungeoncrawl.android.effect.MagicShieldEffect;
import de.peldatec.dungeoncrawl.android.effect.MysticalArmorEffect;
import de.peldatec.dungeoncrawl.android.effect.PoisonedWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.RageEffect;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

/**
 * Applies one of eleven timed buffs chosen by buffKind. The three cast variants differ only in duration;
 * the bonus always comes from getBonus on the unscaled level.
 */
public final class BuffSpell extends TargetedSpell {
    /**
     * Chooses two things: the bonus formula in getBonus and the effect class in applyEffect. The
     * two switches do not cover the same kinds: kind 10 has its own bonus formula but gets a Rage
     * effect.
     */
    public final int buffKind;

    public BuffSpell(CreatureSprite creatureSprite, Spell spell, int i) {
        super(creatureSprite, spell);
        this.buffKind = i;
    }

    @Override
    public final boolean isValidTarget(GameSprite gameSprite) {
        // The self check comes before canSee, so a caster can always target itself once the parent
        // check and the CreatureSprite test pass.
        return super.isValidTarget(gameSprite) && (gameSprite instanceof CreatureSprite) && (this.sprite == gameSprite || this.sprite.canSee(gameSprite));
    }

    /**
     * The level is divided down with integer division before computeBonus is called. Kinds 2, 3
     * and 5 use half the level; kind 5 adds a flat 100, and kind 3 halves the result. Kinds 9 and
     * 10 use a third of the level, and kind 9 divides the result by 3. For example, i = 7 with
     * kind 9 passes 2 to computeBonus, then divides by 3.
     */
    public int getBonus(int i) {
        switch (this.buffKind) {
            case 2:
                return GameControlsHandler.computeBonus(i / 2);
            case 3:
                return GameControlsHandler.computeBonus(i / 2) / 2;
            case 5:
                return GameControlsHandler.computeBonus(i / 2) + 100;
            case 9:
                return GameControlsHandler.computeBonus(i / 3) / 3;
            case 10:
                return GameControlsHandler.computeBonus(i / 3);
            default:
                return getBaseBonus(i);
        }
    }

    /**
     * Used for every buffKind not listed in getBonus. For example, i = 7 passes 2 to computeBonus and
     * halves the result.
     */
    public final int getBaseBonus(int i) {
        return GameControlsHandler.computeBonus(i / 3) / 2;
    }

    /**
     * i is the duration and i2 the bonus. Any buffKind outside 0 to 9 falls through to Rage.
     */
    public final void applyEffect(CreatureSprite creatureSprite, int i, int i2) {
        switch (this.buffKind) {
            case 0: {
                BarkSkinEffect effect = BarkSkinEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 1: {
                BlessEffect effect = BlessEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 2: {
                DisplacementEffect effect = DisplacementEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 3: {
                ElementalWeaponEffect effect = ElementalWeaponEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 4: {
                HolyAuraEffect effect = HolyAuraEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 5: {
                HolyWeaponEffect effect = HolyWeaponEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 6: {
                LuckEffect effect = LuckEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 7: {
                MagicShieldEffect effect = MagicShieldEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 8: {
                MysticalArmorEffect effect = MysticalArmorEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            case 9: {
                PoisonedWeaponEffect effect = PoisonedWeaponEffect.createWithDurationAndBonus(i, i2);
                creatureSprite.getCharacter().addEffect(effect);
                return;
            }
            default: {
                RageEffect effect = RageEffect.createWithDurationAndBonus(i, i2);
                GameCharacter character = creatureSprite.getCharacter();
                character.addEffect(effect);
                // Adding Rage also strips any Calm effect, so the target does not hold both.
                // CalmSpell does the same thing the other way round.
                character.removeEffect(CalmEffect.class);
                return;
            }
        }
    }

    @Override
    public final void applyEffect(GameSprite gameSprite, RollResult rollResult, int i) {
        // The normal cast's duration is the level, but never below 2. Level 1 gives 2, and level 5
        // gives 5.
        applyEffect((CreatureSprite) gameSprite, Math.max(2, i), getBonus(i));
    }

    @Override
    public final void applyEffectStrong(GameSprite gameSprite, RollResult rollResult, int i) {
        // Level 5 gives duration 15.
        applyEffect((CreatureSprite) gameSprite, i * 3, getBonus(i));
    }

    @Override
    public final void applyEffectMid(GameSprite gameSprite, RollResult rollResult, int i) {
        // Level 5 gives duration 10.
        applyEffect((CreatureSprite) gameSprite, i * 2, getBonus(i));
    }

    @Override
    public int getMaxValue() {
        switch (this.buffKind) {
            case 2:
                // The cap applies to kind 2 only. A parent value of 60 becomes 40, while 25 stays
                // 25.
                return Math.min(40, super.getMaxValue());
            default:
                return super.getMaxValue();
        }
    }
}
