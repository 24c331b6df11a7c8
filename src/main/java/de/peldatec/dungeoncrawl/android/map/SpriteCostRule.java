/*
 * Tests whether a game sprite blocks the stored sprite, using one of two tile-graph rules chosen
 * by kind.
 */
package de.peldatec.dungeoncrawl.android.map;

import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.function.Predicate;

/**
 * Predicates telling whether a game sprite blocks the given sprite
 */
public final class SpriteCostRule implements Predicate {

    /**
     * 0: Is blocking unless removable
     * else: Is blocking
     */
    public final int kind;
    public final AiControllableSprite sprite;

    public SpriteCostRule(AiControllableSprite aiControllableSprite, int i) {
        this.kind = i;
        this.sprite = aiControllableSprite;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        int i = this.kind;
        return Predicate.super.and(predicate);
    }

    @Override
    public final Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    @Override
    public final Predicate or(Predicate predicate) {
        int i = this.kind;
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                // Hidden sprites block. A non-passable sprite blocks unless it is a creature that
                // is not a friend or is owned by the stored sprite, or a door whose lock state is
                // CLOSED.
                return TileGraph.isBlockingUnlessRemovable(this.sprite, (GameSprite) obj);
            default:
                // Broader rule: hidden sprites block, and a non-passable sprite blocks unless it
                // is a creature that is not a friend.
                return TileGraph.isBlockingSprite(this.sprite, (GameSprite) obj);
        }
    }
}
