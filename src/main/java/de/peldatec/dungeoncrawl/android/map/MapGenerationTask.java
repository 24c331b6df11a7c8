/*
 * Wraps one static DungeonMap generation step as a Callable so that LevelMapGenerator can run it
 * through AppUtils.executeLogged. It runs step 0 first, then 1 and 2 after the regions are
 * connected, and 3 and 4 after the stairs are placed. It reseeds map.random before steps 0, 3 and
 * 4.
 */
package de.peldatec.dungeoncrawl.android.map;

import java.util.concurrent.Callable;

/**
 * Runs the map generation step selected by its index.
 */
public final class MapGenerationTask implements Callable {

    public final int step;
    public final DungeonMap map;

    public MapGenerationTask(final DungeonMap map, final int step) {
        this.step = step;
        this.map = map;
    }

    @Override
    public Object call() {
        switch (this.step) {
            case 0:
                return DungeonMap.carveMazes(map);
            case 1:
                return DungeonMap.removeDeadEnds(map);
            case 2:
                return DungeonMap.removeWallNiches(map);
            case 3:
                return DungeonMap.equipRooms(map);
            // Every step above 3 populates rooms.
            default:
                return DungeonMap.populateRooms(map);
        }
    }
}
