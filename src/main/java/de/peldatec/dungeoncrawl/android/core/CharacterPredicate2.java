/*
 * Tests an element against one fixed player character, with the selector choosing among fifteen
 * checks on spells, menu actions, item pairs, map entries, items, skills and other characters. The
 * selector also fixes the element's expected type, so passing the wrong kind throws
 * ClassCastException. Selector 8 is the spell-usability check that SpellCastingHelper runs first
 * when deciding whether the hero can cast at a tile.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.util.Pair;

import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.function.Predicate;

import java.util.Map;

public final class CharacterPredicate2 implements Predicate<Object> {
    /**
     * Set once at construction; values 0 to 13 pick a check, and every other value, negative ones
     * included, falls to the skill-learning test.
     */
    public final int selector;
    public final PlayerCharacter character;

    public CharacterPredicate2(int selector, PlayerCharacter character) {
        this.selector = selector;
        this.character = character;
    }

    @Override
    public boolean test(Object o) {
        PlayerCharacter character = this.character;
        switch (this.selector) {
            case 0:
                return CombatHandler.canCastSpell(character, (Spell) o);
            case 1:
                return DungeonCrawlGame.checkHealingAllowed(character, (MenuAction) o);
            case 2:
                return DungeonCrawlGame.checkNotEquipped(character, (Pair) o);
            case 3:
                return DungeonCrawlGame.checkStalkAllowed(character, (MenuAction) o);
            case 4:
                return DungeonCrawlGame.checkWalkAllowed(character, (MenuAction) o);
            case 5:
                return DungeonCrawlGame.checkSpellAllowed(character, (MenuAction) o);
            case 6:
                return DungeonCrawlGame.checkReloadAllowed(character, (MenuAction) o);
            case 7:
                return DungeonCrawlGame.checkSwapAllowed(character, (MenuAction) o);
            case 8:
                return SpellCastingHelper.canUseSpell(character, (Spell) o);
            case 9:
                // Selector 9 compares the fixed character with the element, which must itself be a
                // PlayerCharacter.
                return GameStateHolder.isSameCharacter(character, (PlayerCharacter) o);
            case 10:
                return PlayerCharacter.isSpellLearnable(character, (Spell) o);
            case 11:
                return PlayerCharacter.isNotOwnedItem(character, (Map.Entry) o);
            case 12:
                return character.hasEquipped((Item) o);
            case 13:
                return character.hasEnoughUnequippedItemsToUpgrade((Item) o);
            default:
                return character.canLearn((Skill) o);
        }
    }
}
