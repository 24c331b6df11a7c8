/*
 * Tests a monster against a fixed pair of points using one of three MonsterAi checks. Each check
 * receives the same owner, source and target captured at construction, plus the monster being
 * tested.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Monster predicate over two points, dispatching on the selector.
 */
@SuppressWarnings("SwitchIntDef")
public final class ThreeArgMonsterPredicate implements Predicate {
    /**
     * 0 and 1 pick the first two checks. Every other value, including negative ones, uses
     * isRouteClearBetween.
     */
    public final int selector;
    public final AiPathPlanner owner;
    public final Point2 source, target;

    public ThreeArgMonsterPredicate(AiPathPlanner owner, Point2 source, Point2 target, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.source = source;
        this.target = target;
    }

    @Override
    public boolean test(Object t) { switch (selector) {
        // The tested element must be a MonsterSprite. Any other non-null type throws
        // ClassCastException.
        case 0: return MonsterAi.isBlockingWithoutTile(owner, source, target, (MonsterSprite) t);
        case 1: return MonsterAi.isBlockedByTile(owner, source, target, (MonsterSprite) t);
        default: return MonsterAi.isRouteClearBetween(owner, source, target, (MonsterSprite) t);
    } }
}
