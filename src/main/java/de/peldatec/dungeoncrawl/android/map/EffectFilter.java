/*
 * Tests an object against a stored class in one of two ways chosen by kind: kind 0 treats the
 * object as a game sprite and asks the tile map whether it is of that type, and any other kind
 * treats it as an effect and asks the character code whether it is of that class.
 */
package de.peldatec.dungeoncrawl.android.map;

import de.peldatec.dungeoncrawl.android.effect.Effect;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.function.Predicate;

/**
 * Predicate to check if a sprite or an effect is of a certain class
 */
public final class EffectFilter implements Predicate {

    /**
     * 0: Sprite of type
     * 1: Effect of class
     */
    public final int kind;
    public final Class type;

    /**
     * Takes the class first and the kind second, and both stay fixed for the filter's life.
     */
    public EffectFilter(Class cls, int i) {
        this.kind = i;
        this.type = cls;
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
        // The cast in each branch throws ClassCastException when the object is not of the kind's
        // expected type, so callers must pair the kind with matching inputs.
        switch (this.kind) {
            case 0:
                return DungeonCrawlTileMap.isSpriteOfType(this.type, (GameSprite) obj);
            default:
                return GameCharacter.isEffectOfClass(this.type, (Effect) obj);
        }
    }
}
