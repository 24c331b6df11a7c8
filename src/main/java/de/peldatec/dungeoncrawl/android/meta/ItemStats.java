package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A set of items with their numbers of pieces, such as the reward of a quest, and the hand-over of
 * items to the hero
 */
public class ItemStats {

    /**
     * items mapped to their numbers of pieces
     */
    public final Map<Item, Integer> items;

    /**
     * Creates a set of items
     *
     * @param items items mapped to their numbers of pieces
     */
    public ItemStats(final Map<Item, Integer> items) {
        this.items = items;
    }

    /**
     * Combines the numbers of pieces of the same item
     *
     * @param count         number of pieces
     * @param otherCount    further number of pieces
     * @return  total number of pieces
     */
    public static Integer combineValues(final Integer count, final Integer otherCount) {
        return count + otherCount;
    }

    /**
     * Checks if a weapon kind may be found at random
     *
     * @param weaponData    weapon data to check
     * @return true if yes, false if no
     */
    public static boolean acceptsWeapon(final WeaponData weaponData) {
        return CombatFormulas.acceptsRarity(weaponData) && CombatFormulas.selectsRarity(weaponData);
    }

    /**
     * Checks if an armor kind may be found at random
     *
     * @param armorData armor data to check
     * @return true if yes, false if no
     */
    public static boolean acceptsArmor(final ArmorData armorData) {
        return CombatFormulas.acceptsRarity(armorData) && CombatFormulas.selectsRarity(armorData);
    }

    /**
     * Hands the reward of a quest over to the hero
     *
     * @param questSprite   quest giver handing out the reward
     * @param distance      distance in pixels between quest giver and hero
     * @param delay         delay in game ms shared by all items handed over together
     * @param game          game
     * @param hero          hero receiving the reward
     * @param item          item handed over
     * @param count         number of pieces
     */
    public static void handOverReward(final QuestSprite questSprite, final int distance, final AtomicInteger delay,
                                      final DungeonCrawlGame game, final HeroSprite hero, final Item item, final Integer count) {
        giveTreasureTo(questSprite, distance, delay, game, hero, item, count);
    }

    /**
     * Gives items from a sprite, such as a chest, to the hero. Items handed over together are
     * heard one after the other.
     *
     * @param source    sprite the items come from
     * @param distance  distance in pixels between the sprite and the hero
     * @param delay     delay in game ms shared by all items handed over together
     * @param game      game
     * @param hero      hero receiving the items
     * @param item      item handed over
     * @param count     number of pieces
     */
    public static void giveTreasureTo(final GameSprite source, final int distance, final AtomicInteger delay,
                                      final DungeonCrawlGame game, final HeroSprite hero, final Item item, final Integer count) {
        final PlayerCharacter character = hero.getCharacter();
        // the farther the items travel, the longer the hand-over takes
        final int duration = game.getDurationMult1024() * 250 / 1024 + distance;

        character.addItem(item, count);
        hero.addAnimation(EffectFactory.createSoundAnimation(SoundEffect.TREASURE_DROP,
                game.calculateVolumePercentForTileLocation(source.getTileLocation()), duration)
                .withStartDelay(delay.getAndAdd(duration)));

        final LogMessageWriter logWriter = game.getGameLogEntryGenerator();

        logWriter.logNotice(String.format(logWriter.game.getL10NString(R.string.msg_characterReceivedItems),
                character.getName(), count, item.getL10NName()));
    }
}
