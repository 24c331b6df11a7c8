/*
 * Turns the radius check for path-search nodes into a Function, which HeroEnemyDetector sets as
 * its pathfinder's node filter. apply casts its input to Node and returns the Boolean that the
 * radius filter gives for the node's point.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.RadiusFilter;

import java.util.function.Function;

import pathfinding.Node;

public final class SwitchFunction implements Function {
    public final int kind;
    public final RadiusFilter radiusFilter;

    @Override
    public final Function andThen(Function function) {
        // The switch does not change the result; every kind gets the interface default.
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        return Function.super.andThen(function);
    }

    public SwitchFunction(RadiusFilter radiusFilter, int i) {
        this.kind = i;
        this.radiusFilter = radiusFilter;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-Node argument fails this cast with a ClassCastException before the switch runs.
        Node node = (Node) obj;
        switch (this.kind) {
            // Every kind keeps only path nodes inside the radius filter.
            default:
                return HeroEnemyDetector.testPathStep(this.radiusFilter, node);
        }
    }

    @Override
    public final Function compose(Function function) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        return Function.super.compose(function);
    }
}
