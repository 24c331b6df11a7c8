package app.spell;

import de.peldatec.common.game.object.animation.android.PauseAnimation;
import de.peldatec.common.game.object.animation.android.RotationAnimation;
import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.CombatHandler;
import de.peldatec.dungeoncrawl.android.core.DamageResult;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.common.game.object.VisibilityState;

import java.util.Collections;

public abstract class AbstractSizedSpell extends OffensiveEnchantmentSpell {

    /**
     * Below 5 is Small, 5 to 9 Medium, 10 and up Large; the trailing space lets the result prefix
     * a name.
     */
    public static String sizeName(final int size) {
        return size < 5 ? "Small " : size < 10 ? "Medium " : "Large ";
    }

    public final int size;

    public AbstractSizedSpell(final CreatureSprite sprite, final Spell spell, final int size) {
        super(sprite, spell);

        this.size = size;
    }

    @Override
    public final int getMaxValue() {
        int bestvalue, maxSize;

        switch (size) {
            // Rank 12 gives 12 / 5 = 2, so 10; rank 3 gives 5; rank 15 or more caps at 15.
            case 0:
                // the value grows with the caster's skill rank, at least 5 and at most 15
                maxSize = Math.min(3, sprite.getCharacter().getSkillRankFor(spell) / 5);
                bestvalue = Math.max(5, maxSize * 5);
                break;
            default:
                // the value grows with the caster's skill rank, at least the spell's minimum mana
                maxSize = Math.min(5, sprite.getCharacter().getSkillRankFor(spell) / 2);
                bestvalue = Math.max(spell.getMinMana(), maxSize * 2);
                bestvalue = Math.min(super.getMaxValue(), bestvalue);
                break;
        }

        return bestvalue;
    }

    @Override
    public void applyEffect(final GameSprite target, final RollResult spellRoll, int value) {
        animateOffset(sprite, (CreatureSprite) target, -30, value);
    }

    @Override
    public void applyEffectStrong(final GameSprite target, final RollResult spellRoll, int value) {
        animateOffset(sprite, (CreatureSprite) target, 30, value);
    }

    @Override
    public void applyEffectMid(final GameSprite target, final RollResult spellRoll, int value) {
        animateOffset(sprite, (CreatureSprite) target, 0, value);
    }

    @Override
    public boolean isValidTarget(GameSprite target) {
        switch (size) {
            // only creatures are possible targets
            case 1:
                // Size 1 accepts only creatures, because the apply methods cast the target to
                // CreatureSprite.
                return super.isValidTarget(target) && target instanceof CreatureSprite;
            default:
                return super.isValidTarget(target);
        }
    }

    @Override
    public void applyAtTargetLocation(final int targets) {
        // Only size 0 does anything here; the value passed in is the damage of the impact.
        switch (size) {
            case 0: // rotate the caster toward the target and let the spell fly there
                final EffectFactory effectFactory = EffectFactory.getInstance(getGame());
                final CreatureSprite caster = sprite;
                final RotationAnimation rotationAnimation = caster.createRotationAnimationFor(target.subtract(caster.getTileLocation()));

                if (rotationAnimation != null) {
                    // Pending rotations are dropped so only the new facing is animated.
                    caster.getAnimations().removeIf(animation -> animation instanceof RotationAnimation);
                    caster.addAnimation(rotationAnimation);
                }
                // The flight time grows with the distance to the target tile.
                final int duration = CombatHandler.calculateMissileDuration(caster.getTileLocation().distanceTo(target));
                final Point2 pixelLocation = getGame().calculatePixelLocationFor(target);
                // Damage lands only on a creature that is on the target tile when the flight ends.
                effectFactory.addMovingOverlayEffect(caster, pixelLocation, VisibilityState.VISIBLE, getAnimationName(), duration, 0f).
                        addAnimation(PauseAnimation.create().withDuration(duration).withPostFinishAction(() -> {
                            // and now we apply the damage of spell to the creature on the target tile
                            final CreatureSprite animatedSprite = getGame().getOrLoadMap().getSpriteOfTypeAt(CreatureSprite.class, target);
                            if (animatedSprite != null) {
                                getGame().getDamageHandler().applyAttackDamages(caster, animatedSprite, Collections.singletonList(
                                        new DamageResult(animatedSprite.getCharacter(), Damage.create().withHits(targets))), spell.getL10NName());
                            }
                        }));
                // The caster stays busy for one scaled second plus the flight: multiplier 1024 and
                // a 300 ms flight give 1300 ms.
                caster.addAnimation(PauseAnimation.create().withDuration(getGame().getDurationMult1024() * 1000 / 1024 + duration));
                break;
        }
    }

    public abstract void animateOffset(CreatureSprite caster, CreatureSprite target, int angle, int value);

    /**
     * Name of the spell's effect; sized spells without an own effect use the spell's name
     */
    public String getName() {
        return spell.getName();
    }

    /**
     * Image id of the effect flying to the target location
     */
    public String getAnimationName() {
        return getName();
    }

}
