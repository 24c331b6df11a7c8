/*
 * Wraps a GameCharacter as a java.util.function.Predicate over DamageResult values, so a stream of
 * results can be filtered by CombatDamageApplier.isCharacterOf. The kind field is stored, but test
 * runs the same check for any value. The and, negate and or overrides return the interface
 * defaults no matter what kind is.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.function.Predicate;

public final class CharacterPredicate implements Predicate {
    public final GameCharacter character;
    public final int kind;

    @Override
    public final Predicate and(Predicate predicate) {
        // Every branch breaks without acting, so composition behaves as in the plain Predicate
        // interface.
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        return Predicate.super.and(predicate);
    }

    @Override
    public final Predicate negate() {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        return Predicate.super.negate();
    }

    @Override
    public final Predicate or(Predicate predicate) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
        return Predicate.super.or(predicate);
    }

    public CharacterPredicate(GameCharacter gameCharacter, int i) {
        this.kind = i;
        this.character = gameCharacter;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            // Every kind tests whether a damage result hits the character.
            default:
                // The tested object must be a DamageResult; any other type fails the cast with a
                // ClassCastException.
                return CombatDamageApplier.isCharacterOf(this.character, (DamageResult) obj);
        }
    }
}
