/*
 * Turns a direction or offset into a map position relative to a stored origin, so one fixed
 * position can be mapped over many arguments, for example in a stream. Each case hands the origin
 * and the argument to a static helper on DungeonCrawlTileMap, DungeonMap or HeroSprite, except
 * case 8, which adds the offset itself.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import app.spell.MoveAction;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.function.Function;

/**
 * Maps an argument to a position derived from the stored one. _pfImpl selects the derivation, and
 * values outside 1 to 10 use resolveFieldLocation.
 */
public final class MapFunction implements Function {
    /**
     * The origin shared by every case; apply never modifies it here, so one instance can be reused
     * for any number of arguments.
     */
    public final Point2 position;
    public final int _pfImpl;

    public MapFunction(final Point2 position, final int impl) {
        this.position = position;
        this._pfImpl = impl;
    }

    @Override
    public Object apply(final Object direction) {
        // The argument is a Point2 offset for 7 and 8, and a Direction for every other case. A mismatched type throws ClassCastException.
        Object autoCastDirection = direction;

        Object resultingPoint2;
        switch(_pfImpl) {
            case 1:
                resultingPoint2 = DungeonCrawlTileMap.getCorridorNeighbour(this.position, (Direction) autoCastDirection);
                break;
            case 2:
                resultingPoint2 = DungeonCrawlTileMap.getFieldInDirection(this.position, (Direction) autoCastDirection);
                break;
            case 3:
                resultingPoint2 = DungeonCrawlTileMap.getLocationInDirection(this.position, (Direction) autoCastDirection);
                break;
            case 4:
                resultingPoint2 = DungeonCrawlTileMap.getNeighbourAt(this.position, (Direction) autoCastDirection);
                break;
            case 5:
                resultingPoint2 = DungeonCrawlTileMap.getFieldNeighbour(this.position, (Direction) autoCastDirection);
                break;
            case 6:
                resultingPoint2 = DungeonMap.getNeighbourIn(this.position, (Direction) autoCastDirection);
                break;
            case 7:
                // Cases 7 and 8 both take a Point2 offset, but 7 goes through
                // DungeonMap.getShiftedPosition while 8 calls Point2.plus directly.
                resultingPoint2 = DungeonMap.getShiftedPosition(this.position, (Point2) autoCastDirection);
                break;
            case 8:
                resultingPoint2 = this.position.plus((Point2) autoCastDirection);
                break;
            case 9:
                resultingPoint2 = DungeonMap.getAdjacentField(this.position, (Direction) autoCastDirection);
                break;
            case 10:
                resultingPoint2 = DungeonMap.getFieldTowards(this.position, (Direction) autoCastDirection);
                break;
            default:
                resultingPoint2 = HeroSprite.resolveFieldLocation(this.position, (Direction) autoCastDirection);
        }

        // The result is typed Object because the raw Function interface is used, so callers must
        // cast it back to Point2.
        return resultingPoint2;
    }
}
