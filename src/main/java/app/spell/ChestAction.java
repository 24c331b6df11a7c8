/*
 * Opens a chest for the hero. A locked chest first gets a lock-picking skill check. An armed trap
 * then hurts the hero and raises the action's noise to LOUD. A chest that is unlocked by then is
 * opened: its lock is marked OPEN, a sound animation plays, silver plus a level-scaled number of
 * random items is rolled, breakable items from damaged chests may be dropped, and the rest goes to
 * the hero's character before analytics events are logged. The success handler sets the lock state
 * that the later isUnlocked test reads, so the unlock attempt has to come before the open step.
 */
package app.spell;

import android.os.Bundle;

import de.peldatec.dungeoncrawl.android.core.CharacterPredicate2;
import de.peldatec.dungeoncrawl.android.core.Difficulty;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.IntMergeOperator;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SkillCheckContext;
import de.peldatec.dungeoncrawl.android.core.RandomItemGenerator;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.TaskDequeCollector;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.TreasureData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.EntryMapper;
import de.peldatec.dungeoncrawl.android.meta.ItemStats;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import main.GameActivity;
import app.charactercreation.MappingFunction;
import app.analytics.AnalyticsLogger;
import app.common.util.ServiceLocator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Actions to open or destroy a chest
 */
public class ChestAction extends AiAction {

    /**
     * Chest the action works on; it also supplies the game returned by getGame.
     */
    public final ChestSprite chest;
    /**
     * Public and mutable; it starts at NORMAL, is raised to LOUD only when an armed trap fires in
     * interactWithChest, and is never reset here.
     */
    public VolumeLevel noiseLevel = VolumeLevel.NORMAL;

    public ChestAction(HeroSprite hero, ChestSprite chest) {
        super(hero);

        this.chest = chest;
    }

    @Override
    public AiAction execute() {
        // Only delegates, so a subclass that overrides interactWithChest also changes what execute
        // does.
        return interactWithChest();
    }

    @Override
    public final DungeonCrawlGame getGame() {
        return this.chest.getGame();
    }

    @Override
    public VolumeLevel getVolumeLevel() {
        return this.noiseLevel;
    }

    /**
     * Open the chest that is at the hero's position
     *
     * @return this
     */
    public ChestAction interactWithChest() {
        final CreatureSprite sprite = this.sprite;
        final HeroSprite hero = (HeroSprite) sprite;
        final ChestSprite chest = this.chest;

        // first step is to unlock the chest
        if (chest.isLocked()) {
            final HeroSprite hero2 = hero;
            final PlayerCharacter character = (PlayerCharacter) hero2.getCharacter();

            // The check uses the Locks skill with the chest's own unlocking modifier; success sets
            // the lock to UNLOCKED, while failure only writes a log line and leaves the chest
            // locked.
            final SkillCheckContext maneuverAction = SkillCheckContext.create();
            maneuverAction.character = character;
            maneuverAction.skill = Skill.forName("Locks");
            maneuverAction.sprite = chest;
            maneuverAction.skillModifier = chest.getLockData().getUnlockingModifier();
            maneuverAction.successHandler = () -> onUnlockSuccess(hero);
            maneuverAction.failureHandler = () -> onUnlockFailure(hero);
            maneuverAction.execute();
        }

        // turn towards the chest
        face(this.chest.getTileLocation());

        // trigger a trap immediately if one is armed
        if (this.chest.isTrapped() && this.chest.isArmed()) {
            // The trap fires whether or not the lock check succeeded, and after it, so a chest
            // opened by the check can still hurt the hero first.
            hero.getGame().getDamageHandler().applyTrapDamage(this.chest, hero, this.chest.getTrapData());
            this.noiseLevel = VolumeLevel.LOUD;
            final LogMessageWriter gameLogEntryGenerator = this.chest.getGame().getGameLogEntryGenerator();
            final TrapData trapData = this.chest.getTrapData();
            final String l10NString = gameLogEntryGenerator.game.getL10NString(R.string.msg_characterSetOffTrap);
            final String nameForGameLog = sprite.getNameForGameLog();
            final TrapType trapType = trapData.getTrapType();
            // The trap name is looked up with the "trap_" prefix on the trap type's name.
            gameLogEntryGenerator.logNotice(String.format(l10NString, nameForGameLog,
                    ServiceLocator.instance.get(GameActivity.class).getLocalizedString(trapType.name, "trap_")));
        }

        // open the chest if it has been unlocked so far
        if (this.chest.isUnlocked()) {
            // A chest that is still locked at this point is not opened, and the action returns
            // without loot.
            openChest(hero);
        }

        return this;
    }

    /**
     * Duration of the action
     */
    public int getDuration() {
        // Scales 250 by the game's factor over 1024 using integer division: a factor of 1024 gives
        // 250, 2048 gives 500, and 1 gives 0.
        return this.chest.getGame().getDurationMult1024() * 250 / 1024;
    }

    /**
     * Which sound effect is played?
     */
    public SoundEffect getEffectType() {
        return SoundEffect.OPEN_CHEST;
    }

