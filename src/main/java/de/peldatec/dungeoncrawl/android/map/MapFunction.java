/*
 * Maps stream elements to lookups on one DungeonMap: modes 0 and 1 take a Direction, and any other
 * mode reads the tile at a Point2 through map.getTile.
 */
package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Point2;

import java.util.function.Function;

/**
 * Applies the map lookup selected by its mode.
 */
public final class MapFunction implements Function {
    public final int mode;
    public final DungeonMap map;

    public MapFunction(final DungeonMap map, final int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public Object apply(final Object o) {
        // The results are plain Objects, so callers must cast them to the type their mode returns.
        switch (this.mode) {
            case 0:
                return DungeonMap.getNeighbourAt(map, (Direction) o);
            case 1:
                return DungeonMap.getNeighbourDirection(map, (Direction) o);
        }

        return map.getTile((Point2) o);
    }
}
