/*
 * Acts as one Function whose behaviour is picked by an integer fixed at construction. Each case
 * maps an entry to its value, casts to a subtype, wraps a collection in an unmodifiable view, or
 * formats or localizes a name. apply first casts its argument to the type its case expects, so an
 * input that does not match the chosen index fails with ClassCastException. andThen and compose
 * use the interface defaults, and those always route through apply.
 */
package de.peldatec.dungeoncrawl.android.data;

import android.util.Pair;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.meta.EntryMapper;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.Function;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.spell.AiAction;
import app.spell.MoveAction;

import app.charactercreation.CharacterCreationActivity;
import main.GameActivity;

import app.common.util.ServiceLocator;
import app.common.util.Point2;

import pathfinding.Node;
import app.charactercreation.BestScoreCategory;

/**
 * Implements the raw Function type, so the compiler checks no input or output types; only the
 * casts inside apply enforce them.
 */
public final class MapperFunction implements Function {
    /**
     * Set once and never changed; any value not matched by a case label, including negatives and
     * values above 28, falls to the default branch.
     */
    public final int caseIndex;
    public MapperFunction(int i) {
        this.caseIndex = i;
    }

    @Override // java.util.function.Function
    public final Function andThen(Function function) {
        int caseIndex2 = this.caseIndex;
        // The returned function runs this instance's apply first and then passes its result to the
        // given function.
        return Function.super.andThen(function);
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.caseIndex) {
            case 0:
                return Race.formatStartingSkill((Map.Entry) obj);
            case 1:
                // The list is wrapped as a view, not copied, so later changes to the underlying
                // list still show through it.
                return Collections.unmodifiableList((List) obj);
            case 2:
                return (Point2) ((Node) obj).value;
            case 3:
                return (MonsterSprite) ((Map.Entry) obj).getValue();
            case 4:
                return DungeonCrawlTileMap.identity((GameSprite) obj);
            case 5:
                return Node.of((Point2) obj);
            case 6:
                Map.Entry entry = (Map.Entry) obj;
                return (TileType) entry.getValue();
            case 7:
                return DungeonMap.fromTileDefinition((RoomEquipment.TileDefinition) obj);
            case 8:
                return ((Direction) obj).offset;
            case 9:
                return DungeonMap.fromIndex((Integer) obj);
            case 10:
                return EntryMapper.mapEntry((Map.Entry) obj);
            case 11:
                return Item.describeAbility((Map.Entry) obj);
            case 12:
                return Item.describeAbilityL10N((Map.Entry) obj);
            case 13:
                return Collections.singletonList((RarityHolder) obj);
            case 14:
                return Collections.unmodifiableSet((Set) obj);
            case 15:
                return PlayerCharacter.imageNameStream((Talent) obj);
            case 16:
                return ((Talent) obj).getProfessionName();
            case 17:
                return PlayerCharacter.localizedClassName((String) obj);
            case 18:
                Map.Entry entry2 = (Map.Entry) obj;
                return (Pair) entry2.getValue();
            case 19:
                // Class.cast throws ClassCastException when the Skill is not a Spell and returns
                // null for a null input.
                return (Spell) Spell.class.cast((Skill) obj);
            case 20:
                return (Weapon) Weapon.class.cast((Item) obj);
            case 21:
                return (MoveAction) MoveAction.class.cast((AiAction) obj);
            case 22:
                return GameSprite.evaluateSkillCheck((GameSprite.SkillCheckResult) obj);
            case 23:
                // A null input throws NullPointerException here, unlike the Class.cast branches,
                // which let null through.
                return ((Integer) obj).toString();
            case 24:
                return ((PlayerCharacter) obj).getName();
            case 25:
                return ((BestScoreCategory) obj).id;
            case 26:
                return ((PlayerCharacter) obj).toString();
            case 27:
                return ((Spell) obj).getL10NName();
            case 28:
                SpecialAbility specialAbility = (SpecialAbility) obj;
                // The lookup goes through the GameActivity held by ServiceLocator.instance, using
                // the ability's name with the "specialability_" prefix.
                return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(specialAbility.name, "specialability_");
            default:
                // Default branch: every index not listed above ends here and expects a Map.Entry.
                Map.Entry entry3 = (Map.Entry) obj;
                return CharacterCreationActivity.formatCategoryBonus(entry3);
        }
    }

    @Override // java.util.function.Function
    public final Function compose(Function function) {
        int i = this.caseIndex;
        // The given function runs first, and its result becomes the input to this instance's
        // apply.
        return Function.super.compose(function);
    }
}
