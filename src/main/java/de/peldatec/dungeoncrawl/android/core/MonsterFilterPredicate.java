/*
 * Wraps a monster sprite as a Predicate whose test depends on an int mode. Mode 0 passes a
 * candidate MonsterSprite to HeroCombatAi.isOtherThan. Mode 2 passes a Point2 to the sprite's
 * canMoveTo. Every other mode passes an AiControllableSprite to MonsterSprite.accepts. Each stream
 * using this predicate must supply elements of the type its mode casts to, or test throws a
 * ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import app.common.util.Point2;

import java.util.function.Predicate;

public final class MonsterFilterPredicate implements Predicate {

    /**
     * Set once in the constructor and read on every call to decide the branch.
     */
    public final int mode;
    /**
     * The monster each test is judged against. In mode 2 its own canMoveTo is called, so a null
     * sprite throws a NullPointerException there.
     */
    public final MonsterSprite sprite;

    public MonsterFilterPredicate(MonsterSprite monsterSprite, int n) {
        this.mode = n;
        this.sprite = monsterSprite;
    }

    /**
     * Every branch of and, negate and or returns the Predicate default, so mode does not change
     * how predicates combine. The combined predicate still calls this object's test with its mode.
     */
    @Override
    public final Predicate and(Predicate predicate) {
        switch (this.mode) {
            default: {
                return Predicate.super.and(predicate);
            }
            case 0: {
                return Predicate.super.and(predicate);
            }
            case 1: {
                return Predicate.super.and(predicate);
            }
            case 2: {
                return Predicate.super.and(predicate);
            }
            case 3: {
                return Predicate.super.and(predicate);
            }
            case 4: {
                return Predicate.super.and(predicate);
            }
            case 5: {
                return Predicate.super.and(predicate);
            }
        }
    }

    @Override
    public final Predicate negate() {
        switch (this.mode) {
            default: {
                return Predicate.super.negate();
            }
            case 0: {
                return Predicate.super.negate();
            }
            case 1: {
                return Predicate.super.negate();
            }
            case 2: {
                return Predicate.super.negate();
            }
            case 3: {
                return Predicate.super.negate();
            }
            case 4: {
                return Predicate.super.negate();
            }
            case 5: {
                return Predicate.super.negate();
            }
        }
    }

    @Override
    public final Predicate or(Predicate predicate) {
        switch (this.mode) {
            default: {
                return Predicate.super.or(predicate);
            }
            case 0: {
                return Predicate.super.or(predicate);
            }
            case 1: {
                return Predicate.super.or(predicate);
            }
            case 2: {
                return Predicate.super.or(predicate);
            }
            case 3: {
                return Predicate.super.or(predicate);
            }
            case 4: {
                return Predicate.super.or(predicate);
            }
            case 5: {
                return Predicate.super.or(predicate);
            }
        }
    }

    @Override
    public final boolean test(Object object) {
        // Mode 2 expects a Point2 and mode 0 a MonsterSprite. Every other mode falls to the
        // default, which expects an AiControllableSprite.
        switch (this.mode) {
            default: {
                return MonsterSprite.accepts(this.sprite, (AiControllableSprite)object);
            }
            case 0: {
                return HeroCombatAi.isOtherThan(this.sprite, (MonsterSprite)object);
            }
            case 2: {
                return this.sprite.canMoveTo((Point2)object);
            }
        }
    }
}
