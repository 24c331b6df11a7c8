package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import java.util.function.Predicate;

/**
 * Tests a damage result for a creature: every kind checks whether the trap damage of the creature
 * is to be logged.
 */
public final class CreaturePredicate implements Predicate {
    public final int kind;
    public final CreatureSprite creature;

    public CreaturePredicate(final int kind, final CreatureSprite creature) {
        this.kind = kind;
        this.creature = creature;
    }

    @Override
    public boolean test(final Object obj) {
        switch (this.kind) {
            default:
                return CombatDamageApplier.shouldLogTrapDamage(this.creature, (DamageResult) obj);
        }
    }
}
