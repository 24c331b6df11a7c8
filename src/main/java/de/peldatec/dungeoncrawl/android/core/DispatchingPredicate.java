/*
 * Tests objects against one fixed String, and the variant chooses which static matcher is called
 * with that String and the tested object. Across its cases it matches effect types on sprites,
 * sound file names, quest ids, character names and ids, item abilities, map entries and score
 * categories. An object whose type does not fit the variant's cast throws ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.charactercreation.BestScoreCategory;
import main.GameActivity;
import app.charactercreation.UpgradeItemActivity;
import app.spell.SummonAnimalCompanionSpell;

import java.util.function.Predicate;

import java.util.Map;

public final class DispatchingPredicate implements Predicate<java.lang.Object> {

    public final int variant;
    public final java.lang.String entry;

    /**
     * The entry is not checked for null. A null entry reaching the default branch throws
     * NullPointerException at entry.equals.
     */
    public DispatchingPredicate(java.lang.String entry, int variant) {
        this.variant = variant;
        this.entry = entry;
    }

    @Override
    public final boolean test(java.lang.Object o) {
        switch (variant) {
            case 0:
                // Every matcher receives the String first and the cast object second.
                return EffectUtil.hasEffectType(entry, (AndroidSprite) o);
            case 2:
                // Several sound effects share a file name, so one entry can match more than one
                // constant.
                return SoundEffect.matchesSoundName(entry, (SoundEffect) o);
            case 3:
                return QuestData.matchesId(entry, (QuestData) o);
            case 4:
                return GameStateHolder.matchesCharacterName(entry, (PlayerCharacter) o);
            case 5:
                return GameStateHolder.matchesCharacterId(entry, (PlayerCharacter) o);
            case 6:
                return Item.matchesAbility(entry, (ItemAbilityData) o);
            case 7:
                // Variants 7 and 8 both take a Map.Entry but call different matchers, so the
                // variant alone decides which part of the entry is compared.
                return PlayerCharacter.matchesEntryKey(entry, (Map.Entry) o);
            case 8:
                return PlayerCharacter.matchesEntryName(entry, (Map.Entry) o);
            case 10:
                return GameActivity.matchesPlayerCharacter(entry, (PlayerCharacter) o);
            case 11:
                return GameActivity.matchesHallOfFameCharacter(entry, (PlayerCharacter) o);
            case 12:
                return BestScoreCategory.matchesId(entry, (BestScoreCategory) o);
            // Every variant not listed above, including negative values, falls through to plain
            // String equality, false for null or for objects that are not equal strings.
            default:
                return entry.equals(o);
        }
    }

}
