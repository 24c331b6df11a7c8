package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.Predicate;

/**
 * Predicate functions used by tile maps. The implementation used is selected by the index given to the constructor.
 */
public final class TileMapPredicate implements Predicate {
    // the game map to evaluate the predicate
    public final DungeonCrawlTileMap map;
    /**
     * Selects the check run by test(); any value without a case runs isNotWallAt.
     */
    public final int _pfImpl;

    public TileMapPredicate(final DungeonCrawlTileMap map, final int impl) {
        this._pfImpl = impl;
        this.map = map;
    }

    @Override
    public boolean test(final Object location) {
        // The argument must match the selected check: QuestData for 4, MonsterSprite for 8 and 9,
        // and Point2 for all others. Any other type makes the cast throw ClassCastException.
        final Object autoCastLocation = location;
        boolean testResult;

        switch (_pfImpl) {
            case 2:
                testResult = this.map.isFreePosition((Point2) autoCastLocation);
                break;
            case 3:
                testResult = this.map.isMoveablePosition((Point2) autoCastLocation);
                break;
            case 4:
                testResult = QuestManager.hasMissingQuestGiver(this.map, (QuestData) autoCastLocation);
                break;
            case 6:
                testResult = DungeonCrawlTileMap.isWallField(this.map, (Point2) autoCastLocation);
                break;
            case 7:
                testResult = DungeonCrawlTileMap.isCorridorWall(this.map, (Point2) autoCastLocation);
                break;
            case 8:
                testResult = DungeonCrawlTileMap.isInWall(this.map, (MonsterSprite) autoCastLocation);
                break;
            case 9:
                testResult = DungeonCrawlTileMap.canHeroSee(this.map, (MonsterSprite) autoCastLocation);
                break;
            case 10:
                testResult = DungeonCrawlTileMap.isWallCell(this.map, (Point2) autoCastLocation);
                break;
            default:
                testResult = DungeonCrawlTileMap.isNotWallAt(this.map, (Point2) autoCastLocation);
        }

        return testResult;
    }

}
