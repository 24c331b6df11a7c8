/*
 * Tests candidate Point2 tiles for a monster on a tile map, measured from a stored reference
 * location. Mode 0 asks MonsterAi.isReachableNearEnemy and any other mode asks
 * MonsterAi.canReachTileFrom. Both receive the location, sprite and map stored here plus the
 * tested point. The and, negate and or overrides return the Predicate defaults in every mode.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tests tile locations for a monster on a map, depending on the mode
 */
public final class MonsterTilePredicate implements Predicate {

    public final int mode;
    public final MonsterSprite sprite;
    public final DungeonCrawlTileMap map;
    /**
     * Reference point passed to MonsterAi on every test; the tile being tested arrives as the
     * argument instead.
     */
    public final Point2 location;

    @Override
    public final Predicate and(Predicate predicate) {
        switch (this.mode) {
            default: {
                return Predicate.super.and((Predicate)predicate);
            }
            case 0: {
                return Predicate.super.and((Predicate)predicate);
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
        }
    }

    @Override
    public final Predicate or(Predicate predicate) {
        switch (this.mode) {
            default: {
                return Predicate.super.or((Predicate)predicate);
            }
            case 0: {
                return Predicate.super.or((Predicate)predicate);
            }
        }
    }

    @Override
    public final boolean test(Object object) {
        switch (this.mode) {
            default: {
                // Any mode except 0 ends here; elements that are not Point2 throw a
                // ClassCastException at the cast.
                return MonsterAi.canReachTileFrom(this.location, this.sprite, this.map, (Point2)object);
            }
            case 0: {
                return MonsterAi.isReachableNearEnemy(this.location, this.sprite, this.map, (Point2)object);
            }
        }
    }

    public MonsterTilePredicate(Point2 point2, MonsterSprite monsterSprite, DungeonCrawlTileMap dungeonCrawlTileMap, int n) {
        this.mode = n;
        this.location = point2;
        this.sprite = monsterSprite;
        this.map = dungeonCrawlTileMap;
    }
}
