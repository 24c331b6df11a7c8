/*
 * One Predicate class covers many unrelated filters: kind selects the static check that test
 * calls, and first and second hold the two captured values that check needs besides the tested
 * object. Each case casts first, second and the argument to the types its check expects. A kind
 * paired with values of the wrong type therefore fails with ClassCastException when test runs, not
 * at construction. The and, negate and or overrides return the interface defaults for every kind.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import app.common.util.Rectangle;
import app.character.ui.SkillUpgradeController;
import app.spell.SpellCastAction;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.Predicate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SwitchPredicate implements Predicate {
    /**
     * Kinds 2, 4, 8, 9, 10, 11, 12, 13 and 15 have their own case in test; any other value, for
     * example 0, 1, 3, 5, 6, 7 or 14, goes to the skill-rank check in the default branch.
     */
    public final int kind;
    /**
     * The first captured value, whose type depends on kind; test casts it separately in each case.
     */
    public final Object first;
    /**
     * The second captured value, cast per kind in the same way as first.
     */
    public final Object second;

    @Override
    public final Predicate and(Predicate predicate) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                break;
            case 15:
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
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                break;
            case 15:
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
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                break;
            case 15:
                break;
            default:
                break;
        }
        return Predicate.super.or(predicate);
    }

    // Takes the captured values in reverse order; the flag only distinguishes this constructor
    public SwitchPredicate(Object second, Object first, int kind, boolean swapped) {
        // For example, SwitchPredicate(action, map, 15, true) stores first = map and second =
        // action, which is the layout case 15 reads.
        this(kind, first, second);
    }

    public SwitchPredicate(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 2:
                // Kind 2 expects a HeroCombatAi first and a PlayerCharacter second, and tests each
                // monster candidate.
                return HeroCombatAi.isAllowedCalmTarget((HeroCombatAi) this.first, (PlayerCharacter) this.second, (MonsterSprite) obj);
            case 4:
                // Kind 4 has the same layout as kind 2 but uses a MageCombatAi as first.
                return MageCombatAi.canAttackMonster((MageCombatAi) this.first, (PlayerCharacter) this.second, (MonsterSprite) obj);
            case 8:
                // Kind 8 holds the casting helper and a target point, and tests each spell.
                return SpellCastingHelper.isCastableAt((SpellCastingHelper) this.first, (Point2) this.second, (Spell) obj);
            case 9:
                // Kind 9 holds the map and a point, and tests each direction.
                return DungeonMap.testDirection((DungeonMap) this.first, (Point2) this.second, (Direction) obj);
            case 10:
                // Kind 10 holds the map and a rectangle, and tests each tile point.
                return DungeonMap.testTileInArea((DungeonMap) this.first, (Rectangle) this.second, (Point2) obj);
            case 11:
                // Kind 11 puts the HashSet first and the map second, the reverse of kinds 9 and
                // 10.
                return DungeonMap.testTileWithVisited((HashSet) this.first, (DungeonMap) this.second, (Point2) obj);
            case 12:
                // Kind 12 holds no map, only a rectangle and an int grid.
                return DungeonMap.testTileInGrid((Rectangle) this.first, (int[][]) this.second, (Point2) obj);
            case 13:
                // Kind 13 holds a player and one item, and checks each tested item against them.
                return PlayerCharacter.hasEnoughUnequippedFor((PlayerCharacter) this.first, (Item) this.second, (Item) obj);
            case 15:
                // Kind 15 reads second as the action and first as the map, even though the helper
                // takes the action first.
                return SpellCastAction.testTargetSprite((SpellCastAction) this.second, (DungeonCrawlTileMap) this.first, (GameSprite) obj);
            default:
                // The default branch expects a SkillUpgradeController first, a Map second and a
                // Skill as the tested object.
                return SkillUpgradeController.hasRanksLeft((SkillUpgradeController) this.first, (Map) this.second, (Skill) obj);
        }
    }
}
