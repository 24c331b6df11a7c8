package app.spell;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.HerbalCuresEffect;
import de.peldatec.dungeoncrawl.android.effect.IlluminationEffect;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

/**
 * This is a very flexible spell which can be used to support casters
 */
public final class VersatileSpell extends SupportEnchantmentSpell {

    /**
     * Selects the behaviour: 0 heals at once, 1 heals over time, 2 illuminates a creature, 3
     * teleports the caster. Any other value takes the default branches below and applies no
     * effect.
     */
    public final int mode;

    /**
     * Create a new spell
     *
     * @param caster      sprite who uses the spell
     * @param template    spell template used to create the spell
     * @param mode        The mode determines what this spell does
     */
    public VersatileSpell(final CreatureSprite caster, final Spell template, final int mode) {
        super(caster, template);

        this.mode = mode;
    }

    @Override
    public boolean isValidTarget(final GameSprite gameSprite) {
        // Both healing modes accept only a damaged creature that is the caster or that the caster
        // can see. Illumination drops the damage requirement.
        switch (mode) {

            // heal a creature
            case 0:
                return super.isValidTarget(gameSprite)
                        && gameSprite instanceof CreatureSprite
                        && !((CreatureSprite) gameSprite).getCharacter().getDamageTaken().isEmpty()
                        && (this.caster == gameSprite
                        || this.caster.canSee(gameSprite));

            // heal a creature over time
            case 1:
                return super.isValidTarget(gameSprite)
                        && gameSprite instanceof CreatureSprite
                        && !((CreatureSprite) gameSprite).getCharacter().getDamageTaken().isEmpty()
                        && (this.caster == gameSprite
                        || this.caster.canSee(gameSprite));

            // illuminate a creature
            case 2:
                return super.isValidTarget(gameSprite)
                        && gameSprite instanceof CreatureSprite
                        && (this.caster == gameSprite
                        || this.caster.canSee(gameSprite));

            // teleport the caster
            case 3:
                // Teleport has no creature requirement of its own beyond the base check.
                return super.isValidTarget(gameSprite);

            default:
                return super.isValidTarget(gameSprite);
        }
    }

    @Override
    public void setTargetLocation(final Point2 target) {
        switch (mode) {

            // teleport the caster
            case 3:
                // The target is stored before the passability check, so it is already set when the
                // exception is thrown.
                this.target = target;

                if (!this.getGame().getOrLoadMap().isMoveablePosition(target)) {
                    throw new IllegalArgumentException("Can't teleport to position " + target);
                }
                break;

            default:
                super.setTargetLocation(target);
        }
    }

    @Override
    public final void applyEffect(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // Modes other than 0 to 2 do nothing here; teleport acts in applyAtTargetLocation.
        // Illumination lasts magnitude * 10 with range magnitude + 3, capped at 15: magnitude 4
        // gives 40 and 7, magnitude 14 gives 140 and 15.
        switch (mode) {

            // heal a creature
            case 0:
                // Healing works through negative damage; magnitude 3 restores 6 hits here and 15
                // in the secondary and tertiary tiers.
                inflictDamage(magnitude * 2, (CreatureSprite) gameSprite);
                break;

            // heal a creature over time
            case 1:
                // healOverTime spreads the amount over 4 rounds at amount / 4 per round, at least
                // 1. Magnitude 5 gives 10, so 2 per round, with the remainder dropped.
                healOverTime(magnitude * 2, (CreatureSprite) gameSprite);
                break;

            // illuminate a creature
            case 2:
                ((CreatureSprite) gameSprite).getCharacter().addEffect(IlluminationEffect.createWithDurationAndRange(magnitude * 10, Math.min(15, magnitude + 3)));
        }
    }

