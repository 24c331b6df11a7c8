/*
 * Kinds 0, 1 and 3 check plain membership after casting the argument to a sprite, point or
 * Callable; kind 2 asks the path planner with the set and a point, and every other kind, negative
 * ones included, hands the set and a player character to GameStateHolder. The and, negate and or
 * overrides only forward to the interface defaults.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;

import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;

import java.util.function.Predicate;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Tests objects against a set, the kind of test being selected by the kind value
 */
public final class SetFilter implements Predicate {
    public final int kind;
    public final Set set;

    public SetFilter(final int kind, final Set set) {
        this.kind = kind;
        this.set = set;
    }

    @Override
    public final Predicate and(final Predicate other) {
        return Predicate.super.and(other);
    }

    @Override
    public final Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public final Predicate or(final Predicate other) {
        return Predicate.super.or(other);
    }

    @Override
    public final boolean test(final Object obj) {
        // The casts only check the argument's type; a mismatch throws ClassCastException, and
        // membership itself uses the set's own contains.
        switch (kind) {
            case 0:
                return set.contains((AiControllableSprite) obj);
            case 1:
                return set.contains((Point2) obj);
            case 2:
                return AiPathPlanner.isNotInSet(set, (Point2) obj);
            case 3:
                return set.contains((Callable) obj);
            default:
                return GameStateHolder.matchesCharacter(set, (PlayerCharacter) obj);
        }
    }
}
