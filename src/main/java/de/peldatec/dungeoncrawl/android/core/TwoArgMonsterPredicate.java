/*
 * Tests a monster against one fixed target point by passing the owner and target captured at
 * construction into one of two MonsterAi checks.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Monster predicate over one point, dispatching on the selector.
 */
@SuppressWarnings("SwitchIntDef")
public final class TwoArgMonsterPredicate implements Predicate {
    public final int selector;
    public final AiPathPlanner owner;
    public final Point2 target;

    public TwoArgMonsterPredicate(AiPathPlanner owner, Point2 target, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public boolean test(Object t) {
        // Only selector 0 runs isPathClear. Any nonzero value, including negative ones, runs
        // isRouteClear, which is listed first here.
        return selector != 0 ? MonsterAi.isRouteClear(owner, target, (MonsterSprite) t)
                : MonsterAi.isPathClear(owner, target, (MonsterSprite) t);
    }
}
