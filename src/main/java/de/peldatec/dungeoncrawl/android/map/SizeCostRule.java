/*
 * Packs thirty sprite, tile, item, skill and entry tests into one Predicate, with the integer kind
 * fixed at construction choosing which test runs. Most branches cast the argument and hand it to a
 * static check on the tile map, tile graph, dungeon map, player character, item or combat classes.
 * A few test it inline with a null check, an instanceof check or a direct call on the object.
 * Callers must pass an object of the type the chosen kind casts to, since a mismatch throws
 * ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.map;

import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.CombatFormulas;
import de.peldatec.dungeoncrawl.android.meta.EntryPredicates;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemStats;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.spell.AiAction;
import app.spell.MoveAction;

import java.util.function.Predicate;

import java.util.Collection;
import java.util.Map;

/**
 * Predicate whose test is selected by a kind
 */
public final class SizeCostRule implements Predicate {

    /**
     * Selects the test that is applied
     */
    public final int kind;

    /**
     * The kind is not checked against a range; values above 28 or below 0 all select the last,
     * active-monster test.
     */
    public SizeCostRule(int i) {
        this.kind = i;
    }

    /**
     * Requires a non-null other predicate, as the interface default throws NullPointerException
     * otherwise. This test runs first and skips the other when it is false.
     */
    @Override
    public final Predicate and(Predicate predicate) {
        int i = this.kind;
        return Predicate.super.and(predicate);
    }

    /**
     * Every kind, the listed ones and the default alike, returns the interface's default negation,
     * so the negated predicate simply inverts this object's test.
     */
    @Override
    public final Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicate.super.negate();
            case 1:
                return Predicate.super.negate();
            case 2:
                return Predicate.super.negate();
            case 3:
                return Predicate.super.negate();
            case 4:
                return Predicate.super.negate();
            case 5:
                return Predicate.super.negate();
            case 6:
                return Predicate.super.negate();
            case 7:
                return Predicate.super.negate();
            case 8:
                return Predicate.super.negate();
            case 9:
                return Predicate.super.negate();
            case 10:
                return Predicate.super.negate();
            case 11:
                return Predicate.super.negate();
            case 12:
                return Predicate.super.negate();
            case 13:
                return Predicate.super.negate();
            case 14:
                return Predicate.super.negate();
            case 15:
                return Predicate.super.negate();
            case 16:
                return Predicate.super.negate();
            case 17:
                return Predicate.super.negate();
            case 18:
                return Predicate.super.negate();
            case 19:
                return Predicate.super.negate();
            case 20:
                return Predicate.super.negate();
            case 21:
                return Predicate.super.negate();
            case 22:
                return Predicate.super.negate();
            case 23:
                return Predicate.super.negate();
            case 24:
                return Predicate.super.negate();
            case 25:
                return Predicate.super.negate();
            case 26:
                return Predicate.super.negate();
            case 27:
                return Predicate.super.negate();
            case 28:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    /**
     * As with and, the default runs this test first and skips the other when it is true.
     */
    @Override
    public final Predicate or(Predicate predicate) {
        int i = this.kind;
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return DungeonCrawlTileMap.isAliveMonster((MonsterSprite) obj);
            case 1:
                return DungeonCrawlTileMap.blocksVision((GameSprite) obj);
            case 2:
                // Per the tile graph, this is true for hidden sprites and for non-passable ones,
                // unless they are creatures that are not visible.
                return TileGraph.isBlockingImmobileOrVisibleMobile((GameSprite) obj);
            case 3:
                // Kinds 3 and 4 take a TileType rather than a sprite, so they suit filtering over
                // tile types.
                return DungeonMap.acceptsTileType((TileType) obj);
            case 4:
                return DungeonMap.selectsTileType((TileType) obj);
            case 5:
                return GameStateHolder.acceptsKey((String) obj);
            case 6:
                // Calls the method on the object itself, so a null argument throws
                // NullPointerException, unlike the null checks in kinds 14 and 16.
                return ((PlayerCharacter) obj).isAlive();
            case 7:
                return EntryPredicates.isValidEntry((Map.Entry) obj);
            case 8:
                return Item.isBonusAbility((Map.Entry) obj);
            case 9:
                return CombatFormulas.acceptsRarity((RarityHolder) obj);
            case 10:
                return CombatFormulas.selectsRarity((RarityHolder) obj);
            case 11:
                return PlayerCharacter.hasImageNames((Talent) obj);
            case 12:
                return PlayerCharacter.isLightSourceItem((Item) obj);
            case 13:
                return PlayerCharacter.hasSecondaryWeaponSlots((Collection) obj);
            case 14:
                // A pure null check; the cast only fixes the expected type and lets null through
                // without error.
                return (Item) obj != null;
            case 15:
                return PlayerCharacter.isHandEquipped((Map.Entry) obj);
            case 16:
                return (Weapon) obj != null;
            case 17:
                return PlayerCharacter.hasSpellSkillRanksEntry((Map.Entry) obj);
            case 18:
                return PlayerCharacter.canUpgradeEntry((Map.Entry) obj);
            case 19:
                // Class.isInstance returns false for null, so a missing skill fails the test
                // rather than throwing.
                return Spell.class.isInstance((Skill) obj);
            case 20:
                return PlayerCharacter.hasExcessRanks((Map.Entry) obj);
            case 21:
                return PlayerCharacter.hasNonPositiveCount((Map.Entry) obj);
            case 22:
                return PlayerCharacter.isWeaponItem((Item) obj);
            case 23:
                return ItemStats.acceptsWeapon((WeaponData) obj);
            case 24:
                return ItemStats.acceptsArmor((ArmorData) obj);
            case 25:
                // Uses the same instanceof pattern as kind 19, here matching move actions among AI
                // actions.
                return MoveAction.class.isInstance((AiAction) obj);
            case 26:
                return HeroSprite.isVisibleDoor((DoorSprite) obj);
            case 27:
                // A direct call as in kind 6, so a null door throws.
                return ((DoorSprite) obj).isClosed();
            case 28:
                return HeroSprite.hasAttackingEnemy((MonsterSprite) obj);
            // Reached for kind 29 and any other unlisted value.
            default:
                return MonsterSprite.isActiveMonster((MonsterSprite) obj);
        }
    }
}
