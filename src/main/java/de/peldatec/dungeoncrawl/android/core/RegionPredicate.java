/*
 * Tests a location or region against a fixed rectangle, with _pfImpl choosing among room and
 * region checks from CombatAiBase and DungeonMap or a plain containment test.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import app.common.util.Rectangle;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;

import java.util.function.Predicate;

public final class RegionPredicate implements Predicate {
    public final Rectangle region;
    public final int _pfImpl;

    public RegionPredicate(final Rectangle region, final int impl) {
        this.region = region;
        this._pfImpl = impl;
    }

    @Override
    public boolean test(final Object loc) {
        Rectangle rectangle = region;
        boolean isPoint2InRectangle;

        // Despite the variable name, the result is whatever the selected check returns; case 2
        // expects a Rectangle argument and every other case a Point2, and a mismatch throws
        // ClassCastException. Values other than 0 to 3 run isOutsideRegion.
        switch(_pfImpl) {
            case 0:
                isPoint2InRectangle = CombatAiBase.isOutsideRoom((Point2) loc, rectangle);
                break;
            case 1:
                isPoint2InRectangle = region.contains((Point2) loc);
                break;
            case 2:
                isPoint2InRectangle = DungeonMap.isOverlapping(rectangle, (Rectangle) loc);
                break;
            case 3:
                isPoint2InRectangle = DungeonMap.isOnRegionBorder((Point2) loc, rectangle);
                break;
            default:
                isPoint2InRectangle = DungeonMap.isOutsideRegion((Point2) loc, rectangle);
                break;
        }

        return isPoint2InRectangle;
    }
}
