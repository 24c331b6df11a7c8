/*
 * Adapts room repopulation to a Consumer of rectangles. Each room rectangle in a stream or forEach
 * is handed to the tile map's static repopulateRoom, together with the map, sprite list, scale and
 * tile lookup fixed at construction.
 */
package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Rectangle;

import java.util.function.Consumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Repopulates a room of the tile map given by its rectangle
 */
public final class TileMapConsumer implements Consumer {

    public final DungeonCrawlTileMap tileMap;
    public final List sprites;
    public final double scale;
    public final Map tileLookup;

    public TileMapConsumer(DungeonCrawlTileMap dungeonCrawlTileMap, List list, double d, LinkedHashMap linkedHashMap) {
        this.tileMap = dungeonCrawlTileMap;
        this.sprites = list;
        this.scale = d;
        this.tileLookup = linkedHashMap;
    }

    @Override
    public final void accept(Object obj) {
        // Every call gets the same sprite list and lookup instances, and non-rectangle input
        // throws ClassCastException.
        Rectangle rectangle = (Rectangle) obj;
        DungeonCrawlTileMap.repopulateRoom(this.tileMap, this.sprites, this.scale, this.tileLookup, rectangle);
    }
}
