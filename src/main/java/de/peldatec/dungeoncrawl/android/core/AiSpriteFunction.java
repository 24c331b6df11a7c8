/*
 * Turns a path-planner call into a java.util.function.Function over Point2 values, so a stream or
 * Optional can map tile points to actions for one sprite. The kind set in the constructor picks
 * the static AiPathPlanner helper that apply calls, and owner and sprite are passed to it
 * unchanged on every call.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;

import app.common.util.Point2;

import java.util.function.Function;

public final class AiSpriteFunction implements Function {
    /**
     * Kind 0 selects nearbyMoveAction; any other value selects lineOfSightActionFor.
     */
    public final int kind;
    public final AiPathPlanner owner;
    public final AiControllableSprite sprite;

    @Override
    public final Function andThen(Function function) {
        // The switch does not change the result; every kind returns the interface's default
        // composition.
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
        return Function.super.andThen(function);
    }

    public AiSpriteFunction(AiPathPlanner aiPathPlanner, AiControllableSprite aiControllableSprite, int i) {
        this.kind = i;
        this.owner = aiPathPlanner;
        this.sprite = aiControllableSprite;
    }

    @Override
    public final Object apply(Object obj) {
        // An input that is not a Point2 fails this cast with a ClassCastException before any
        // helper runs.
        Point2 point2 = (Point2) obj;
        switch (this.kind) {
            case 0:
                return AiPathPlanner.nearbyMoveAction(this.owner, this.sprite, point2);
            default:
                return AiPathPlanner.lineOfSightActionFor(this.owner, this.sprite, point2);
        }
    }

    @Override
    public final Function compose(Function function) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
        return Function.super.compose(function);
    }
}
