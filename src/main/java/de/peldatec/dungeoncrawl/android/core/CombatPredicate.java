package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Kind picks the check. Every kind here tests a Spell against a PlayerCharacter argument, with
 * threshold passed on as the second parameter; the position checks that kinds 0 to 2 stood for
 * are not in this project, and nothing builds those kinds.
 */
public final class CombatPredicate implements Predicate {
    public final int kind;
    public final Object argument;
    public final double threshold;

    @Override // java.util.function.Predicate
    public final Predicate and(Predicate predicate) {
        switch (this.kind) {
        }
        return Predicate.super.and(predicate);
    }

    public CombatPredicate(Object obj, double d, int i) {
        this.kind = i;
        this.argument = obj;
        this.threshold = d;
    }

    @Override // java.util.function.Predicate
    public final Predicate or(Predicate predicate) {
        switch (this.kind) {
        }
        return Predicate.super.or(predicate);
    }

    @Override // java.util.function.Predicate
    public final Predicate negate() {
        switch (this.kind) {
        }
        return Predicate.super.negate();
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            default:
                return SpellCastingHelper.isWithinRange((PlayerCharacter) this.argument, this.threshold, (Spell) obj);
        }
    }
}