    @Override
    public final void applyEffectStrong(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // Same as the primary tier, but with multiplier 5 for both healing modes and 30 for
        // illumination duration.
        switch (mode) {

            // heal a creature
            case 0:
                inflictDamage(magnitude * 5, (CreatureSprite) gameSprite);
                break;

            // heal a creature over time
            case 1:
                healOverTime(magnitude * 5, (CreatureSprite) gameSprite);
                break;

            // illuminate a creature
            case 2:
                ((CreatureSprite) gameSprite).getCharacter().addEffect(IlluminationEffect.createWithDurationAndRange(magnitude * 30, Math.min(15, magnitude + 3)));
        }
    }

    @Override
    public final void applyEffectMid(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // Same as the secondary tier, except illumination duration uses multiplier 20.
        switch (mode) {

            // heal a creature
            case 0:
                inflictDamage(magnitude * 5, (CreatureSprite) gameSprite);
                break;

            // heal a creature over time
            case 1:
                healOverTime(magnitude * 5, (CreatureSprite) gameSprite);
                break;

            // illuminate a creature
            case 2:
                ((CreatureSprite) gameSprite).getCharacter().addEffect(IlluminationEffect.createWithDurationAndRange(magnitude * 20, Math.min(15, magnitude + 3)));
        }
    }

    private final void applyNothingPrimary(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // intentionally left empty
    }

    private final void applyNothingSecondary(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // intentionally left empty
    }

    private final void applyNothingTertiary(final GameSprite gameSprite, final RollResult rollResult, final int magnitude) {
        // intentionally left empty
    }

    /**
     * Heal a creature
     *
     * @param amount amount of life points to heal
     * @param creature creature to heal
     */
    public void inflictDamage(final int amount, final CreatureSprite creature) {
        // heal the creature by applying negative damage
        final Damage healing = (Damage) creature.getCharacter().apply(Damage.create().withHits(-amount));

        // log healing to game log
        this.getGame().getGameLogEntryGenerator().logHealingDamage(creature.getNameForGameLog(), healing);
    }

    /**
     * Heal a creature over time
     *
     * @param amount amount of life points to heal
     * @param creature creature to heal
     */
    public static void healOverTime(int amount, final CreatureSprite creature) {
        // heal the character over 4 rounds via a regeneration effect
        creature.getCharacter().addEffect(HerbalCuresEffect.createWithDurationAndRegeneration(4, Math.max(1, amount / 4)));
    }

    /**
     * Teleport the caster to the target
     *
     * @param magnitude the spell magnitude
     */
    @Override
    public void applyAtTargetLocation(final int magnitude) {
        // Only teleport acts on the location. The target was already checked for passability in
        // setTarget.
        switch (mode) {

            // teleport the caster
            case 3:
                caster.moveTo(
                        this.target,
                        MovementType.TELEPORT
                );
                break;

        }
    }

    @Override
    public int getMinValue() {
        switch (mode) {

            // Teleport needs exactly the maximum count, so the minimum equals ceil(distance / 3).
            case 3:
                return getMaxValue();

            default:
                return super.getMinValue();
        }
    }

    @Override
    public final int getMaxValue() {
        switch (mode) {

            // heal a creature
            case 0:
                // (hits + 4) / 5 rounds hits / 5 up: 12 hits give 3, 0 hits give 0. This uses the
                // caster's damage, not the target's.
                return Math.min(super.getMaxValue(), (caster.getCharacter().getDamageTaken().getHits() + 4) / 5);

            // heal a creature over time
            case 1: {
                // Uses the selected target if there is one, otherwise the caster.
                final CreatureSprite toSupport = targetSprite != null ? (CreatureSprite) targetSprite : caster;

                return Math.min(super.getMaxValue(), (toSupport.getCharacter().getDamageTaken().getHits() + 4) / 5);
            }

            // illuminate a creature
            case 2: {
                // Illumination allows no more targets than the caster's level.
                final int level = caster.getCharacter().getLevel();
                return Math.min(super.getMaxValue(), level);
            }

            default:
                // This also covers teleport; it requires the target to be set already. A distance
                // of 7 gives ceil(7 / 3.0) = 3.
                return (int) Math.ceil(this.target.distanceTo(caster.getTileLocation()) / 3.0);

        }
    }

}
