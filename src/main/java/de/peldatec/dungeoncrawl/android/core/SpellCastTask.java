package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.concurrent.Callable;

/**
 * Callable running one of two combat AI determinations for a hero, chosen by the selector
 */
public final class SpellCastTask implements Callable {

    public SpellCastTask(final HeroCombatPlanner owner, final HeroSprite sprite, final int selector) {
        this.selector = selector;
        this.owner = owner;
        this.sprite = sprite;
    }

    @Override
    public final Object call() {
        // Selector 0 chooses the hero's action. Every other value, negatives included, falls
        // through to the idle action.
        return switch (selector) {
            case 0 -> owner.determineActionFor(sprite);
            default -> owner.determineIdleActionFor(sprite);
        };
    }

    public final HeroCombatPlanner owner;
    public final HeroSprite sprite;
    public final int selector;
}
