package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import java.util.function.Predicate;

/**
 * Tests an effect sprite for a creature: every kind checks whether the effect belongs to the
 * creature.
 */
public final class EffectOwnerPredicate implements Predicate {
    public final int kind;
    public final CreatureSprite creature;

    public EffectOwnerPredicate(final int kind, final CreatureSprite creature) {
        this.kind = kind;
        this.creature = creature;
    }

    @Override
    public boolean test(final Object obj) {
        switch (this.kind) {
            default:
                return EffectUtil.isEffectOf(this.creature, (AndroidSprite) obj);
        }
    }
}
