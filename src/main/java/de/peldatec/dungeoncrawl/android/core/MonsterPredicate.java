package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import app.common.util.Rectangle;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import pathfinding.Edge;

import java.util.function.Predicate;

/**
 * Tests an argument against a fixed position. _pfImpl selects the check, and values without a case
 * use HeroSprite.isMonsterNear.
 */
public final class MonsterPredicate implements Predicate {
    public final Point2 position;
    public final int _pfImpl;

    public MonsterPredicate(final Point2 position, final int impl) {
        this.position = position;
        this._pfImpl = impl;
    }

    @Override
    public boolean test(final Object monsterSprite) {
        boolean resultValue;
        // The parameter name notwithstanding, the argument type depends on the check. It is a
        // Point2 for 6 and 10, a Rectangle for 9, and an Edge for 8.
        // The remaining checks expect a MonsterSprite. A mismatch throws ClassCastException.
        Object autoBoxedSprite = monsterSprite;
        switch(_pfImpl) {
            case 2:
                resultValue = HeroSpecialActionSelector.isInMeleeRange(this.position, (MonsterSprite) autoBoxedSprite);
                break;
            case 4:
                resultValue = HeroCombatAi.isNear(this.position, (MonsterSprite) autoBoxedSprite);
                break;
            case 5:
                resultValue = HeroEnemyDetector.testWithinReachDistance(this.position, (MonsterSprite) autoBoxedSprite);
                break;
            case 6:
                resultValue = DungeonCrawlTileMap.isOtherLocation(this.position, (Point2) autoBoxedSprite);
                break;
            case 8:
                resultValue = TileGraph.isEdgeAt(this.position, (Edge) autoBoxedSprite);
                break;
            case 9:
                resultValue = DungeonMap.isRegionAround(this.position, (Rectangle) autoBoxedSprite);
                break;
            case 10:
                resultValue = DungeonMap.matchesPosition(this.position, (Point2) autoBoxedSprite);
                break;
            default:
                resultValue = HeroSprite.isMonsterNear(this.position, (MonsterSprite) autoBoxedSprite);
        }

        return resultValue;
    }
}
