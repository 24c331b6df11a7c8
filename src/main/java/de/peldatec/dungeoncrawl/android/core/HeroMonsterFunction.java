/*
 * Binds a combat planner and a hero at construction, so that a single Function can later apply one
 * of two HeroCombatPlanner static methods to a monster. The selector, also fixed at construction,
 * picks which method runs.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.Function;

/**
 * Function from a monster to a hero combat result, dispatching on the selector.
 */
@SuppressWarnings("SwitchIntDef")
public final class HeroMonsterFunction implements Function {
    public final int selector;
    public final HeroCombatPlanner battle;
    public final HeroSprite hero;

    public HeroMonsterFunction(HeroCombatPlanner battle, HeroSprite hero, int selector) {
        this.selector = selector;
        this.battle = battle;
        this.hero = hero;
    }

    @Override
    public Object apply(Object t) { switch (selector) {
        // Only selector 0 reaches moveTowardMonster. Every other value, including negative ones,
        // falls through to determineCombatActionAgainst.
        case 0: return HeroCombatPlanner.moveTowardMonster(battle, hero, (MonsterSprite) t);
        // The element is cast to MonsterSprite, so passing any other non-null type throws
        // ClassCastException.
        default: return HeroCombatPlanner.determineCombatActionAgainst(battle, hero, (MonsterSprite) t);
    } }
}
