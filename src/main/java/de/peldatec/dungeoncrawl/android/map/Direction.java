package de.peldatec.dungeoncrawl.android.map;

import app.common.util.Point2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Defines the directions to move on the tile map
 *
 */
public enum Direction {
    
    /**
     * Offsets use screen coordinates: y grows downward, so north is y -1. A diagonal move costs
     * the square root of 2 (about 1.414) against 1 for a straight move.
     */
    NORTH(Point2.of(0, -1), 1.0f),
    NORTH_EAST(Point2.of(1, -1), (float)Math.sqrt(2.0)),
    EAST(Point2.of(1, 0), 1.0f),
    SOUTH_EAST(Point2.of(1, 1), (float)Math.sqrt(2.0)),
    SOUTH(Point2.of(0, 1), 1.0f),
    SOUTH_WEST(Point2.of(-1, 1), (float)Math.sqrt(2.0)),
    WEST(Point2.of(-1, 0), 1.0f),
    NORTH_WEST(Point2.of(-1, -1), (float)Math.sqrt(2.0));

    /**
     * The offset in tiles that is caused by this direction
     */
    public final Point2 offset;
    /**
     * The distance that is needed for this direction unweighed
     */
    public final float cost;

    /**
     * Create a new direction
     * 
     * @param o         the offset in tiles that is caused by this direction
     * @param d         the distance that is needed for this direction unweighed
     */
    private Direction(final Point2 o, final float d) {
        this.offset = o;
        this.cost = d;
    }
    
    /**
     * The four cardinal directions (N,E,S,W)
     */
    static public final Direction[] MAIN_DIRECTIONS = {NORTH, EAST, SOUTH, WEST};
    /**
     * The four diagonal directions (NW, NE, SW, SE)
     */
    static public final Direction[] DIAGONALS = {NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST};

    /**
     * Shared by all callers and filled lazily by fromOffset. It never holds more than the eight
     * unit offsets.
     */
    static public final ConcurrentHashMap<Point2, Direction> directionCache = new ConcurrentHashMap<>();

    /**
     * Construct a direction from a movement offset
     *
     * @param tileOffsetX       tile offset in x-direction
     * @param tileOffsetY       tile offset in y-direction
     * @return                  direction corresponding to movement
     */
    public static Direction fromOffset(final int tileOffsetX, final int tileOffsetY) {
        // Returns null for (0, 0). Each component is divided by the larger absolute component
        // using integer division. So (3, -3) gives (1, -1), NORTH_EAST, while (2, 1) truncates to
        // (1, 0), EAST.
        final int actualMaxOffset = Math.max(Math.abs(tileOffsetX), Math.abs(tileOffsetY));
        // no move done
        if (0 == actualMaxOffset) {
            return null;
        }
        // normalize movement to unit size
        final Point2 normalizedOffset = Point2.of(tileOffsetX / actualMaxOffset, tileOffsetY / actualMaxOffset);
        Direction direction = directionCache.get(normalizedOffset);
        // Every nonzero normalized offset matches exactly one constant, so the loop always
        // returns. Concurrent misses store the same mapping.
        if (direction == null) {
            // pick the direction matching the x- and y-offset
            for (Direction otherDirection : Direction.values()) {
                if (otherDirection.offset.equals(normalizedOffset)) {
                    directionCache.put(normalizedOffset, otherDirection);
                    return otherDirection;
                }
            }
        }
        return direction;
    }

    /**
     * Get the direction rotated by 90 degrees clockwise
     *
     * @return rotated direction
     */
    public Direction turn() {
        // Rotation is clockwise in screen coordinates, e.g. NORTH (0, -1) becomes EAST (1, 0). The
        // default is reached only if a constant is added without a case here.
        switch (this) {
            case NORTH:
                return EAST;
            case NORTH_EAST:
                return SOUTH_EAST;
            case WEST:
                return NORTH;
            case SOUTH_WEST:
                return NORTH_WEST;
            case SOUTH:
                return WEST;
            case SOUTH_EAST:
                return SOUTH_WEST;
            case EAST:
                return SOUTH;
            case NORTH_WEST:
                return NORTH_EAST;
            default:
                throw new IllegalStateException("Can't determine turn for direction " + this);
        }
    }
}
