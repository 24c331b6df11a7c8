/*
 * Maps one input object to one result, with the mapping chosen by an integer selector fixed at
 * construction. Some selectors read a property of the input or pass it to a static helper. Others
 * wrap the input in a new object. Several only cast the input to a sprite or light-source type and
 * return the same object. The instance holds no state besides the selector, so it gives the same
 * kind of result every time it is applied.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.GameMessageData;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.Race;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.SkillData;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.map.GameMessage;
import de.peldatec.dungeoncrawl.android.meta.ActionResult;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemStats;
import de.peldatec.dungeoncrawl.android.meta.LightSource;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.GlobalStashSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.util.function.Function;

import java.util.List;
import java.util.Map;

/**
 * Function dispatching to one of several mappings selected by an index
 *
 */
public final class DispatchFunction implements Function {

    /**
     * Read on every apply call, and final, so an instance always performs the same mapping.
     * Selectors 11 and 12 have no case of their own and reach the default branch.
     */
    public final int selector;

    @Override
    public final Object apply(Object t) {
        // Each case casts its input to the type it expects, so a mismatched input throws
        // ClassCastException. Any selector outside 0 to 28 falls through to Race.formatStatBonus.
        switch (selector) {
            case 0:
                return ((GameSprite) t).getTileLocation();
            case 1:
                return ((GameSprite) t).getCoverDefenseBonus();
            case 2:
                // Class.cast returns the same reference, so this case and the other Class.cast
                // cases only check the type. A null input passes through as null.
                return (CreatureSprite) CreatureSprite.class.cast(t);
            case 3:
                return (QuestSprite) QuestSprite.class.cast(t);
            case 4:
                return (GlobalStashSprite) GlobalStashSprite.class.cast(t);
            case 5:
                // A new ItemEntry is built on every call, so applying this twice to the same Item
                // gives two distinct wrappers.
                return new ItemEntry((Item) t);
            case 6:
                return ((ActionResult) t).toLogOutput();
            case 7:
                return (DoorSprite) DoorSprite.class.cast(t);
            case 8:
                return (MonsterSprite) MonsterSprite.class.cast(t);
            case 9:
                return (ChestSprite) ChestSprite.class.cast(t);
            case 10:
                return (LightSource) LightSource.class.cast(t);
            case 13:
                // The input must be both an AiControllableSprite and a MonsterSprite. The first
                // cast fails before the second if it is not the former.
                return (MonsterSprite) MonsterSprite.class.cast((AiControllableSprite) t);
            case 14:
                return ((MonsterSprite) t).getTileLocation();
            case 15:
                // The input is a raw Map.Entry whose key must be an Integer. Cases 27 and 28 read
                // the key as a Skill and the value as a List in the same way.
                return (Integer) ((Map.Entry) t).getKey();
            case 16:
                // The input is unboxed from Integer, so a null input throws NullPointerException
                // before mapIndex runs.
                return AiPathPlanner.mapIndex((Integer) t);
            case 17:
                return ((QuestData) t).getTreasures();
            case 18:
                return QuestManager.determineQuestRewardMessageFor((QuestData) t);
            case 19:
                return GameMessage.createFrom((GameMessageData) t);
            case 20:
                // The raw map is handed whole to the ItemStats constructor. Nothing here checks
                // its key or value types.
                Map m = (Map) t;
                return new ItemStats(m);
            case 21:
                return QuestManager.determineQuestGiverMessageFor((QuestData) t);
            case 22:
                return ((MonsterData) t).getDeathSoundName();
            case 23:
                return GameDataLoader.toStat((SkillData.SpecializationStatOverride) t);
            case 24:
                return ((PlayerCharacter) t).getId();
            case 25:
                return ((Talent) t).getL10NName();
            case 26:
                // Same call as the default branch, so selector 26 and any unmatched selector give
                // identical results.
                return Race.formatStatBonus((Map.Entry) t);
            case 27:
                return (Skill) ((Map.Entry) t).getKey();
            case 28:
                return (List) ((Map.Entry) t).getValue();
            default:
                return Race.formatStatBonus((Map.Entry) t);
        }
    }

    /**
     * No range check is made here, so an unmatched selector is only noticed as default-branch
     * behaviour when apply runs.
     */
    public DispatchFunction(int selector) {
        this.selector = selector;
    }
}