    /**
     * Open the chest and hand its treasure to the given hero
     */
    public final void openChest(final HeroSprite sprite) {
        final ChestSprite chest = this.chest;
        final GameSprite chestSprite = chest;

        // show that the chest has been opened and perform animation and sound
        chest.getLockData().setOpeningState(DoorOpeningState.OPEN);
        final DungeonCrawlGame game = sprite.getGame();
        EffectFactory.getInstance(game);
        // Sound and duration come from the overridable getEffectType and getDuration, so a
        // subclass can change them without touching this method.
        sprite.addAnimation(EffectFactory.createSoundAnimation(this.getEffectType(), 1f, this.getDuration()));

        // generate loot based on the chest's treasure type and the current level
        final TreasureData treasureData = chest.getTreasureData();
        final RandomItemGenerator treasureGenerator = game.getTreasureGenerator();
        final TreasureData.TreasureType type = null == treasureData ? TreasureData.TreasureType.RANDOM : treasureData.getType();
        // The loot level adds the treasure type's bonus to the dungeon level, and it must be at
        // least 1 because nextInt below needs a positive bound.
        final int treasureLevel = type.getLevelAdd() + game.getLevel();
        final Map<Item, Integer> treasure = new LinkedHashMap<>();
        final Item silver = Item.createFrom("Silver");
        final Random random = treasureGenerator.random;

        // Silver is always rolled, with a count from 1 to treasureLevel*100; for example, level 5
        // gives 1 to 500.
        treasure.put(silver, random.nextInt(treasureLevel * 100) + 1);

        // The item count lies between treasureLevel^0.33 and treasureLevel^0.6 + 1, truncated. At
        // level 8 that is about 1.99 to 4.48, giving 1 to 4 items, and at level 1 it is always
        // exactly 1.
        final double minItemCount = Math.pow(treasureLevel, 0.33);
        final int itemCount = (int) ((Math.pow(treasureLevel, 0.6) + 1.0 - minItemCount) * random.nextDouble() + minItemCount);

        for (int i = 0; i < itemCount; i++) {
            final Item item = treasureGenerator.generateItem(treasureLevel);
            // An item generated twice goes into one entry with a higher count, based on Item's
            // equals and hashCode.
            final Integer count = treasure.get(item);

            treasure.put(item, (null != count ? count : 0) + 1);
        }

        // give the generated treasure to the character
        final Map<Item, Integer> keptTreasure = treasure.entrySet().stream()
                .filter(this::isTreasureItemKept)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        final PlayerCharacter character = sprite.getCharacter();
        // Each kept entry passes through EntryMapper and is regrouped with the MappingFunction key
        // and value mappers, and IntMergeOperator combines entries whose keys collide.
        final Map<Item, Integer> receivedTreasure = (LinkedHashMap) keptTreasure.entrySet().stream()
                .map(new EntryMapper(2, character))
                .collect(Collectors.toMap(new MappingFunction(7), new MappingFunction(8), new IntMergeOperator(1), new TaskDequeCollector(2)));

        if (!receivedTreasure.isEmpty()) {
            final DungeonCrawlGame game1 = sprite.getGame();
            final AtomicInteger counter = new AtomicInteger();
            // The chest-to-hero distance is truncated to an int and, together with the shared
            // counter, is passed to every giveTreasureTo call.
            final int distance = (int) chest.getLocation().distanceTo(sprite.getLocation());

            receivedTreasure.forEach((item, count) -> ItemStats.giveTreasureTo(chestSprite, distance, counter, game1, sprite, item, count));
        }

        //Log: Chest was opened
        final AnalyticsLogger logger = AnalyticsLogger.getInstance();
        // This event is logged on every open, even when no treasure was handed over.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("CHEST_OPENED", true);
        logger.logEvent(bundle);

        //Log: Received item that would be upgradable
        if (character.determineUpgradableItems().keySet().stream()
                .filter(new CharacterPredicate2(12, character))
                .anyMatch(new CharacterPredicate2(13, character))) {
            // Logged at most once per open, and only if some upgradable item of the character
            // passes both predicates.
            final AnalyticsLogger logger1 = AnalyticsLogger.getInstance();
            final Bundle bundle1 = new Bundle();
            bundle1.putBoolean("RECEIVED_ITEM_FOR_UPGRADE", true);
            logger1.logEvent(bundle1);
        }

        receivedTreasure.size();
    }

    /**
     * Breakable items in a damaged chest survive only with a level-dependent chance
     */
    private boolean isTreasureItemKept(Map.Entry<Item, Integer> entry) {
        // An entry is always kept unless the chest is damaged and the item type is breakable. In
        // that case the whole entry, with its full count, survives with chance min(0.6, 0.3 + 0.01
        // × level): for example 0.4 at level 10, capped at 0.6 from level 30 on. The roll uses
        // Math.random, not the treasure generator's Random.
        return !this.chest.isDamaged() || !entry.getKey().getType().isBreakable() || Math.random() < Math.min(.6, .3 + .01 * this.chest.getGame().getLevel());
    }

    /**
     * lock picking was successful
     */
    private void onUnlockSuccess(final CreatureSprite sprite) {
        // Setting UNLOCKED here is what lets the isUnlocked test in interactWithChest open the
        // chest.
        this.chest.getLockData().setLockState(LockState.UNLOCKED);

        final LogMessageWriter gameLogEntryGenerator = this.chest.getGame().getGameLogEntryGenerator();
        // The logged difficulty name comes from the same unlocking modifier that the skill check
        // used.
        final Difficulty difficulty = Difficulty.getDifficultyForModifier(this.chest.getLockData().getUnlockingModifier());
        gameLogEntryGenerator.logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterPickedChestsLock),
                sprite.getNameForGameLog(), difficulty.getLocalizedName()));
    }

    /**
     * lock picking failed
     */
    private void onUnlockFailure(final CreatureSprite sprite) {
        // Failure changes no state; the chest stays locked and only a yellow log line is written.
        final LogMessageWriter gameLogEntryGenerator = this.chest.getGame().getGameLogEntryGenerator();
        final Difficulty difficulty = Difficulty.getDifficultyForModifier(this.chest.getLockData().getUnlockingModifier());
        gameLogEntryGenerator.logStyledMessage(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterFailedPickingChestsLock),
                sprite.getNameForGameLog(), difficulty.getLocalizedName()), TextStyle.YELLOW);
    }
}
