/*
 * Marks each consumed Point2 in an int grid the caller owns: mode 0 hands it to
 * DungeonMap.markRegion and every other mode to DungeonMap.markDistance. The grid is kept by
 * reference, so the marks land in the caller's array.
 */
package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Point2;

import java.util.function.Consumer;

/**
 * Marks consumed points in a grid, depending on its mode.
 */
public final class GridConsumer implements Consumer {
    public final int mode;
    public final int[][] grid;

    public GridConsumer(final int[][] grid, final int mode) {
        this.mode = mode;
        this.grid = grid;
    }

    @Override
    public void accept(final Object o) {
        switch (this.mode) {
            case 0:
                DungeonMap.markRegion(grid, (Point2) o);
                break;
            default:
                DungeonMap.markDistance(grid, (Point2) o);
                break;
        }
    }
}
