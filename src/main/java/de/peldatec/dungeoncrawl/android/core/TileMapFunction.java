package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.function.Function;
import app.common.util.Point2;

/**
 * Function on a tile map, dispatching to one of several mappings selected by an index
 *
 */
public final class TileMapFunction implements Function {

    public final int selector;

    @Override
    public final Object apply(Object t) {
        // Every case passes the stored tile map to its helper. Any selector other than 1 and 3
        // returns the game sprites at the given point.
        switch (selector) {
            case 1:
                return DungeonCrawlTileMap.findDoorAt(tileMap, (Point2) t);
            case 3:
                return HeroSprite.getDoorSpriteAt(tileMap, (Point2) t);
            default:
                return tileMap.getGameSpritesAt((Point2) t);
        }
    }

    /**
     * Fixed at construction and shared by every call to apply.
     */
    public final DungeonCrawlTileMap tileMap;

    public TileMapFunction(DungeonCrawlTileMap tileMap, int selector) {
        this.selector = selector;
        this.tileMap = tileMap;
    }
}
