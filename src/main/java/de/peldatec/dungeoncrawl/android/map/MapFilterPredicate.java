/*
 * Picks one of eight DungeonMap checks by mode and applies it to a Rectangle, Point2 or
 * MonsterData. Any mode outside 0 to 7 checks map.isFreeFloor on a Point2. LevelMapGenerator
 * applies mode 3 to the door positions and takes the doors that pass out of map.doors.
 */
package de.peldatec.dungeoncrawl.android.map;

import de.peldatec.dungeoncrawl.android.data.MonsterData;

import app.common.util.Point2;
import app.common.util.Rectangle;

import java.util.function.Predicate;

/**
 * Applies the map check selected by its mode.
 */
public final class MapFilterPredicate implements Predicate {
    public final int mode;
    public final DungeonMap map;

    public MapFilterPredicate(final DungeonMap map, final int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public boolean test(final Object o) {
        // The element must have the type that the chosen mode casts to; otherwise the test throws
        // a ClassCastException.
        switch (this.mode) {
            case 0:
                return DungeonMap.isRoomFree(map, (Rectangle) o);
            case 1:
                return DungeonMap.isRoomUsable(map, (Rectangle) o);
            case 2:
                return DungeonMap.isRoomOnMap(map, (Rectangle) o);
            case 3:
                return DungeonMap.isStairsCandidate((Point2) o, map);
            case 4:
                return DungeonMap.isDoorCandidate((Point2) o, map);
            case 5:
                return DungeonMap.isWallOfCorridor((Point2) o, map);
            case 6:
                return DungeonMap.isMonsterPlaceable(map, (MonsterData) o);
            case 7:
                return DungeonMap.isRoomInterior((Point2) o, map);
        }

        return map.isFreeFloor((Point2) o);
    }
}
