/*
 * Bundles many one-argument tests behind a single Predicate type, with the selector choosing which
 * runs: type checks on sprites and light sources, state checks on monsters, doors and chests,
 * damage-result checks, item and spell checks, and a null check. Type-check selectors accept any
 * object and never throw, while the others cast first and throw ClassCastException on the wrong
 * type. SpellCastingHelper uses selector 1 to keep only creature sprites before mapping them.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.LightSource;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GlobalStashSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.util.function.Predicate;

import java.util.Map;

public final class MultiPredicate implements Predicate<Object> {

    public final int selector;

    public MultiPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public boolean test(Object o) {
        switch (this.selector) {
            case 1:
                // isInstance returns false for null, so selectors 1, 4, 6, 12, 14, 19 and 20
                // reject null without throwing.
                return CreatureSprite.class.isInstance(o);
            case 2:
                return CombatDamageApplier.hasNoDamage((DamageResult) o);
            case 3:
                return CombatDamageApplier.hasDamage((DamageResult) o);
            case 4:
                return GlobalStashSprite.class.isInstance(o);
            case 5:
                return DungeonCrawlGame.isConsumableItem((Item) o);
            case 6:
                return QuestSprite.class.isInstance(o);
            case 8:
                return ((MonsterSprite) o).canExecuteNewAction();
            case 9:
                return ((AndroidSprite) o).isActive();
            case 11:
                return !((MonsterSprite) o).hasRunningAnimation();
            case 12:
                return DoorSprite.class.isInstance(o);
            case 13:
                return ((DoorSprite) o).isVisible();
            case 14:
                return MonsterSprite.class.isInstance(o);
            case 17:
                return ((MonsterSprite) o).isActive();
            case 19:
                return LightSource.class.isInstance(o);
            case 20:
                return ChestSprite.class.isInstance(o);
            case 22:
                return ((ChestSprite) o).isVisible();
            case 25:
                return o != null;
            case 27:
                return HeroCombatAi.isNotStunned((MonsterSprite) o);
            case 28:
                return HeroCombatAi.isNotCalmed((MonsterSprite) o);
            case 0:
                return CombatHandler.isAttackSpell((Spell) o);
            case 7:
                return DungeonCrawlGame.isConsumable((Item) o);
            case 10:
                // Passes only monsters whose character is not alive, the inverse of a liveness
                // check.
                return !((MonsterSprite) o).getCharacter().isAlive();
            case 26:
                return HeroCombatAi.isRanged((MonsterSprite) o);
            // Reached by every unlisted selector, such as 15, 16, 18, 21, 23, 24, any value above
            // 28 and negatives, each casting the element to MonsterSprite.
            default:
                return HeroCombatAi.isUndead((MonsterSprite) o);
        }
    }
}
