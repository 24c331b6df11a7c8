/*
 * Applies one of several tile-map actions to a sprite or point, chosen by a selector. Both the
 * selector and the target map are fixed at construction. Each accepted object must match the type
 * its case casts to, or a ClassCastException is thrown. Selectors 0 to 4 remove a quest sprite,
 * move a monster out of a wall, free a sprite position, update a sprite's position, or activate a
 * teleporter at a point.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.util.function.Consumer;
import app.common.util.Point2;

/**
 * Consumer on a tile map, dispatching to one of several actions selected by an index
 *
 */
public final class TileMapConsumer implements Consumer {

    public final int selector;

    @Override
    public final void accept(Object t) {
        switch (selector) {
            case 0:
                tileMap.removeSprite((QuestSprite) t);
                break;
            case 1:
                DungeonCrawlTileMap.moveCreatureOutOfWall(tileMap, (MonsterSprite) t);
                break;
            case 2:
                DungeonCrawlTileMap.freeSpritePosition(tileMap, (GameSprite) t);
                break;
            case 3:
                tileMap.updateGameSpritePositionFor((GameSprite) t);
                break;
            case 4:
                DungeonCrawlTileMap.activateTeleporterAt(tileMap, (Point2) t);
                break;
            default:
                // Any selector outside 0 to 4 adds the object to the map as a MonsterSprite.
                tileMap.addGameSprite((MonsterSprite) t);
                break;
        }
    }

    /**
     * All actions operate on this one map.
     */
    public final DungeonCrawlTileMap tileMap;

    public TileMapConsumer(DungeonCrawlTileMap tileMap, int selector) {
        this.selector = selector;
        this.tileMap = tileMap;
    }
}
