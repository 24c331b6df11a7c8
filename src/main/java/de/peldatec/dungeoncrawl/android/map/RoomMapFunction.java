/*
 * Answers edge or corner questions for points against one fixed room: mode 0 calls
 * DungeonMap.isEdge and every other mode calls DungeonMap.isCorner.
 */
package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Point2;
import app.common.util.Rectangle;

import java.util.function.Function;

/**
 * Applies a room related map function selected by its mode.
 */
public final class RoomMapFunction implements Function {
    public final int mode;
    public final Rectangle room;

    public RoomMapFunction(final Rectangle room, final int mode) {
        this.mode = mode;
        this.room = room;
    }

    /**
     * The answer comes back as a plain Object, so callers must cast it.
     */
    @Override
    public Object apply(final Object o) {
        switch (this.mode) {
            case 0:
                return DungeonMap.isEdge((Point2) o, this.room);
        }

        return DungeonMap.isCorner((Point2) o, this.room);
    }
}
