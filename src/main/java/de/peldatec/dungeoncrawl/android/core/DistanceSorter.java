/*
 * Turns each value passed in into its distance from one fixed operand, so it can serve as a sort
 * key. The selector chosen at construction picks which distance formula applies.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.meta.CombatFormulas;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.ToDoubleFunction;

import combat.Combatant;

/**
 * Calculates distances between a fixed operand and the given values
 * 
 */
public final class DistanceSorter implements ToDoubleFunction {

    private final int selector;
    private final Object operand;

    public DistanceSorter(final Object operand, final int selector) {
        this.selector = selector;
        this.operand = operand;
    }

    @Override
    public double applyAsDouble(final Object value) {
        // With selector 0 the operand is cast to HeroSprite and each value to MonsterSprite. Any
        // other selector casts the operand to Combatant, so mismatched types throw
        // ClassCastException.
        switch (this.selector) {
            case 0: {
                return CombatAiBase.distanceBetweenHeroAndMonster((HeroSprite) this.operand, (MonsterSprite) value);
            }
            default: {
                return CombatFormulas.getDistance((Combatant) this.operand, value);
            }
        }
    }

}
