/*
 * Wraps HeroEnemyDetector.testReachableByPath as a Predicate so that monsters can be filtered by
 * whether they reach a fixed point on a given map.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tests whether a monster can reach the given point on a short path
 */
public final class PathReachPredicate implements Predicate {
    public final Point2 point;
    public final DungeonCrawlTileMap map;

    public PathReachPredicate(final Point2 point, final DungeonCrawlTileMap map) {
        this.point = point;
        this.map = map;
    }

    @Override
    public boolean test(final Object obj) {
        // An element that is not a MonsterSprite throws ClassCastException here.
        return HeroEnemyDetector.testReachableByPath(this.point, this.map, (MonsterSprite) obj);
    }
}
