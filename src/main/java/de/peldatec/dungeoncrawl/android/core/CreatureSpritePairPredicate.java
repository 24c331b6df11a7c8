/*
 * Tests a candidate map position against a fixed pair of creature sprites, passing all three to
 * one of two AiCombatPlanner checks chosen when the instance is built, so it can serve wherever a
 * Predicate over Point2 positions is expected.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import java.util.function.Predicate;

public final class CreatureSpritePairPredicate implements Predicate {
    public final CreatureSprite second;
    public final CreatureSprite first;
    public final int _pfImpl;

    public CreatureSpritePairPredicate(final CreatureSprite first, final CreatureSprite second, final int impl) {
        this.first = first;
        this._pfImpl = impl;
        this.second = second;
    }

    @Override
    public boolean test(final Object location) {
        Point2 point2 = (Point2) location;
        boolean testResult;

        // Only 0 selects the suitable-position check; every other value, negatives included, falls
        // back to isFallbackPosition.
        switch (_pfImpl) {
            case 0:
                testResult = AiCombatPlanner.isSuitablePosition(this.first, this.second, point2);
                break;
            default:
                testResult = AiCombatPlanner.isFallbackPosition(this.first, this.second, point2);
        }

        return testResult;
    }
}
