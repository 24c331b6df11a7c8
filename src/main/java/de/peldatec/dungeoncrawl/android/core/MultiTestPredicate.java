/*
 * Packs eleven separate boolean tests into one Predicate. The selector picks a static test; the
 * operand, fixed at construction, becomes that test's first argument and the tested element
 * becomes its second. Both are cast to the types the chosen test expects, so a selector paired
 * with the wrong operand type only fails with ClassCastException on the first call to test, not at
 * construction.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.spell.ChestAction;
import action.MoveType;
import app.spell.OpenDoorAction;
import app.charactercreation.CharacterCreationActivity;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.meta.CombatFormulas;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Potion;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;
import app.common.util.Point2;

import java.util.function.Predicate;

import java.util.Collection;
import java.util.Map;

/**
 * Predicate that dispatches on the selector to one of several test implementations.
 */
@SuppressWarnings("SwitchIntDef")
public final class MultiTestPredicate implements Predicate {
    /**
     * Values 0 through 9 map to the explicit cases. Any other value, including negative ones, runs
     * the door check in the default branch.
     */
    public final int selector;
    /**
     * Its required type depends on the selector, for example a Potion for 0, a Collection for 1
     * and an int[][] for 4.
     */
    public final Object operand;

    public MultiTestPredicate(Object operand, int selector) {
        this.selector = selector;
        this.operand = operand;
    }

    @Override
    public boolean test(Object t) { switch (selector) {
        case 0: return HeroCombatPlanner.isWeakerPotion((Potion) this.operand, (Potion) t);
        // The element is cast to Map.Entry, so this case fits iterating a map's entrySet rather
        // than its values or keys.
        case 1: return HeroCombatPlanner.isPotionOfTypes((Collection) this.operand, (Map.Entry) t);
        case 2: return QuestManager.isQuestGiverFor((QuestData) this.operand, (QuestSprite) t);
        case 3: return DungeonCrawlTileMap.hasAiType((MonsterData.AiType) this.operand, (MonsterSprite) t);
        case 4: return DungeonMap.containsPoint((int[][]) this.operand, (Point2) t);
        case 5: return CombatFormulas.matchesAbilityType((ItemData.ItemType) this.operand, (ItemAbilityData) t);
        case 6: return PlayerCharacter.isSameItem((Item) this.operand, (Item) t);
        case 7: return CharacterCreationActivity.isTalentNotOwned((CharacterCreationActivity) this.operand, (Talent) t);
        case 8: return MoveType.isNotTrapHolder((MoveType) this.operand, (GameSprite) t);
        // Like case 1, this expects a Map.Entry element and not a bare value.
        case 9: return ChestAction.keepsTreasureItem((ChestAction) this.operand, (Map.Entry) t);
        // Selector 10 and every value outside 0 to 9 land here, so the operand must then be an
        // OpenDoorAction.
        default: return OpenDoorAction.canOpen((OpenDoorAction) this.operand, (GameSprite) t);
    } }
}
