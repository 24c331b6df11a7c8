package de.peldatec.dungeoncrawl.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dispatch.HandlerRunnable;

import main.GameActivity;
import app.charactercreation.MappingFunction;
import app.spell.AttackAction;
import app.spell.AutoPlayAction;
import app.spell.SmashChestAction;
import app.spell.ChestAction;
import app.spell.ConsumeItemAction;
import app.spell.DisarmTrapAction;
import app.spell.DispelCreatureAction;
import app.spell.DoorInteractionAction;
import app.spell.MoveAction;
import app.spell.MoveResult;
import app.spell.MultiAction;
import app.spell.OpenDoorAction;
import app.spell.PushBackAction;
import app.spell.RestAction;
import app.spell.SearchDoorAction;
import app.spell.SearchTrapAction;
import app.spell.SpellCastAction;
import app.spell.VolumeLevel;
import app.analytics.AnalyticsLogger;
import app.ui.BaseActivity;
import app.ui.Preferences;
import base.QuestDialogRunnable;
import app.common.util.Point2;
import app.common.util.ServiceLocator;
import e.j_2;
import x5.b_2;
import app.dispatch.DispatchRunnable;
import dispatch.ItemDispatchRunnable;
import dispatch.SkillCheckCallback;
import image.LoadedImage;
import popup.PopupEntry;
import popup.PopupMenu;
import app.character.ui.ProgressIndicator;
import app.serialization.GameSerializable;
import check.AppCheck;
import app.dialog.DialogHelper;
import app.util.AppUtils;
import gameview.TouchGameView;
import pathfinding.Node;
import resources.ResourceService;

import de.peldatec.common.android.ui.ImageButtonExt;
import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.android.GameScreen;
import de.peldatec.common.game.android.LoopMode;
import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.android.SoundState;
import de.peldatec.common.game.android.SoundType;
import de.peldatec.common.game.object.Tile;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.ImageDescription;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.SpellData;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGlobalStashActivityFree;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlShopActivityFree;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.GameMessage;
import de.peldatec.dungeoncrawl.android.map.LevelMapGenerator;
import de.peldatec.dungeoncrawl.android.map.SizeCostRule;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.AutoPlayData;
import de.peldatec.dungeoncrawl.android.meta.BodySize;
import de.peldatec.dungeoncrawl.android.meta.EntryMapper;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.GlobalStashHelper;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemStats;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.NotEnoughGemsException;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.meta.TeleportPoint;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.GlobalStashSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.ItemSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.NPCSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Implements the game logic
 *
 */
@SuppressWarnings("serial")
public class DungeonCrawlGame extends GameEngine implements GameSerializable {

    /**
     * tag used for logging
     */
    private static final String TAG = "DungeonCrawlGame";
    /**
     * version of the content for which our serialization is built
     */
    private static final int SERIALIZATION_VERSION = 16;
    /**
     * target frame rate
     */
    public static final int TARGET_FPS = 30;
    /**
     * id number we use for our custom game over event
     */
    public final static Integer EVENT_GAME_OVER = 1;
    /**
     * original size of a tile
     */
    public static final int ORIGINAL_TILE_SIZE = 128;
    /**
     * default number of tiles to show in game view
     */
    public static final int DEFAULT_NUM_TILES = 10;
    /**
     * volume of the music we play on the surface and in the dungeon
     */
    private static final float SURFACE_UNDERGROUND_MUSIC_VOLUME = 0.4f;
    /**
     * volume of the music we play on the title screen
     */
    public static final float TITLE_SCREEN_MUSIC_VOLUME = 0.3f;
    private static final float DYNAMIC_SCALE_DEFAULT = 1f;
    static final double DYNAMIC_SCALE_MIN = 0.45;
    static final double DYNAMIC_SCALE_MIN_AUTO = 0.75;
    static final double DYNAMIC_SCALE_MAX = 1.2;
    private static int serializationVersion = -1;
    /**
     * observer that receives the entries of the game log
     */
    private final transient GameLogObserver gameLogHandler = new GameLogObserver();
    /**
     * if {@code true}, we are showing performance stats
     */
    transient boolean isShowPerfStats = false;
    /**
     * reusable object for the center of the view
     */
    final transient PointF center = new PointF();
    /**
     * number of the dungeon we are active in
     */
    private int dungeonNo = 1;
    /**
     * current level number
     */
    private int level;
    /**
     * maximum level the hero reached
     */
    private int maxLevel;
    /**
     * game rounds played with the currently loaded hero
     */
    private int gameRounds = 0;
    /**
     * if {@code true} the game is currently over
     */
    private transient boolean gameOver;
    /**
     * current level map
     */
    private DungeonCrawlTileMap map;
    /**
     * the teleport point to start our level from
     */
    private TeleportPoint activeTeleportPoint = null;
    /**
     * contains a map of the serialized levels we visited before
     */
    private final Map<Integer, byte[]> serializedMapLevels = new HashMap<>();
    /**
     * currently active game modes
     */
    private int gameModes = 0;
    /**
     * in case auto-play is active contains the play data
     */
    private AutoPlayData autoPlayData = null;
    /**
     * mapping of level numbers to positions of the detected teleporters
     */
    private final transient Map<Integer, Point2> mapLevelsWithDetectedTeleporter = Collections.synchronizedMap(new TreeMap<Integer, Point2>());
    /**
     * whether the character was loaded from a valid save game
     */
    private transient boolean isFromValidSaveGame = true;
    /**
     * fixed size scale target
     */
    private final transient int fixedSizeScale1024;
    /**
     * tile scaling factor
     */
    private final transient float tileScaling;
    /**
     * holds the object for rendering the game
     */
    private final transient GameHud renderer;

    public DungeonCrawlGame(final de.peldatec.common.game.android.GameActivity aContext, final int theFixedSizeScale1024, final float theTileScaling) throws IOException {
        // The engine scale is capped at 1024 while the fixed size scale is raised to at least
        // 1024, so each factor covers one side of 1.0. With 1536 the engine gets 1024 and the
        // fixed scale is 1.5; with 768 the engine gets 768 and the fixed scale stays 1.0.
        super(aContext, Math.min(theFixedSizeScale1024, 1024));
        // Never below 1024, so getFixedSizeScale never returns less than 1.0 and only ever
        // enlarges the view.
        this.fixedSizeScale1024 = Math.max(theFixedSizeScale1024, 1024);
        this.tileScaling = theTileScaling;
        this.renderer = new GameHud(this);
        ServiceLocator.instance.register(new GameLoopUpdater(this), GameLoopUpdater.class);
        ServiceLocator.instance.register(new AiPathPlanner(this), AiPathPlanner.class);
        ServiceLocator.instance.register(new MonsterAi(this), MonsterAi.class);
        ServiceLocator.instance.provideIfAbsent(HeroAiHandlerFactory.class, new ObjectFactory(0));
        ServiceLocator.instance.register(new CombatHandler(this), CombatHandler.class);
        ServiceLocator.instance.provideIfAbsent(RandomGameBase.class, new ObjectFactory(1));
        ServiceLocator.instance.register(new CombatRollHandler(this), CombatRollHandler.class);
        ServiceLocator.instance.provideIfAbsent(RandomItemGenerator.class, new ObjectFactory(2));
        ServiceLocator.instance.register(new ItemAbilityReducer(this), ItemAbilityReducer.class);
        ServiceLocator.instance.register(new CombatDamageApplier(this), CombatDamageApplier.class);
        ServiceLocator.instance.provideIfAbsent(TutorialController.class, new ObjectFactory(3));
        ServiceLocator.instance.register(new QuestManager(this), QuestManager.class);
        ServiceLocator.instance.register(new ResourceService(this), ResourceService.class);
        ServiceLocator.instance.register(new GameDataLoader(this), GameDataLoader.class);
        ServiceLocator.instance.register(new BitmapCache(this), BitmapCache.class);
        ServiceLocator.instance.register(new LogMessageWriter(this), LogMessageWriter.class);
        ServiceLocator.instance.register(this, GameEngine.class);
        ServiceLocator.instance.register(this, DungeonCrawlGame.class);
        setTargetFPS(TARGET_FPS);
        setUseAdaptiveFrameRate(true);
    }

    public static void queueQuestAction(DungeonCrawlGame self, MenuAction action, HeroSprite actingSprite, QuestSprite questPartner) {
        self.handleQuestAction(action, actingSprite, questPartner);
    }

    public static boolean checkSwapAllowed(PlayerCharacter ch, MenuAction action) {
        return isSwapAllowedFor(ch, action);
    }

    public static void clearHeroAnimations(HeroSprite sprite) {
        clearAnimations(sprite);
    }

    public static void detectTeleporterLevels(DungeonCrawlGame self) {
        self.determineTeleporterLevelsSafely();
    }

    public static void onMonsterAnalyzed(DungeonCrawlGame self, GameSprite partner, PlayerCharacter ch, MonsterCharacter monster) {
        self.analyzeMonsterAction(partner, ch, monster);
    }

    public static void openGlobalStash(DungeonCrawlGame self, GlobalStashSprite sprite) {
        self.openGlobalStashActivity(sprite);
    }

    public static DungeonCrawlTileMap getMapOf(DungeonCrawlGame self) {
        return self.map;
    }

    public static GameHud getRendererOf(DungeonCrawlGame game) {
        return game.renderer;
    }

    public static boolean areControlsEnabledFor(DungeonCrawlGame self) {
        return self.areControlsEnabled();
    }

    public static Collection determinePossibleGameActions(DungeonCrawlGame self, Point2 tile) {
        return self.determinePossibleGameActionsAt(tile);
    }

    public static float getFixedSizeScaleOf(DungeonCrawlGame self) {
        return self.getFixedSizeScale();
    }

    public static void queueGameActionFor(DungeonCrawlGame self, MenuAction turnTo, Point2 tileLoc) {
        self.queueGameAction(turnTo, tileLoc);
    }

    /**
     * Are game controls enabled, i.e. does the hero exist?
     *
     * @return success flag
     */
    private boolean areControlsEnabled() {
        return getHeroSprite() != null;
    }

    public static void applyGameRoundsTo(int gameRounds, HeroSprite heroSprite) {
        applyGameRounds(gameRounds, heroSprite);
    }

    /**
     * Calculate the tile coordinates for the given pixel coordinates
     *
     * @param pos      pixel coordinates
     * @param tileSize size of a tile
     * @return tile location
     */
    public static Point2 calculateTileLocationFor(final Point2 pos, final int tileSize) {
        // Half a tile is added before the integer division, so a pixel position maps to the
        // nearest tile origin rather than the tile it falls in. With tileSize 64, x = 95 gives 1
        // and x = 96 gives 2.
        return Point2.of((pos.x + tileSize / 2) / tileSize, (pos.y + tileSize / 2) / tileSize);
    }

    /**
     * Create a new {@link ImageButtonExt} to use for the game
     *
     * @param action action to create button for
     * @param actionsCount number of all actions
     *
     * @return new {@link ImageButtonExt} object
     */
    private ImageButtonExt createQuickActionButtonFor(final MenuAction action, int actionsCount) {
        final ImageButtonExt result = new ImageButtonExt(getContext());
        // The button edge is the shorter display side divided by the button count, capped at 80,
        // then converted with dpToPixels. A 480 short side with 7 buttons gives 68.
        int maxPixels = Math.min(80, Math.min(BaseActivity.getScreenSizeDp(getContext()).y, BaseActivity.getScreenSizeDp(getContext()).x) / actionsCount);
        int minPixels = DialogHelper.dpToPx(getContext(), maxPixels);
        result.setLayoutParams(new ViewGroup.LayoutParams(minPixels, minPixels));
        result.setImageResource(action.iconResId);
        result.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        result.setTag(action);
        AppUtils.setTooltipText(result, action.getName());
        result.setOnClickListener(new ClickDispatcher(0, this, action));

        return result;
    }

    public static boolean checkNotEquipped(PlayerCharacter ch, Pair pair) {
        return isNotEquipped(ch, pair);
    }

    /**
     * Determine the possible game actions a hero can execute at the given position
     *
     * @param dst destination tile
     *
     * @return ordered list of possible game actions
     */
    private Collection<MenuAction> determinePossibleGameActionsAt(final Point2 dst) {
        // No actions are offered outside the map, without a visible hero, or while the window is
        // flagged not touchable.
        if (!this.getOrLoadMap().getMapDefinition().bounds.contains(dst) || this.getHeroSprite() == null
                || !this.getHeroSprite().isVisible() || (this.getContext().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            return Collections.emptySet();
        }

        final Set<MenuAction> result = new HashSet<>();
        double dist = dst.distanceTo(getHeroSprite().getTileLocation());

        // Movement is offered onto a free tile, or toward any tile at least two away even if it is
        // occupied.
        if (getOrLoadMap().isFreePosition(dst) || dist >= 2f) {
            result.add(MenuAction.MOVE);
        }
        if (dist > 0 && Arrays.asList(TileType.STAIRS_DOWN, TileType.STAIRS_UP).contains(getOrLoadMap().getMapDefinition().getTile(dst))) {
            result.add(MenuAction.CLIMB_STAIRS);
        }
        if (dist > 0 && Arrays.asList(TileType.TELEPORTER, TileType.MAIN_TELEPORTER).contains(getOrLoadMap().getMapDefinition().getTile(dst))) {
            result.add(MenuAction.USE_TELEPORTER);
        }
        final PlayerCharacter ch = this.getHeroSprite().getCharacter();

        // for the current position assume that the user wants to do something with the equipment or skipping a round
        if (dist == 0) {
            result.add(MenuAction.CHARACTER);
            result.add(MenuAction.SKIP);
            // rest is only possible if there are still wounds or used mana to restore and no monster is visible
            if (!getOrLoadMap().areMonstersVisible() && (!ch.getDamageTaken().isEmpty() || ch.getManaUsed() > 0)) {
                result.add(MenuAction.REST);
            }
        }
        // secondary weapons equipped
        if (dist == 0 && ch.hasSecondaryWeaponsEquipped()) {
            result.add(MenuAction.SWAP_EQUIPMENT);
        }
        // weapon can be reloaded
        if (dist == 0 && !ch.isWeaponLoaded() && ch.getWeaponData().isMissileWeapon()) {
            result.add(MenuAction.RELOAD);
        }
        // items can be used up
        if (dist == 0 && ch.getItems().keySet().stream().anyMatch(new MultiPredicate(7))) {
            result.add(MenuAction.CONSUME);
        }
        // player can do self-healing if more than half of the hit points are lost
        if (dist == 0 && ch.getDamageTaken().getHits() > ch.getHits() / 2 && ch.getSkillRankFor(Skill.forName("Healing")) >= 1
                && !getOrLoadMap().areMonstersVisible()) {
            result.add(MenuAction.HEALING);
        }
        // player can enter stalk mode if the player is not in stalk mode
        if (dist == 0 && ch.getSkillRankFor(Skill.forName("Hiding")) > 0 && ch.getMovementType() != MovementType.STALK) {
            result.add(MenuAction.STALK);
        }
        // player can get out of stalk mode
        if (dist == 0 && ch.getMovementType() == MovementType.STALK) {
            result.add(MenuAction.WALK);
        }
        // cast a spell
        if (!new SpellCastingHelper(this).determineHeroSpellsToCastAt(dst).isEmpty()) {
            result.add(MenuAction.SPELL);
        }

        // check the other possible game sprites the user can act on
        final List<GameSprite> gameSprites = new ArrayList<>(this.getOrLoadMap().getGameSpritesAt(dst));
        for (final GameSprite aGameSprite : gameSprites) {
            if (aGameSprite instanceof CreatureSprite && aGameSprite.isVisible()) {
                // add an action for a monster we own
                final CreatureSprite monsterSprite = (CreatureSprite) aGameSprite;

                if (this.getHeroSprite().isOwnerOf(monsterSprite) && dist < 2) {
                    result.add(MenuAction.DISPEL);
                } else {
                    // the monster can be attacked with the primary weapon or an offensive spell
                    if (this.getHeroSprite().canAttack(monsterSprite)) {
                        CreatureSprite attacker = this.getHeroSprite();
                        if (CombatHandler.canHitWithWeapon(attacker, monsterSprite, ((CreatureSprite) attacker).getCharacter().getWeaponData())
                                || !CombatHandler.findHittingSpells(this.getHeroSprite(), monsterSprite).isEmpty()) {
                            result.add(MenuAction.ATTACK);
                        }
                    }
                    // check for opportunity on push back
                    if (this.getHeroSprite().canAttack(monsterSprite) && CombatHandler.canPushBack(this.getHeroSprite(), monsterSprite)) {
                        HeroSprite attackingSprite = this.getHeroSprite();
                        if (attackingSprite == null) {
                            throw new NullPointerException("actingSprite is marked non-null but is null");
                        } else {
                            Point2 dst0 = monsterSprite.getTileLocation();
                            MovementType actingSpriteMovementType = ((CreatureSprite) attackingSprite).getCharacter().getMovementType();
                            // The push target is one tile beyond the monster, in the direction
                            // from hero to monster. Hero (3,3) and monster (4,3) give (5,3).
                            Point2 pushBackTo = monsterSprite.getTileLocation().subtract(attackingSprite.getTileLocation()).plus(monsterSprite.getTileLocation());
                            MovementType pushedSpriteMovementType = monsterSprite.getCharacter().getMovementType();
                            GameCharacter actingCreature = ((CreatureSprite) attackingSprite).getCharacter();
                            GameCharacter pushedCreature = monsterSprite.getCharacter();
                            BodySize actingCreatureBodySize = actingCreature.getBodySize();
                            BodySize pushedCreatureBodySize = pushedCreature.getBodySize();
                            // Pushing back needs a strictly larger body size, an acting creature
                            // able to attack, a living target, and room for both the hero's step
                            // and the monster's push.
                            if (actingCreatureBodySize.ordinal() > pushedCreatureBodySize.ordinal() && actingCreature.canAttack() && pushedCreature.isAlive() && MoveAction.canMove(attackingSprite.getTileLocation(), dst0, actingSpriteMovementType, attackingSprite.getGame().getOrLoadMap()) && MoveAction.canMove(monsterSprite.getTileLocation(), pushBackTo, pushedSpriteMovementType, monsterSprite.getGame().getOrLoadMap())) {
                                result.add(MenuAction.PUSH_BACK);
                            }
                        }
                    }
                }
                // a monster on sight can be identified
                if (this.getHeroSprite().canSee(aGameSprite.getTileLocation())) {
                    final Skill monsterLore = Skill.forName("Monster Lore");
                    if (aGameSprite.isSkillCheckAllowedFor(ch, monsterLore)
                            || aGameSprite.wasSkillCheckResultSuccessfulFor(ch, monsterLore)) {
                        result.add(MenuAction.IDENTIFY);
                    }
                }
                // a monster can be attacked with an offensive spell
                if (!CombatHandler.findHittingSpells(this.getHeroSprite(), monsterSprite).isEmpty()) {
                    result.add(MenuAction.ATTACK);
                }
            }

            // check if the user can open a closed chest
            if (aGameSprite instanceof ChestSprite) {
                final ChestSprite chestSprite = (ChestSprite) aGameSprite;

                if (chestSprite.isClosed() && dist < 2 && !getOrLoadMap().areMonstersVisible()) {
                    final Skill locks = Skill.forName("Locks");
                    // if the chest is not locked or could be opened with a skill check then open it
                    if (chestSprite.isUnlocked() || aGameSprite.isSkillCheckAllowedFor(ch, locks)) {
                        result.add(MenuAction.OPERATE);
                    } else {
                        result.add(MenuAction.BREAK_OPEN);
                    }
                }
            }
            // check if the user can open a closed door
            if (aGameSprite instanceof DoorSprite) {
                final DoorSprite door = (DoorSprite) aGameSprite;

                // A door cannot be operated from the tile it stands on (dist > 0), whereas a chest
                // can (dist < 2 includes 0).
                if (door.getHideState() == HideState.VISIBLE && dist > 0 && dist < 2) {
                    final Skill locks = Skill.forName("Locks");
                    // if the door is not locked or could be opened with a skill check then open it
                    if (door.isUnlocked() || aGameSprite.isSkillCheckAllowedFor(ch, locks)) {
                        result.add(MenuAction.OPERATE);
                    } else {
                        result.add(MenuAction.BREAK_OPEN);
                    }
                }
            }
            // check if the user can search for traps
            if (aGameSprite instanceof ChestSprite && !((ChestSprite) aGameSprite).isTrapDetected() && dist > 0
                    && dist < 2 && aGameSprite.isSkillCheckAllowedFor(ch, Skill.forName("Perception"))) {
                result.add(MenuAction.SEARCH);
            }
            // check if the user can search for traps on a door
            if (aGameSprite instanceof DoorSprite && !((DoorSprite) aGameSprite).isTrapDetected() && dist > 0
                    && dist < 2 && aGameSprite.isSkillCheckAllowedFor(ch, Skill.forName("Perception"))) {
                result.add(MenuAction.SEARCH);
            }
            // check if the user can search for a hidden door
            if (aGameSprite instanceof DoorSprite && aGameSprite.isHidden() && dist > 0 && dist < 2) {
                result.add(MenuAction.SEARCH);
            }
            // item on sight can be identified
            if (aGameSprite instanceof ItemSprite && this.getHeroSprite().canSee(aGameSprite.getTileLocation())) {
                result.add(MenuAction.IDENTIFY);
            }
            // If we stand on global stash sprite we can open the stash
            if (aGameSprite instanceof GlobalStashSprite && dist < 2) {
                result.add(MenuAction.OPEN_GLOBAL_STASH);
            }
            // a merchant on sight allows trading
            if (dist < 3 && (aGameSprite instanceof NPCSprite.MerchantSprite) && aGameSprite.isVisible() && this.getLevel() == 0) {
                result.add(MenuAction.TRADE);
            }
            // NPC sprites can not be attacked, targeted by spells or identified
            if (aGameSprite instanceof NPCSprite) {
                result.remove(MenuAction.ATTACK);
                result.remove(MenuAction.SPELL);
                result.remove(MenuAction.IDENTIFY);
            }
            // quest sprite near enough can be talked to or grab an item
            if (dist < 2 && (aGameSprite instanceof QuestSprite) && aGameSprite.isVisible()) {
                // The branches depend on the declaration order of the quest sprite type enum:
                // ordinals 0 and 2 talk, ordinal 1 grabs.
                switch (((QuestSprite) aGameSprite).getType().ordinal()) {
                    case 0:
                    case 2:
                        result.add(MenuAction.TALK);
                        break;
                    case 1:
                        result.add(MenuAction.GRAB);
                        break;
                    default:
                        break;
                }
            }
        }
        // check if we can search the wall
        if (getOrLoadMap().getMapDefinition().getTile(dst) == TileType.WALL && dist < 2) {
            result.add(MenuAction.SEARCH);
        }

        // if a merchant is available then disable conflicting actions
        if (result.contains(MenuAction.TRADE)) {
            result.remove(MenuAction.OPERATE);
            result.remove(MenuAction.SPELL);
            result.remove(MenuAction.IDENTIFY);
        }
        // do not allow both attacking and operating
        if (result.contains(MenuAction.ATTACK) || result.contains(MenuAction.DISPEL)) {
            result.remove(MenuAction.OPERATE);
        }
        // we remove casting spells from the list of possible actions when the tile cannot be seen
        {
            final Tile tile = this.getOrLoadMap().getTileAt(dst);

            if (tile == null || !tile.isVisible()) {
                result.remove(MenuAction.SPELL);
            }
        }
        // we do not allow casting a spell when there are no mana points left
        if (ch.getRemainingMana() <= 0) {
            result.remove(MenuAction.SPELL);
        }
        // remove attacking actions if the character can not attack
        if (!ch.canAttack()) {
            result.remove(MenuAction.ATTACK);
            result.remove(MenuAction.PUSH_BACK);
            result.remove(MenuAction.DISPEL);
        }
        // a stunned creature can not attack or interact with the world
        if (ch.isStunned()) {
            result.remove(MenuAction.ATTACK);
            result.remove(MenuAction.PUSH_BACK);
            result.remove(MenuAction.DISPEL);
            result.remove(MenuAction.SPELL);
            result.remove(MenuAction.OPERATE);
            result.remove(MenuAction.BREAK_OPEN);
            result.remove(MenuAction.IDENTIFY);
        }

        // Sort the remaining actions by priority
        return (Collection<MenuAction>) result.stream().sorted(Comparator.comparingInt(new IntValueExtractor(0))).collect(Collectors.toList());
    }

    /**
     * Determine a list of possible actions the player can do for herself
     *
     * @return ordered list of possible game actions
     */
    private Collection<MenuAction> determinePossibleGameActionsAtHeroLocation() {
        if (this.getHeroSprite() == null) {
            return Collections.emptyList();
        }
        return this.determinePossibleGameActionsAt(this.getHeroSprite().getTileLocation());
    }

    public static void detectTeleporterOnLevel(DungeonCrawlGame game, Map.Entry entry) {
        game.detectTeleporterOnLevelImpl(entry);
    }

    public static boolean checkReloadAllowed(PlayerCharacter ch, MenuAction action) {
        return isReloadAllowedFor(ch, action);
    }

    public static void queueConsumeItem(HeroSprite actingSprite, PopupEntry entry, Point2 tileLoc) {
        queueConsumeItemAction(actingSprite, entry, tileLoc);
    }

    /**
     * @return fixed size scale factor
     */
    private float getFixedSizeScale() {
        // The result is at least 1.0, because the constructor never stores less than 1024.
        return this.fixedSizeScale1024 / 1024f;
    }

    public static int getSerializationVersion() {
        return serializationVersion;
    }

    public static void queueActionAtHeroOf(DungeonCrawlGame game, MenuAction action, HeroSprite sprite) {
        game.queueActionAtHero(action, sprite);
    }

    /**
     * Is the item consumable?
     *
     * @param item object to check
     *
     * @return {@code true} if the item is consumable
     */
    public static boolean isConsumableItem(Item item) {
        return isConsumableItemType(item);
    }

    public static void onMonsterIdentified(DungeonCrawlGame game, PlayerCharacter ch, MonsterCharacter monster) {
        game.identifyMonsterAction(ch, monster);
    }

    public static SpellAction createSpellAction(DungeonCrawlGame game, Spell spell) {
        return game.createSpellActionFor(spell);
    }

    /**
     * Check whether the stalk action is available for the character
     *
     * @param ch     character to check
     * @param action action to check
     *
     * @return {@code true} if the action is available
     */
    public static boolean checkStalkAllowed(PlayerCharacter ch, MenuAction action) {
        return isStalkAllowedFor(ch, action);
    }

    /**
     * Queue an action for the hero at the hero's location
     *
     * @param action action to perform
     * @param actingSprite {@link CreatureSprite} who should execute the action
     */
    private void queueActionAtHero(final MenuAction action, final HeroSprite actingSprite) {
        this.queueGameAction(action, actingSprite.getTileLocation());
    }

    /**
     * Handle the click event on one of the quick action buttons
     *
     * @param action {@link MenuAction} of the button
     * @param buttonClicked the clicked button
     */
    private void handleQuickActionClick(final MenuAction action, final View buttonClicked) {

        // Clicks are ignored when there is no hero.
        Optional.ofNullable(this.getHeroSprite()).ifPresent(new HeroActionConsumer(0, this, action));
    }

    /**
     * Check whether the teleporter location has not yet been detected for a stored level
     *
     * @param level entry of a stored map level
     *
     * @return {@code true} if the level is a dungeon level without detected teleporter
     */
    private boolean checkTeleporterUndetected(Map.Entry<Integer, byte[]> level) {
        // Level 0, the surface, is never scanned. Levels already in the map are skipped, so
        // repeated calls do not reload them.
        return level.getKey() >= 1 && !this.mapLevelsWithDetectedTeleporter.containsKey(level.getKey());
    }

    /**
     * Load the given map level and detect the location of the teleporter
     *
     * @param mapLevel entry of the map level to load
     */
    private void detectTeleporterOnLevelImpl(final Map.Entry<Integer, byte[]> mapLevel) {
        final Integer levelNo = mapLevel.getKey();

        // load the level's map
        final DungeonCrawlTileMap teleportMap = this.loadMapForLevel(levelNo);

        // detect the location of a teleporter on the level 
        {
            // Only plain TELEPORTER tiles are looked for, and findAny picks an arbitrary one if a
            // level has several.
            final Optional<Point2> teleporter = teleportMap.getMapDefinition().getPositionsOf(TileType.TELEPORTER).stream().findAny();

            if (teleporter.isPresent()) {
                final Tile tile = teleportMap.getTileAt(teleporter.get());

                // The teleporter counts as detected only once its tile is visible. Unseen
                // teleporters on visited levels are not recorded.
                if (tile != null && tile.isVisible()) {

                    this.mapLevelsWithDetectedTeleporter.put(levelNo, teleporter.get());
                }
            }
        }
    }

    /**
     * Check for usage type {@link ItemData.UsageType#CONSUMABLE}
     *
     * @param selectedItem item to check
     */
    private static boolean isConsumableUsage(final Item selectedItem) {

        return selectedItem.getType().getUsageType() == ItemData.UsageType.CONSUMABLE;
    }

    private static boolean isNotEquipped(PlayerCharacter ch, Pair pair) {
        return !ch.hasEquipped((Item) pair.first);
    }

    /**
     * Determine the levels for which a teleporter has been detected
     */
    private void determineTeleporterLevelsSafely() {
        try {
            this.determineMapLevelsWithDetectedTeleporter();
        } catch (Exception e) {
            AppUtils.logError(this.getContext(), "Could not determine the levels with detected teleporters", e);
        }
    }

    /**
     * Generate a new map for the given level
     *
     * @param levelNumber level to create map for
     *
     * @return {@link DungeonCrawlTileMap} object for the map of the requested level
     */
    private DungeonCrawlTileMap loadMapForLevelLocked(int levelNumber) throws IOException {

        // do not allow loading of a new map while another one is being loaded
        GameDataLoader rm = getResourceManager();
        int dungeonNo = getDungeonNo();
        // Generation is serialized on the resource manager, so only one map is generated at a
        // time. Loading fails with IOException while the data files are not loaded.
        synchronized (rm) {
            if (!rm.loaded) {
                throw new IOException("Could not load the game map due to an initialization problem!");
            }
            // Memory is reclaimed before generating a level, since generation allocates heavily.
            System.gc();

            final DungeonCrawlGame game = rm.game;
            final LevelMapGenerator lmg = new LevelMapGenerator(game);

            lmg.level = levelNumber;
            lmg.random = LevelMapGenerator.createRandom((levelNumber), 1);
            lmg.theme = dungeonNo;
            // This assignment is the one that takes effect, so the generator's random depends on
            // both the level number and the dungeon number.
            lmg.seed = dungeonNo;
            lmg.random = LevelMapGenerator.createRandom(lmg.level, lmg.seed);
            return lmg.generateMap();
        }
    }

    private void analyzeMonsterAction(GameSprite partner, PlayerCharacter ch, MonsterCharacter monster) {
        getContext().showMonsterDetails((MonsterSprite) partner);
        LogMessageWriter g = this.getGameLogEntryGenerator();
        g.logNotice(String.format(g.game.getL10NString(R.string.msg_characterAnalyzedMonster), ch.getName(), monster.getL10NName()));
    }

    private void identifyMonsterAction(PlayerCharacter ch, MonsterCharacter monster) {
        LogMessageWriter g = this.getGameLogEntryGenerator();
        g.logNotice(String.format(g.game.getL10NString(R.string.msg_characterIdentifiedMonster), ch.getName(), monster.getL10NName()));
    }

    private void failIdentifyMonsterAction(PlayerCharacter ch) {
        LogMessageWriter g = this.getGameLogEntryGenerator();
        g.logStyledMessage(String.format(g.game.getL10NString(R.string.msg_characterFailedInIdentifyingMonster), ch.getName()), TextStyle.YELLOW);
    }

    /**
     * Creates a new {@link SpellAction} object out of the given {@code spell}
     *
     * @param spell the selected {@link Spell} object
     *
     * @return the corresponding {@link SpellAction} object for the given {@code spell}
     */
    private SpellAction createSpellActionFor(final Spell spell) {
        return new SpellAction(this, spell);
    }

    /**
     * Player targeted at a position on which a spell is to be cast. We have to determine the target sprite.
     *
     * @param tileLoc      game position which was targeted
     * @param castingHelper {@link SpellCastingHelper} which was used
     * @param actingSprite         currently active sprite which intends to do the action
     * @param spellActionEntry       selected {@link PopupEntry} representing the selected action
     * @param tileLoc2 location from which the action originated
     */
    private void castSpellAtTarget(final Point2 tileLoc, final SpellCastingHelper castingHelper,
                                   final HeroSprite actingSprite, final PopupEntry spellActionEntry, final Point2 tileLoc2) {

        // get selected spell entry
        final Spell spell = ((SpellAction) spellActionEntry).spell;
        // find the target on which the spell will be cast
        GameSprite target = null;
        final Collection<GameSprite> gameSprites = this.getOrLoadMap().getSpritesAt(tileLoc);

        // Spells aimed at the hero ignore whatever is on the targeted tile.
        if (spell.getAreaOfEffect().getSpellTarget() == SpellData.AreaOfEffect.SpellTarget.HERO) {
            target = castingHelper.game.getHeroSprite();
        } else if (gameSprites.size() != 1) {
            // prefer a creature, otherwise use the last sprite
            final int size = gameSprites.size();
            final Iterator<GameSprite> iterator = gameSprites.iterator();
            int i = 0;

            while (iterator.hasNext()) {
                final GameSprite candidate = iterator.next();

                // ++i reaches size only on the last element, so a creature wins if there is one
                // and the last sprite is used otherwise. With no sprites target stays null.
                if (candidate instanceof CreatureSprite || ++i == size) {
                    target = candidate;
                    break;
                }
            }
        } else {
            target = gameSprites.iterator().next();
        }

        // with a target the spell is cast on it, otherwise on the targeted location
        SpellCastAction s;
        // A spell is queued only if it is both applicable and executable. Otherwise the choice is
        // dropped silently.
        if (target != null) {
            s = SpellCastAction.create(actingSprite, spell, target);

            if (s.isPossible()) {
                // queue the spell for execution
                actingSprite.addQueuedAction(s);
            }
        } else {
            try {
                s = SpellCastAction.createUntargeted(actingSprite, spell);
                s.setTargetLocation(tileLoc);
                if (s.isPossible()) {
                    // queue the spell for execution
                    actingSprite.addQueuedAction(s);
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Failed to create the spell action", e);
            }
        }
    }

    private static boolean isConsumableItemType(Item selectedItem) {
        return selectedItem.getType().getUsageType() == ItemData.UsageType.CONSUMABLE;
    }

    private static void queueConsumeItemAction(HeroSprite actingSprite, PopupEntry itemActionEntry, Point2 tileLoc2) {
        actingSprite.addQueuedAction(ConsumeItemAction.create(actingSprite, ((ItemEntry) itemActionEntry).item));
    }

    /**
     * Wrapper for handling the execution of a quest action
     *
     * @param action      quest's {@link MenuAction}
     * @param actingSprite {@link HeroSprite} executing the action
     * @param questSprite  {@link QuestSprite} the action is directed to
     */
    private void handleQuestAction(MenuAction action, HeroSprite actingSprite, QuestSprite questSprite) {
        switch (action.ordinal()) {
            case 10:
                this.talkToQuestSprite(actingSprite, questSprite);
                break;
            case 11:
                getQuestsHandler().solveQuest(actingSprite, questSprite);
                break;
            default:
                // Only the talk and grab ordinals are supported here. Any other action throws.
                throw new IllegalArgumentException("Handling of action" + action + " is not fully implemented");
        }
    }

    /**
     * Launch a new activity which allows the player to access the global stash
     */
    private void openGlobalStashActivity(final GlobalStashSprite stashSprite) {
        this.playSound(SoundEffect.OPEN_CHEST);

        final Context context = this.getContext();

        context.startActivity(new Intent(context, DungeonCrawlGlobalStashActivityFree.class));
    }

    private void reconnectLogImpl(GameLog log) {
        // All observers are dropped first so the log has exactly one handler. Marking it changed
        // and notifying pushes its current state to that handler.
        log.deleteObservers();
        log.addObserver(this.getGameLogHandler());
        log.setChanged(true);
        log.notifyObservers();
    }

    /**
     * Clears all animations the sprite currently shows, if any.
     */
    private static void clearAnimations(HeroSprite sprite) {
        sprite.getAnimations().clear();
    }

    private static void applyGameRounds(int gameRounds, HeroSprite heroSprite) {
        heroSprite.getCharacter().setGameRounds(gameRounds);
    }

    private void showGameMessageImpl(final b_2 b) {
        // show the dialog on the UI thread
        final Activity context = getContext();

        // Dialogs must be created and shown on the UI thread. From other threads the work is
        // posted there.
        if (DialogHelper.isMainThread()) {
            DialogHelper.showDialog(context, b);
        } else {
            context.runOnUiThread(new DispatchRunnable(16, context, b));
        }
    }

    private void executePopupActionImpl(Point2 lastLeftMouseDownLocation, PopupEntry action, Point2 tileLoc) {
        this.queueGameAction((MenuAction) action, lastLeftMouseDownLocation);
    }

    private void onQuestDialogDismissed(QuestSprite s, String questId, HeroSprite heroSprite, DialogInterface di) {
        this.getQuestsHandler().removeQuestSpriteWithAnimation(s);

        // A quest without data or rewards yields an empty ItemStats, so no items are handed out.
        final ItemStats rewardItems = (ItemStats) Optional.ofNullable(QuestData.forId(questId))
                .map(new DispatchFunction(17))
                .map(new DispatchFunction(20))
                .orElse(new ItemStats(Collections.emptyMap()));
        final PlayerCharacter ch = heroSprite.getCharacter();
        final Map<Item, Integer> newItems = (Map<Item, Integer>) rewardItems.items.entrySet().stream().map(new EntryMapper(2, ch)).collect(Collectors.toMap(new MappingFunction(7), new MappingFunction(8), new IntMergeOperator(1), new TaskDequeCollector(2)));
        DungeonCrawlGame game = heroSprite.getGame();
        final AtomicInteger delay = new AtomicInteger();
        // The distance is truncated to an int before it is used for the reward hand-over.
        final int distance = (int) s.getLocation().distanceTo(heroSprite.getLocation());

        newItems.forEach((item, count) ->

                ItemStats.handOverReward(s, distance, delay, game, heroSprite, item, count));
    }

    /**
     * Show the message of a quest sprite and hand out the rewards after the dialog was dismissed
     *
     * @param gm GameMessage object to show
     * @param s {@link QuestSprite} object
     * @param questId id of the quest
     */
    private void talkToQuestSpriteWithMessageImpl(GameMessage gm, final QuestSprite s, final String questId,
                                                  final HeroSprite heroSprite) {
        final b_2 b = this.createDialogFromGameMessage(gm);

        if (b != null) {
            final j_2 dialog = b.a();

            // after dismissing the dialog add the rewards to the character
            dialog.setOnDismissListener(di -> onQuestDialogDismissed(s, questId, heroSprite, di));

            DialogHelper.addOkButtonAndShow(this.getContext(), dialog);
        }
    }

    private static boolean isHealingAllowedFor(PlayerCharacter ch, MenuAction action) {
        return action != MenuAction.HEALING || ch.getSkillRankFor(Skill.forName("Healing")) > 0;
    }

    private static boolean isStalkAllowedFor(PlayerCharacter ch, MenuAction action) {
        // && binds tighter than ||, so any action other than STALK passes and STALK needs the
        // Hiding skill and a movement type other than STALK.
        return action != MenuAction.STALK || ch.getSkillRankFor(Skill.forName("Hiding")) > 0 && ch.getMovementType() != MovementType.STALK;
    }

    private static boolean isWalkAllowedFor(PlayerCharacter ch, MenuAction action) {
        return action != MenuAction.WALK || ch.getMovementType() == MovementType.STALK;
    }

    private static boolean isSpellAllowedFor(PlayerCharacter ch, MenuAction action) {
        return action != MenuAction.SPELL || ch.hasSpellSkillRanks();
    }

    private static boolean isReloadAllowedFor(PlayerCharacter ch, MenuAction action) {
        // Reload is allowed if either weapon is a missile weapon. The secondary weapon may be
        // null.
        return action != MenuAction.RELOAD || ch.getWeaponData().isMissileWeapon() || ch.getSecondaryWeaponData() != null && ch.getSecondaryWeaponData().isMissileWeapon();
    }

    private static boolean isSwapAllowedFor(PlayerCharacter ch, MenuAction action) {
        return action != MenuAction.SWAP_EQUIPMENT || ch.hasSecondaryWeaponsEquipped();
    }

    /**
     * Load the map for the given level, either from the stored levels or by generating it
     *
     * @param level level to load map for
     *
     * @return {@link DungeonCrawlTileMap} object for the map of the requested level
     */
    private DungeonCrawlTileMap loadMapForLevel(int level) {
        try {
            final byte[] serializedMap;
            synchronized (this.serializedMapLevels) {
                serializedMap = this.getSerializedMapLevels().get(level);
            }
            DungeonCrawlTileMap map;

            // A level visited before is restored from its stored bytes. Only unvisited levels are
            // generated, behind a progress indicator.
            if (serializedMap != null) {
                // load map if we already visited the level
                final ByteArrayInputStream serializedMapStream = new ByteArrayInputStream(serializedMap);
                final ObjectInputStream serializedMapStream2 = new ObjectInputStream(serializedMapStream);
                final LevelMapGenerator mapGenerator = new LevelMapGenerator(this);

                map = new DungeonCrawlTileMap(mapGenerator);
                map.deserializeFrom(serializedMapStream2);
                serializedMapStream2.close();
                serializedMapStream.close();
                Log.d(TAG, "Deserialized map of level " + this.level + " from " + serializedMap.length + " bytes");
            } else {
                // generate a new level otherwise
                map = (DungeonCrawlTileMap) ProgressIndicator.runOnGameMapWithProgressIndicator(this.getContext(), new GameCallable(this, level));
                Log.d(TAG, "Loaded map of level " + this.level);
            }
            // Every failure path ends in IllegalStateException after logging and showing an error
            // dialog, so callers never receive null.
            Objects.requireNonNull(map, "Loading map failed for level " + level);
            return map;
        } catch (final Exception e) {
            AppUtils.logError(this.getContext(), "Can't load map for level " + level, e);
            DialogHelper.showAlertRes(this.getContext(), R.string.title_error, R.string.msg_unknownError);
            throw new IllegalStateException("Can't load map for level " + level, e);
        }
    }

    public static boolean checkHealingAllowed(PlayerCharacter ch, MenuAction action) {
        return isHealingAllowedFor(ch, action);
    }

    public static void showGameMessageDialog(DungeonCrawlGame self, b_2 b) {
        self.showGameMessageImpl(b);
    }

    public static void talkToQuestSpriteWithMessage(DungeonCrawlGame game, GameMessage gm, QuestSprite s, String questId, HeroSprite actingSprite) {
        game.talkToQuestSpriteWithMessageImpl(gm, s, questId, actingSprite);
    }

    public static void reconnectLog(DungeonCrawlGame game, GameLog observable) {
        game.reconnectLogImpl(observable);
    }

    /**
     * Place the character on the map
     *
     * @param ch GameCharacter object
     */
    private void placeNewCharacterOnMap(final PlayerCharacter ch) {

        // create a hero for the character and place the hero on the map
        final HeroSprite hero = HeroSprite.createFor(this, ch);

        hero.setGame(this);
        // make the hero visible because the starting place of the character is always known
        hero.setVisibilityState(VisibilityState.VISIBLE);
        this.getOrLoadMap().setHeroSprite(hero);
        Log.d(TAG, "Placed new character " + ch);
    }

    /**
     * Prepare loaded or generated character for new game
     *
     * @param ch PlayerCharacter object to init
     */
    private void prepareFor(final PlayerCharacter ch) {
        this.setGameOver(false);
        this.mapLevelsWithDetectedTeleporter.clear();

        {
            final GameHud hud = this.getRenderer();
            final AnimatedIntValue attributeValue = hud.coinsDisplay;

            // The HUD values are cleared so values from a previous character do not carry over.
            attributeValue.targetValue = null;
            attributeValue.currentValue = null;
        }
        {
            final GameHud hud = this.getRenderer();
            final AnimatedIntValue attributeValue = hud.gemsDisplay;

            attributeValue.targetValue = null;
            attributeValue.currentValue = null;
        }
        {
            final GameHud hud = this.getRenderer();
            final AnimatedIntValue attributeValue = hud.experienceDisplay;

            attributeValue.targetValue = null;
            attributeValue.currentValue = null;
        }
        // The dungeon number follows the character.
        this.setDungeonNo(ch.getDungeonNo());
        ch.setGame(this);
    }

    public static boolean isTeleporterUndetected(DungeonCrawlGame game, Map.Entry entry) {
        return game.checkTeleporterUndetected(entry);
    }

    /**
     * Queue the given action for the hero
     *
     * @param action       selected action
     * @param loc selected game position
     */
    private void queueGameAction(final MenuAction action, final Point2 loc) {
        if (this.getHeroSprite() == null) {
            return;
        }

        final HeroSprite sprite = this.getHeroSprite();
        // A new command always cancels queued actions and any running auto-play before anything is
        // queued.
        this.stopAutoPlayAndClearQueuedActions();
        final Point2 heroLocation = sprite.getTileLocation();
        final double dist = loc.distanceTo(heroLocation);

        try {
            // Dispatch is by ordinal, so reordering or inserting MenuAction constants changes
            // which branch runs. handleQuestAction relies on the same ordinals 10 and 11.
            switch (action.ordinal()) {
                case 0: {
                    // attack the first visible monster, either with the weapon or with a spell
                    MonsterSprite target = null;
                    final Collection<GameSprite> sprites = this.getOrLoadMap().getGameSpritesAt(loc);

                    for (final GameSprite sprite2 : sprites) {
                        if (sprite2 instanceof MonsterSprite && sprite2.isVisible()) {
                            target = (MonsterSprite) sprite2;
                            break;
                        }
                    }
                    if (target != null) {
                        boolean primaryWeaponCanHit = CombatHandler.canHitWithWeapon(sprite, target, ((CreatureSprite) sprite).getCharacter().getWeaponData());
                        final Collection<Spell> hittingSpells = CombatHandler.findHittingSpells(sprite, target);
                        Spell hitSpell = hittingSpells.isEmpty() ? null : hittingSpells.iterator().next();
                        final PlayerCharacter ch = sprite.getCharacter();
                        boolean hasManaForHitSpell = hitSpell != null && ch.getRemainingMana() >= hitSpell.getMinMana();
                        boolean hasAcquiredSkillLevelRequired = hitSpell != null && ch.getSkillRankFor(hitSpell) >= hitSpell.getMinMana();
                        boolean hasHigherSpellAttackLevel = hitSpell != null && ch.getAttackBonus() >= ch.getSkillBonusFor(hitSpell);
                        // The weapon is used when it can hit, unless a spell is affordable, meets
                        // its requirement and gives the higher bonus. If the weapon cannot hit,
                        // the first hitting spell is used. If neither applies, nothing is queued.
                        if (primaryWeaponCanHit && (!hasManaForHitSpell || !hasAcquiredSkillLevelRequired || hasHigherSpellAttackLevel)) {
                            sprite.addQueuedAction(new AttackAction(sprite, target));
                        } else if (hitSpell != null) {
                            sprite.addQueuedAction(SpellCastAction.create(sprite, hitSpell, target));
                        }
                    }
                    break;
                }
                case 1: {
                    // push back the first visible monster
                    for (final GameSprite gameSprite : this.getOrLoadMap().getGameSpritesAt(loc)) {
                        if (gameSprite instanceof MonsterSprite && gameSprite.isVisible()) {
                            final HeroSprite actingSprite = this.getHeroSprite();

                            sprite.addQueuedAction(new PushBackAction(actingSprite, (MonsterSprite) gameSprite));
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    // dispel all visible monsters owned by the hero
                    for (final GameSprite gameSprite : this.getOrLoadMap().getGameSpritesAt(loc)) {
                        if (gameSprite instanceof MonsterSprite && gameSprite.isVisible()) {
                            final MonsterSprite monsterSprite = (MonsterSprite) gameSprite;

                            if (sprite.isOwnerOf(monsterSprite)) {
                                sprite.addQueuedAction(new DispelCreatureAction(sprite, monsterSprite));
                            }
                        }
                    }
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 15: {
                    // move along a route to the target location
                    final AiPathPlanner movementHandler = this.getMovementHandler();
                    final Point2 from = sprite.getTileLocation();
                    // The route graph is derived from a copy of the map's graph, with the start
                    // and target passed to the derivation.
                    final TileGraph graph = movementHandler.game.getOrLoadMap().getGraph().copy()
                            .createSubGraph(new SizeCostRule(2), Arrays.asList(loc, from), Collections.emptySet());
                    List<Node> route = movementHandler.findPath(graph, from, loc, 1);

                    if (route == null) {
                        route = movementHandler.findPath(graph, from, loc, 1);
                    }
                    // The route includes the starting tile, so fewer than two points means there
                    // is no step to take.
                    if (route != null && route.size() >= 2) {
                        final MoveResult moveResult = MoveResult.fromPath(sprite, route, action == MenuAction.RUN
                                ? MovementType.RUN
                                : sprite.getCharacter().getMovementType());
                        final Deque aQueue = moveResult.moves;

                        // replace the last step with a step of the matching movement type
                        if (action == MenuAction.CLIMB_STAIRS) {
                            aQueue.removeLast();
                            aQueue.add(new MoveAction(sprite, loc, MovementType.STAIRS));
                        } else if (action == MenuAction.USE_TELEPORTER) {
                            aQueue.removeLast();
                            aQueue.add(new MoveAction(sprite, loc, MovementType.TELEPORT));
                        }
                        sprite.addQueuedAction(moveResult);
                        break;
                    }
                    // without a route allow a single step from a non-floor tile onto an adjacent floor tile
                    if (Math.sqrt(heroLocation.squaredDistanceTo(loc)) <= 1.5) {
                        final TileType heroTileType = this.getOrLoadMap().getMapDefinition().getTile(heroLocation);

                        if (heroTileType != TileType.FLOOR && this.getOrLoadMap().getMapDefinition().getTile(loc) == TileType.FLOOR) {
                            MovementType moveType = sprite.getCharacter().getMovementType();

                            sprite.addQueuedAction(new MoveAction(sprite, loc, moveType).validated());
                        }
                    }
                    break;
                }
                case 6: {
                    // search the location, a hidden door or a trap
                    final Collection<GameSprite> targets = this.getOrLoadMap().getGameSpritesAt(loc);

                    // An empty target tile means searching the wall itself, hence a door search
                    // with no door.
                    if (targets.isEmpty()) {
                        sprite.addQueuedAction(new SearchDoorAction(sprite, null));
                        break;
                    }
                    for (final GameSprite gameSprite : targets) {
                        if (gameSprite instanceof DoorSprite && ((DoorSprite) gameSprite).getHideState() == HideState.HIDDEN) {

                            // add the action for searching the hidden door
                            sprite.addQueuedAction(new SearchDoorAction(sprite, (DoorSprite) gameSprite));
                            break;
                        } else if (gameSprite instanceof DoorSprite && !((DoorSprite) gameSprite).isTrapDetected()
                                || gameSprite instanceof ChestSprite
                                && !((ChestSprite) gameSprite).isTrapDetected()) {

                            // add the action for searching for a trap
                            sprite.addQueuedAction(new SearchTrapAction(sprite, gameSprite));
                            break;
                        }
                    }
                    break;
                }
                case 7:
                    // do nothing if we stand at the same position or too far away
                    if (dist <= 0 || dist >= 2) {
                        break;
                    }

                    for (final GameSprite gameSprite : this.getOrLoadMap().getGameSpritesAt(loc)) {
                        // Only the first sprite that accepts an operate action is handled.
                        if (this.queueOperateEquipmentAction(sprite, gameSprite)) {
                            break;
                        }
                    }
                    break;
                case 8:
                    // do nothing if we stand at the same position or too far away
                    if (dist <= 0 || dist >= 2) {
                        break;
                    }

                    for (final GameSprite gameSprite : this.getOrLoadMap().getGameSpritesAt(loc)) {
                        if (gameSprite instanceof ChestSprite && ((ChestSprite) gameSprite).isClosed()) {

                            // break open the chest
                            sprite.addQueuedAction(new SmashChestAction(sprite, (ChestSprite) gameSprite));
                            break;
                        } else if (gameSprite instanceof DoorSprite && !gameSprite.isHidden()) {

                            // break open the door
                            sprite.addQueuedAction(new DoorInteractionAction(sprite, (DoorSprite) gameSprite, 1));

                            this.getOrLoadMap().getMonsterSprites().stream().forEach(new SimpleConsumer(1));
                        }
                    }
                    break;
                case 9: {
                    // open the shop
                    GameActivity context = getContext();
                    Intent intent = new Intent(context, DungeonCrawlShopActivityFree.class);
                    context.gameResultLauncher.launch(intent);
                    break;
                }
                case 10:
                case 11:
                    this.getOrLoadMap().getGameSpritesAt(loc).stream().filter(new MultiPredicate(6)).map(new DispatchFunction(3)).findFirst().ifPresent(new DispatchingConsumer(this, action, sprite, 2));
                    break;
                case 12:
                    this.getOrLoadMap().getGameSpritesAt(loc).stream().filter(new MultiPredicate(4)).map(new DispatchFunction(4)).findFirst().ifPresent(new DungeonCrawlGameConsumer(this, 1));
                    break;
                case 13: {
                    // create spell casting helper of currently selected game position
                    final SpellCastingHelper castingHelper = new SpellCastingHelper(this);
                    // find all spells that can be cast on the current position
                    final Collection<Spell> spellsOnField = castingHelper.determineHeroSpellsToCastAt(loc);

                    if (!spellsOnField.isEmpty()) {
                        // let the player select the spell to use
                        final List actions = (List) spellsOnField
                                .stream()
                                .map(new DispatchFunction2(this, 1))
                                .collect(Collectors.toList());
                        final PopupMenu popup = new PopupMenu(this);

                        popup.show(actions, new ItemCardBinder(this, loc, castingHelper, sprite, 0), getScreenPositionFor(loc));
                    }
                    break;
                }
                case 14:
                    // identify a monster or an item
                    for (final GameSprite gameSprite : this.getOrLoadMap().getGameSpritesAt(loc)) {
                        if (gameSprite instanceof MonsterSprite) {
                            final Skill monsterLore = Skill.forName("Monster Lore");
                            final PlayerCharacter ch = sprite.getCharacter();

                            if (gameSprite.wasSkillCheckResultSuccessfulFor(ch, monsterLore)) {
                                getContext().showMonsterDetails((MonsterSprite) gameSprite);
                                // Only the first monster on the tile is considered. The early
                                // return skips any items there.
                                return;
                            }
                            if (gameSprite.isSkillCheckAllowedFor(ch, monsterLore)) {
                                final MonsterSprite monsterSprite = (MonsterSprite) gameSprite;
                                final MonsterCharacter monster = (MonsterCharacter) monsterSprite.getCharacter();
                                final SkillCheckContext skillCheck = SkillCheckContext.create();

                                skillCheck.character = ch;
                                skillCheck.skill = monsterLore;
                                skillCheck.sprite = monsterSprite;
                                // The check gets 2 points harder per monster level, so a level 3
                                // monster gives -6.
                                skillCheck.skillModifier = -monster.getLevel() * 2;
                                skillCheck.successHandler = new SkillCheckCallback(this, monsterSprite, ch, monster, 2);
                                skillCheck.partialSuccessHandler = new HandlerRunnable(this, ch, monster, 2);
                                skillCheck.failureHandler = new DispatchRunnable(5, this, ch);
                                skillCheck.execute();
                            }
                            return;
                        }
                        if (gameSprite instanceof ItemSprite) {
                            final String message;

                            if ("grave-marker".equals(gameSprite.getLoadedImage().id)) {
                                final PlayerCharacter ch = sprite.getCharacter();

                                // With 0 revives the grave is shown as reserved for the hero.
                                // Otherwise the plural message uses the revive count as both the
                                // quantity and an argument.
                                message = ch.getRevives() == 0
                                        ? getContext().getString(R.string.msg_graveReservedForHero, ch.getName())
                                        : getContext().getResources().getQuantityString(R.plurals.msg_graveOfWhoDiedNTimes,
                                        ch.getRevives(), ch.getName(), Integer.valueOf(ch.getRevives()));
                            } else {
                                final ImageDescription description = ImageDescription.forId(gameSprite.getLoadedImage().id.toString());

                                message = getContext().getString(R.string.msg_nothingSpecial, description.getL10NName());
                            }
                            DialogHelper.showAlert(getContext(), getString(R.string.title_item), message);
                        }
                    }
                    break;
                case 16:
                    sprite.addQueuedAction(new MultiAction(1, sprite));
                    break;
                case 17: {
                    // show the character
                    final GameActivity context = this.getContext();
                    final AiControllableSprite heroSprite = ((DungeonCrawlGame) context.getGame()).getHeroSprite();

                    if (heroSprite != null) {
                        context.showCharacterDetails((PlayerCharacter) heroSprite.getCharacter(), true);
                    }
                    break;
                }
                case 18: {
                    // let the player select the item to consume
                    final List itemActions = (List) sprite.getCharacter().getItems().keySet().stream().filter(new MultiPredicate(5)).map(new DispatchFunction(5)).collect(Collectors.toList());
                    final PopupMenu popup = new PopupMenu(this);

                    popup.show(itemActions, new ItemDispatchRunnable(sprite, 3), getScreenPositionFor(loc));
                    break;
                }
                case 19:
                    sprite.addQueuedAction(new RestAction(sprite));
                    break;
                case 20:
                    sprite.addQueuedAction(new RestAction(sprite));
                    // Unlike the case above, this also turns on the REST game mode.
                    this.addGameMode(GameMode.REST);
                    break;
                case 21:
                    sprite.addQueuedAction(new MultiAction(3, sprite));
                    break;
                case 22:
                    sprite.getCharacter().swapItems();
                    sprite.addQueuedAction(new MultiAction(2, sprite));
                    break;
                case 23:
                    sprite.getCharacter().setMovementType(MovementType.STALK);
                    // STALK and WALK buttons depend on the movement type, so the bar is rebuilt
                    // after switching.
                    updateQuickActionsBar();
                    break;
                case 24:
                    sprite.getCharacter().setMovementType(MovementType.WALK);
                    updateQuickActionsBar();
                    break;
                default:
                    Log.i(TAG, "Could not execute game action " + action + " at " + loc);
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "Could not execute game action " + action, e);
        }
    }

    public static boolean checkWalkAllowed(PlayerCharacter ch, MenuAction action) {
        return isWalkAllowedFor(ch, action);
    }

    private void reconnectGameLog() {
        Optional.ofNullable(this.getGameLog()).ifPresent(new DungeonCrawlGameConsumer(this, 2));
    }

    private void refundGems() {
        // Gems not yet used by auto-play are returned to the character.
        int gems = this.getAutoPlayData().getRemainingGems();
        final AiControllableSprite sprite;

        if ((sprite = this.getHeroSprite()) != null) {
            final PlayerCharacter ch = (PlayerCharacter) sprite.getCharacter();

            ch.refundGems(gems);
        }
    }

    /**
     * Starts auto-play if the character has enough gems
     */
    private void startAutoPlay() {
        final HeroSprite sprite = this.getHeroSprite();

        if (sprite != null) {
            // Auto-play costs 3 gems. If the character lacks them, an info dialog is shown and no
            // auto-play action is queued.
            final int gems = 3;

            this.setAutoPlayData(AutoPlayData.create(225, gems));

            final PlayerCharacter ch = sprite.getCharacter();

            try {
                // pay for auto-play
                ch.useGems(gems);
                // add the automated walk-around to the hero's actions
                sprite.addQueuedAction(new AutoPlayAction(sprite));
                // log the used gems
                final AnalyticsLogger analytics = AnalyticsLogger.getInstance();
                final Bundle bundle = new Bundle();

                bundle.putInt("GEMS_SPENT_AUTOPLAY", gems);
                analytics.logEvent(bundle);
            } catch (final NotEnoughGemsException e) {
                this.setAutoPlayData(null);
                this.removeGameMode(GameMode.AUTO_PLAY);
                final String message = this
                        .getContext()
                        .getString(R.string.msg_gemsRequiredForAutoPlay, Integer.valueOf(gems));

                ((GameActivity) ServiceLocator.instance.services.get(GameActivity.class))
                        .showMessageDialog(this.getContext(), this.getContext().getResources().getString(R.string.title_notEnoughGems), message);
            }
        }
    }

    public static void onMonsterIdentificationFailed(DungeonCrawlGame game, PlayerCharacter ch) {
        game.failIdentifyMonsterAction(ch);
    }

    private void talkToQuestSprite(HeroSprite actingSprite, QuestSprite s) {
        final String questId = s.getQuestId();
        final QuestState questState = actingSprite.getCharacter().getQuestStateFor(questId);

        switch (s.getType().ordinal()) {
            case 0:
            case 1:
                getQuestsHandler().solveQuest(actingSprite, s);
                break;
            case 2:
                // the first talk shows the introduction, the next one the follow-up message
                if (!questState.started) {
                    GameMessage gm = (GameMessage) Optional.ofNullable(QuestData.forId(questId)).flatMap(new DispatchFunction(21)).orElse(null);
                    if (gm != null) {
                        b_2 b = this.createDialogFromGameMessage(gm);
                        if (b != null) {
                            final Activity context = getContext();

                            if (DialogHelper.isMainThread()) {
                                DialogHelper.showDialog(context, b);
                            } else {
                                context.runOnUiThread(new DispatchRunnable(16, context, b));
                            }
                        }
                    }
                    // mark as talked
                    questState.started = true;
                } else if (!questState.talkedToTwice) {
                    GameMessage gm = (GameMessage) Optional.ofNullable(QuestData.forId(questId)).flatMap(new DispatchFunction(18)).orElse(null);
                    if (gm != null) {
                        getContext().runOnUiThread(new QuestDialogRunnable(this, gm, s, questId, actingSprite));
                    }

                    // mark as talked twice
                    questState.talkedToTwice = true;
                }
                break;
            default:
                break;
        }
    }

    public static boolean isConsumable(Item item) {
        return isConsumableUsage(item);
    }

    public static DungeonCrawlTileMap loadMapForLevelOf(DungeonCrawlGame self, int slevel) throws IOException {
        return self.loadMapForLevelLocked(slevel);
    }

    public static void onQuickActionClicked(DungeonCrawlGame self, MenuAction action, View clickedView) {
        self.handleQuickActionClick(action, clickedView);
    }

    public static void castSpellAt(DungeonCrawlGame self, Point2 lastLeftMouseDownLocation, SpellCastingHelper castingHelper, HeroSprite actingSprite, PopupEntry spellActionEntry, Point2 tileLoc) {
        self.castSpellAtTarget(lastLeftMouseDownLocation, castingHelper, actingSprite, spellActionEntry, tileLoc);
    }

    public static void executePopupAction(DungeonCrawlGame game, Point2 tileLoc, PopupEntry selectedItem, Point2 loc) {
        game.executePopupActionImpl(tileLoc, selectedItem, loc);
    }

    public static boolean checkSpellAllowed(PlayerCharacter ch, MenuAction action) {
        return isSpellAllowedFor(ch, action);
    }

    /**
     * Add a game mode to be handled
     */
    public void addGameMode(GameMode mode) {
        if (!this.hasGameMode(mode)) {
            // gameModes is a bit set built by adding flags. The hasGameMode guard above is what
            // keeps the addition equal to a bitwise OR, because adding flag 2 twice would give 4
            // and set a different mode.
            this.gameModes = this.gameModes + mode.flag;
            // AutoPlay game mode needs additional steps
            if (mode == GameMode.AUTO_PLAY) {
                // Auto-play is started only after its flag is set.
                startAutoPlay();
            }
            this.getContext().invalidateOptionsMenuSafely();
            // The mode change is also pushed to the UI thread.
            this.getContext().runOnUiThread(new GameRunnable(this, 1));
        }
    }

    /**
     * Calculate pixel coordinates for the given tile coordinates
     *
     * @param tileLocation location in tiles
     * @return location in pixels
     */
    public Point2 calculatePixelLocationFor(final Point2 tileLocation) {
        return tileLocation.scale(this.getTileSize());
    }

    /**
     * Calculates the volume percent that is applied when a sound is played.
     * Depends on the distance between the hero sprite and the given tile location.
     *
     * @param location tile coordinates
     * @return volume value between 0f and 1f
     */
    public float calculateVolumePercentForTileLocation(final Point2 location) {
        // A null volume level never gets the stalking reduction.
        return calculateVolumePercentForTileLocation(location, null);
    }

    /**
     * Create a dialog for the game message and perform special actions if any
     *
     * @param gm message to show
     *
     * @return dialog builder or {@code null} if no dialog is to be shown
     */
    public b_2 createDialogFromGameMessage(final GameMessage gm) {
        // The message always goes to the game log, even when no dialog is shown.
        String f = gm.getTitle() != null ? gm.getTitle() + ": " : "";

        final String log = f + "\"" + gm.getText() + "\"";
        getGameLogEntryGenerator().logStyledMessage(log, TextStyle.BOLD);
        // in case of auto-play no message is shown as it may severely disrupt the flow
        if (this.hasGameMode(GameMode.AUTO_PLAY)) {
            return null;
        }
        this.getHeroSprite();

        b_2 dialog = null;
        // if they exist then show the title and the text of the message
        if (gm.getTitle() != null && gm.getText() != null) {
            dialog = DialogHelper.buildAlertDialog(this.getContext(), gm.getTitle(), gm.getText());

            // as we show a game message we have to do a break in auto-play
            this.stopAutoPlayAndClearQueuedActions();
        } else if (gm.getTitle() != null || gm.getText() != null) {
            Log.w(this.getClass().getSimpleName(), "Only title or only message set for GameMessage " + gm);
        }
        // A video URL stops auto-play even when no dialog is built.
        if (gm.getVideoUrl() != null) {
            this.stopAutoPlayAndClearQueuedActions();
        }

        return dialog;
    }

    @Override
    public GameScreen createGameView(final Context context) {
        final TouchGameView result;
        final Preferences preferences = ((BaseActivity) context).getSettings();
        final Preference2 setting = Preference2.USE_HARDWARE_ACCELERATION;
        final String key = setting.key;
        final boolean defaultValue = (Boolean) setting.defaultValue;
        // The rendering path is chosen once, when the view is created. Changing the setting takes
        // effect only for a new view.
        final boolean useHardwareAcceleration = preferences.preferences.getBoolean(key, defaultValue);

        Log.i(DungeonCrawlGame.TAG, (useHardwareAcceleration ? "Using hardware acceleration" : "Using CPU-based rendering") + " for graphics output.");
        if (useHardwareAcceleration) {
            result = new DungeonGameView(this, context, this, getFixedSizeScale());
            result.setUseHardwareAcceleration(true);
        } else {
            result = new DungeonSurfaceView(this, context, this, getFixedSizeScale());
            result.setUseHardwareAcceleration(false);
        }

        return result;
    }

    /**
     * Initialize the game from a serialized state
     *
     * @param in stream to load from
     */
    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        // The read order below must mirror serializeTo field by field. Each version gate must
        // match the version in which a field first appeared.
        int version = AppUtils.readSerialVersion(in);

        AppUtils.checkSerialVersion(version, DungeonCrawlGame.SERIALIZATION_VERSION, this.getClass());
        // The static version is shared by all instances. It stays -1 until a save has been read,
        // so other deserializers can consult it.
        DungeonCrawlGame.serializationVersion = version;
        this.level = in.readInt();
        this.maxLevel = in.readInt();
        // and the dungeon we are active in
        if (version >= 14) {
            this.dungeonNo = in.readInt();
        }
        // read the number of already executed game rounds
        final int theGameRounds = in.readInt();
        // A negative stored round count is clamped to 0.
        this.gameRounds = Math.max(0, theGameRounds);
        // now read in the map
        {
            this.map = new DungeonCrawlTileMap(new LevelMapGenerator(this));
            this.map.deserializeFrom(in);
        }

        // now create a new hero sprite and continue with the deserialization
        final HeroSprite hero = new HeroSprite();
        hero.setGame(this);
        hero.deserializeFrom(in);
        this.map.setHeroSprite(hero);

        // the character might not have game rounds set, so we set them here
        if (hero.getCharacter().getGameRounds() == 0) {
            hero.getCharacter().setGameRounds(this.gameRounds);
        }
        // read whether the save game is valid or not
        if (version >= 15) {
            this.isFromValidSaveGame = in.readBoolean();
        }
        // read the state of all levels we visited
        synchronized (this.serializedMapLevels) {
            final Map<Integer, byte[]> serializedMapLevels = this.getSerializedMapLevels();

            // Stored levels are replaced, not merged. The stream holds level number, byte length
            // and raw bytes for each entry, as written by serializeTo.
            serializedMapLevels.clear();
            final int numLevels = in.readInt();

            for (int i = 0; i < numLevels; ++i) {
                final int level = in.readInt();
                final int bytesLength = in.readInt();
                final byte[] bytes = new byte[bytesLength];

                in.readFully(bytes);
                serializedMapLevels.put(level, bytes);
            }
        }
        // from version 4 on until version 12 the game log was stored here
        if (version >= 4 && version < 13) {
            // Versions 4 to 12 carry the game log at this point in the stream. It must be consumed
            // here or every later field would be misread.
            hero.getCharacter().getGameLog().deserializeFrom(in);
        }
        // read the active teleport point, if any
        if (in.readBoolean()) {
            this.activeTeleportPoint = new TeleportPoint();
            this.activeTeleportPoint.deserializeFrom(in);
        }
        if (version >= 16) {
            this.gameModes = in.readInt();
        } else {
            this.gameModes = 0;
            if (version >= 10) {
                // game is maybe in a special game mode
                int len = in.readInt();

                for (int i = 0; i < len; ++i) {
                    // Versions 10 to 15 store the modes as a count followed by enum names, summed
                    // into the bit set. A name unknown to GameMode makes valueOf throw and aborts
                    // loading.
                    this.gameModes += GameMode.valueOf(in.readUTF()).flag;
                }
            } else if (version >= 8) {
                // Versions 8 and 9 store a single mode name.
                this.gameModes = GameMode.valueOf(in.readUTF()).flag;
            } else if (version >= 7) {
                // Version 7 stores an int that is read and discarded only to keep the stream
                // aligned for the fields that follow.
                in.readInt();
            }
            // Saves older than version 16 always have the lowest mode bit cleared, whatever the
            // stored names contained.
            this.gameModes = this.gameModes & ~1;
        }

        // load auto play data if available
        this.autoPlayData = null;
        // The version check must come first. Short-circuiting keeps older streams, which have no
        // presence flag here, from having a byte consumed.
        if (version >= 9 && in.readBoolean()) {
            this.autoPlayData = new AutoPlayData();
            this.autoPlayData.deserializeFrom(in);
            // continue the auto-play
            AutoPlayAction a = new AutoPlayAction(hero);

            hero.addQueuedAction(a);
        }
    }

    /**
     * For all dungeon levels currently stored we look on which a teleporter was detected
     *
     * @return mapping of map levels mapped to positions of teleporters
     */
    public Map<Integer, Point2> determineMapLevelsWithDetectedTeleporter() {
        // Only dungeon levels without an already detected teleporter are loaded, and each load may
        // be expensive.
        final Collection<Map.Entry<Integer, byte[]>> entries;
        synchronized (this.serializedMapLevels) {
            entries = new HashMap<>(this.getSerializedMapLevels()).entrySet();
        }

        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? entries.parallelStream() : entries.stream())
                .filter(new GamePredicate(this, 0))
                .forEach(new DungeonCrawlGameConsumer(this, 3));

        // The live map is returned, not a copy, so callers see later detections too.
        return this.mapLevelsWithDetectedTeleporter;
    }

    public TeleportPoint getActiveTeleportPoint() {
        return this.activeTeleportPoint;
    }

    public AutoPlayData getAutoPlayData() {
        return this.autoPlayData;
    }

    @Override
    public GameActivity getContext() {
        return (GameActivity) context;
    }

    public BitmapCache getCameraHandler() {
        return ServiceLocator.instance.get(BitmapCache.class);
    }

    public CombatHandler getCombatHandler() {
        return ServiceLocator.instance.get(CombatHandler.class);
    }

    public CombatDamageApplier getDamageHandler() {
        return ServiceLocator.instance.get(CombatDamageApplier.class);
    }

    public int getDefaultScreenWidth() {
        return this.getTileSize() * DungeonCrawlGame.DEFAULT_NUM_TILES;
    }

    public RandomGameBase getDiceRollHandler() {
        return ServiceLocator.instance.get(RandomGameBase.class);
    }

    /**
     * @return the dungeon we are active in
     */
    public int getDungeonNo() {
        return this.dungeonNo;
    }

    /**
     * 1024 means normal duration. When several active modes have a multiplier, only the smallest
     * applies, so 512 and 768 together give 512, not their product.
     */
    public int getDurationMult1024() {
        int duration1024 = 1024;
        for (final GameMode gameMode : GameMode.values()) {
            if (this.hasGameMode(gameMode) && gameMode.durationMult1024 < duration1024) {
                duration1024 = gameMode.durationMult1024;
            }
        }

        return duration1024;
    }

    @Override
    public TouchGameView getScreen() {
        return (TouchGameView) super.getScreen();
    }

    /**
     * @return dynamic screen scale value
     */
    public float getDynamicScale() {
        // Without a map the scale defaults to 1.
        return this.getMap() == null ? DYNAMIC_SCALE_DEFAULT : this.getMap().getScale();
    }

    public GameLog getGameLog() {
        return this.getHeroSprite() == null ? null : this.getHeroSprite().getCharacter().getGameLog();
    }

    public LogMessageWriter getGameLogEntryGenerator() {
        return ServiceLocator.instance.get(LogMessageWriter.class);
    }

    public GameLogObserver getGameLogHandler() {
        return this.gameLogHandler;
    }

    public int getGameModes() {
        return this.gameModes;
    }

    public GameLoopUpdater getGameRoundHandler() {
        return ServiceLocator.instance.get(GameLoopUpdater.class);
    }

    public int getGameRounds() {
        return this.gameRounds;
    }

    public HeroAiHandlerFactory getHeroAiHandlerFactory() {
        return ServiceLocator.instance.get(HeroAiHandlerFactory.class);
    }

    public HeroSprite getHeroSprite() {
        // getMap is checked first so that asking for the hero never triggers a map load.
        return this.getMap() == null ? null : this.getOrLoadMap().getHeroSprite();
    }

    public String getL10NString(final int theId) {
        GameActivity activity = ServiceLocator.instance.get(GameActivity.class);
        return BaseActivity.getCachedString(activity, theId);
    }

    public int getLevel() {
        return this.level;
    }

    public CombatRollHandler getManeuverHandler() {
        return ServiceLocator.instance.get(CombatRollHandler.class);
    }

    public DungeonCrawlTileMap getMap() {
        return this.map;
    }

    /**
     * Convert screen coordinates of the device view to tile coordinates on the map
     */
    public Point2 getMapPositionFor(final Point2 screenCoord) {
        final Point2 mapCoord = this.getRenderer().viewport.location;
        final float dynamicScale = this.getDynamicScale() * this.getFixedSizeScale();
        // Screen pixels are first divided by the combined dynamic and fixed scale. With a factor
        // of 1.5, screen x 300 becomes 200 map pixels before the viewport origin is added.
        final Point2 scaled = Point2.of((int) (screenCoord.x / dynamicScale), (int) (screenCoord.y / dynamicScale));
        final Point2 sum = mapCoord.translate(scaled.x, scaled.y);
        final float tileSize = this.getTileSize();

        // This truncates to the tile containing the pixel, unlike calculateTileLocationFor, which
        // rounds. Example: map pixel 300 with tile size 96 gives tile 3.
        return Point2.of((int) (sum.x / tileSize), (int) (sum.y / tileSize));
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public MonsterAi getMonsterAiHandler() {
        return ServiceLocator.instance.get(MonsterAi.class);
    }

    public AiPathPlanner getMovementHandler() {
        return ServiceLocator.instance.get(AiPathPlanner.class);
    }

    /**
     * Synchronized so concurrent callers cannot both see null and load the level twice.
     */
    public synchronized DungeonCrawlTileMap getOrLoadMap() {
        if (this.map == null) {
            this.map = this.loadMapForLevel(this.level);
        }
        return this.map;
    }

    public QuestManager getQuestsHandler() {
        return ServiceLocator.instance.get(QuestManager.class);
    }

    /**
     * @return if auto-play is active returns the count of game rounds left for auto-play
     */
    public float getRemainingAutoPlayRounds() {
        return this.hasGameMode(GameMode.AUTO_PLAY) && this.getAutoPlayData() != null ? this.getAutoPlayData().getRemainingRounds() : 0;
    }

    public GameHud getRenderer() {
        return this.renderer;
    }

    public GameDataLoader getResourceManager() {
        return ServiceLocator.instance.get(GameDataLoader.class);
    }

    public Point2 getScreenPositionFor(final Point2 mapCoord) {
        final Point2 screenCoord = this.getRenderer().viewport.location;
        // This is the inverse of getMapPositionFor. The result is the screen position of the
        // tile's top-left corner: tile times tile size, minus the viewport origin, times the
        // combined scale.
        return mapCoord.scale(this.getTileSize()).subtract(screenCoord).scale(this.getDynamicScale() * this.getFixedSizeScale());
    }

    public Map<Integer, byte[]> getSerializedMapLevels() {
        return this.serializedMapLevels;
    }

    public float getTileScaling() {
        return tileScaling;
    }

    public int getTileSize() {
        // The multiplication happens before the shift, so the truncated base tile size is scaled
        // by scale1024/1024. Example: tileScaling 0.75 gives 96 pixels, and with scale1024 768
        // that is 96 * 768 >> 10 = 72.
        return ((int) (getTileScaling() * DungeonCrawlGame.ORIGINAL_TILE_SIZE)) * this.getScale1024() >> 10;
    }

    public RandomItemGenerator getTreasureGenerator() {
        return ServiceLocator.instance.get(RandomItemGenerator.class);
    }

    public TutorialController getTutorialHandler() {
        return ServiceLocator.instance.get(TutorialController.class);
    }

    public boolean hasGameMode(GameMode mode) {
        int a = this.getGameModes();
        int b = mode.flag;
        // A mode counts as active if any bit of its flag is present in the stored bit set.
        return (a & b) != 0;
    }

    /**
     * Initialize the game for the given character
     */
    public void initGame(final PlayerCharacter ch) {
        this.prepareFor(ch);
        this.initLevel();
        this.updateQuickActionsBar();
    }

    /**
     * Start the level after loading or creating it
     */
    public void initLevel() {
        try {
            if (this.level > 0) {
                // change music to underground
                final List<Music> tracks = Arrays.asList(Music.UNDERGROUND1, Music.UNDERGROUND2, Music.UNDERGROUND3);
                // Dungeon levels cycle through three tracks by level modulo 3: level 1 gets
                // UNDERGROUND2 and level 3 gets UNDERGROUND1.
                final Sound underground = this.getSoundManager().createSound(tracks.get(this.level % tracks.size()).fileName, SoundType.MUSIC, SoundState.OFF);

                underground.volume = SURFACE_UNDERGROUND_MUSIC_VOLUME;
                this.getSoundManager().addSound(underground);
            } else {
                // otherwise we are on the surface
                final Sound outside = this.getSoundManager().createSound(Music.OUTSIDE1.fileName, SoundType.MUSIC, SoundState.OFF);

                outside.volume = SURFACE_UNDERGROUND_MUSIC_VOLUME;
                this.getSoundManager().addSound(outside);
            }

            // load title screen music
            {
                final Sound titleScreen = this.getSoundManager().createSound(Music.TITLE_SCREEN.fileName, SoundType.MUSIC, SoundState.OFF);

                titleScreen.volume = DungeonCrawlGame.TITLE_SCREEN_MUSIC_VOLUME;

                this.getSoundManager().addSound(titleScreen);
            }
        } catch (final Exception e) {
            Log.d(TAG, "Could not load game music", e);
        }

        // initLevel requires a loaded map. newGame calls loadLevel before it for this reason.
        Objects.requireNonNull(this.map, "Map must be non-null during initialization");

        this.map.initialize();

        // for dungeon levels the colors get extra adjustments
        this.map.setUseStrongBrightnessAndContrastIncrease(this.level > 0);

        final HeroSprite heroSprite = this.map.getHeroSprite();

        // on the surface we log whether the global stash can be used
        if (this.level == 0 && heroSprite != null) {
            final PlayerCharacter ch = heroSprite.getCharacter();
            boolean globalStash = GlobalStashHelper.getStashedItems(ch).stream().anyMatch(new CharacterPredicate2(2, ch));
            if (globalStash) {
                final AnalyticsLogger a = AnalyticsLogger.getInstance();
                final Bundle bundle = new Bundle();

                bundle.putBoolean("GLOBAL_STASH", true);
                a.logEvent(bundle);
            }
        }

        if (heroSprite != null) {
            heroSprite.updateVisibleFields();
        }
        {
            final QuestManager questsHandler = this.getQuestsHandler();
            final DungeonCrawlGame game = questsHandler.game;

            // Quests on the surface are set up only when the game is on level 0. The sprites
            // already on the map are filtered in the block below on every level.
            if (game.getLevel() == 0) {
                final DungeonCrawlTileMap map = game.getOrLoadMap();

                ((Collection) QuestData.getLevelValues()
                        .values()
                        .stream()
                        .filter(new QuestSpriteFilter(questsHandler, 0))
                        .collect(Collectors.toList()))
                        .stream()
                        .filter(new TileMapPredicate(map, 4))
                        .forEach(new ActionConsumer(questsHandler, 1));
            }
            {
                final DungeonCrawlTileMap map = game.getOrLoadMap();

                ((List) map.getGameSprites()
                        .stream()
                        .filter(new MultiPredicate(6))
                        .map(new DispatchFunction(3))
                        .collect(Collectors.toList()))
                        .stream()
                        .filter(new QuestSpriteFilter(questsHandler, 1))
                        .forEach(new TileMapConsumer(map, 0));
            }
        }

        // mark game as not-over
        this.setGameOver(false);
        // reconnect the game log
        this.reconnectGameLog();
        // determine the levels with detected teleporters in the background
        Thread thread = new Thread(new GameRunnable(this, 0));
        thread.start();
        System.gc();
    }

    /**
     * @return {@code false} if the character was not loaded from a valid save game
     */
    public boolean isFromValidSaveGame() {
        return this.isFromValidSaveGame;
    }

    public boolean isGameOver() {
        return this.gameOver;
    }

    /**
     * @return {@code true} if we have loaded the data files successfully
     */
    public boolean isInitialized() {
        return getResourceManager().loaded;
    }

    @Override
    public Bitmap loadImageById(final Object id) {
        final GameDataLoader res = this.getResourceManager();
        Bitmap result;
        LoadedImage cachedImage = (LoadedImage) res.cachedBitmaps.get(id.toString());

        // Cached images are looked up by the id's string form.
        if (cachedImage != null) {
            // use a cached image if possible
            result = cachedImage.bitmap;
        } else if (id.toString().contains("+")) {
            GameDataLoader resourceManager = this.getResourceManager();
            String a = id.toString();
            List<String> b = Arrays.asList(a.split("\\+"));
            final List tiles = new ArrayList<>(b.size());
            for (String s : b) {
                tiles.add(resourceManager.getTile(s));
            }

            // draw all tiles on top of the first one
            result = Bitmap.createBitmap(((AndroidTile) tiles.get(0)).getLoadedImage().bitmap);

            final Canvas canvas = new Canvas(result);
            final Paint paint = BitmapUtils.createPaint();

            for (int i = 1; i < tiles.size(); ++i) {
                canvas.drawBitmap(((AndroidTile) tiles.get(i)).getLoadedImage().bitmap, 0, 0, paint);
            }
        } else {
            // An id that is neither cached nor composite yields null.
            result = null;
        }
        return result;
    }

    /**
     * Load the map of the currently active level
     */
    public synchronized void loadLevel() {

        // clear all actions and animations of the hero
        {
            // The hero is taken from the old map before the new one is loaded, because
            // getHeroSprite reads from the current map.
            final HeroSprite sprite = this.getHeroSprite();

            if (sprite != null) {
                sprite.clearQueuedActions();
                sprite.getAnimations()
                        .stream()
                        .forEach(new SimpleConsumer(0));
            }
            this.map = this.loadMapForLevel(this.level);

            // log last loaded level and the number of revives
            {
                final Bundle b = new Bundle();

                b.putInt("LEVEL_LOADED", this.level);
                b.putInt("REVIVES", sprite == null ? 0 : sprite.getCharacter().getRevives());
                AnalyticsLogger.getInstance().logEvent(b);
            }

            // re-add the hero to the newly loaded map
            if (sprite != null) {
                // The same hero object carries over into the new map, keeping its character state.
                this.getOrLoadMap().setHeroSprite(sprite);
            }
        }
    }

    /**
     * Start a new game
     */
    public void newGame(final int startLevel, final PlayerCharacter character) {
        // The order matters: reset state, load the map, place the hero, initialize the level, then
        // move the hero to the start.
        this.prepareFor(character);
        synchronized (this.serializedMapLevels) {
            this.serializedMapLevels.clear();
        }
        this.activeTeleportPoint = null;
        this.autoPlayData = null;
        this.gameModes = 0;
        // The round count comes from the character, not from earlier game state.
        this.gameRounds = character.getGameRounds();
        this.level = startLevel;
        this.maxLevel = this.level;

        this.loadLevel();
        this.placeNewCharacterOnMap(character);
        this.initLevel();
        // move the hero sprite to the start position
        if (this.getHeroSprite() != null) {
            final CreatureSprite aCreatureSprite = this.getHeroSprite();
            final DungeonMap m = this.getOrLoadMap().getMapDefinition();
            // Without an explicit start position the hero starts on the first STAIRS_UP tile. A
            // map with neither makes next() throw.
            final Point2 target = m.startPosition == null
                    ? (Point2) m.getPositionsOf(TileType.STAIRS_UP).iterator().next()
                    : m.startPosition;

            aCreatureSprite.moveTo(target, MovementType.TELEPORT);
        }

        // log the start game event
        final Bundle bundle = new Bundle();

        bundle.putBoolean("NEW_CHARACTER_STARTED", true);
        AnalyticsLogger.getInstance().logEvent(bundle);
    }

    @Override
    public void pause() {
        // Pausing is skipped while already paused or after game over.
        if (!this.isPaused() && !this.gameOver) {
            this.getSoundManager().pauseAll();

            super.pause();
        }
    }

    /**
     * Play the specified sound effect with full volume
     *
     * @param sound {@link SoundEffect} object
     */
    public void playSound(final SoundEffect sound) {
        playSound(sound, 1f);
    }

    /**
     * Handle actions for disarming and opening a chest or door
     *
     * @param actingSprite sprite who wants to perform the action
     * @param gameSprite  sprite on the target position
     *
     * @return success flag
     */
    public boolean queueOperateEquipmentAction(final HeroSprite actingSprite, final GameSprite gameSprite) {
        final PlayerCharacter ch = actingSprite.getCharacter();

        if (gameSprite instanceof ChestSprite && ((ChestSprite) gameSprite).isArmed()
                && gameSprite.wasSkillCheckResultSuccessfulFor(ch, Skill.forName("Perception"))
                && gameSprite.isSkillCheckAllowedFor(ch, Skill.forName("Traps"))) {

            // disarm the trap on the chest
            actingSprite.addQueuedAction(DisarmTrapAction.create(actingSprite, gameSprite));

            return true;
        } else if (gameSprite instanceof ChestSprite && ((ChestSprite) gameSprite).isClosed()) {

            // create the new action object to open the chest
            actingSprite.addQueuedAction(new ChestAction(actingSprite, (ChestSprite) gameSprite));

            return true;
        } else if (gameSprite instanceof DoorSprite && ((DoorSprite) gameSprite).isArmed()
                && gameSprite.wasSkillCheckResultSuccessfulFor(ch, Skill.forName("Perception"))
                && gameSprite.isSkillCheckAllowedFor(ch, Skill.forName("Traps"))) {

            // disarm the trap on the door
            actingSprite.addQueuedAction(DisarmTrapAction.create(actingSprite, gameSprite));

            return true;
        } else if (gameSprite instanceof DoorSprite && !gameSprite.isHidden()) {

            // create the new action object to open the door
            actingSprite.addQueuedAction(new OpenDoorAction(actingSprite, (DoorSprite) gameSprite));

            this.getOrLoadMap().getMonsterSprites().stream().forEach(new SimpleConsumer(1));

            return true;
        }

        return false;
    }

    /**
     * Remove a previously added game mode
     */
    public void removeGameMode(final GameMode mode) {
        if (this.hasGameMode(mode)) {
            // Subtraction clears the flag only because hasGameMode confirmed that it is set.
            // Without the guard, the value would borrow from other bits.
            this.gameModes = this.gameModes - mode.flag;
            // AutoPlay game mode needs additional steps
            if (mode == GameMode.AUTO_PLAY) {
                // remaining gems are refunded
                if (this.getAutoPlayData() != null) {
                    this.refundGems();
                }
                if (this.getHeroSprite() != null) {
                    this.getHeroSprite().clearQueuedActions();
                }
                this.autoPlayData = null;
            }
            this.getContext().invalidateOptionsMenuSafely();
            this.getContext().runOnUiThread(new GameRunnable(this, 1));
        }
    }

    @Override
    public void resume() {
        if (this.isPaused()) {
            // reconnect the game log
            this.reconnectGameLog();
            try {
                this.getSoundManager().resumeAll();
            } catch (final RuntimeException e) {
                Log.w(TAG, "There was a problem while resuming the game", e);
            }
            super.resume();
        }
    }

    @Override
    public void serializeTo(ObjectOutputStream out) throws IOException {
        AppUtils.writeSerialVersion(out, DungeonCrawlGame.SERIALIZATION_VERSION);
        out.writeInt(this.level);
        out.writeInt(this.maxLevel);
        // save the dungeon we are active in
        out.writeInt(this.dungeonNo);
        // write the number of already executed game rounds
        out.writeInt(this.gameRounds);
        // write the state of the current level
        Objects.requireNonNull(this.map, "Can't serialize map with value null");
        this.map.serializeTo(out);
        // The hero is written right after the map, where deserializeFrom reads it back. The map
        // must hold a hero here.
        this.map.getHeroSprite().serializeTo(out);
        {
            GameActivity game = getContext();
            // Save validity is decided when writing, not copied from the loaded flag.
            boolean isValidSaveGame = AppCheck.isValid(game);
            out.writeBoolean(isValidSaveGame);
        }
        {
            final Map<Integer, byte[]> serializedMapLevels = this.getSerializedMapLevels();

            // write the state of all levels we visited
            out.writeInt(serializedMapLevels.size());
            // Each entry is written as level number, byte length and raw bytes, matching the read
            // loop in deserializeFrom.
            for (final Map.Entry<Integer, byte[]> entry : serializedMapLevels.entrySet()) {
                out.writeInt(entry.getKey());
                final byte[] bs = entry.getValue();

                out.writeInt(bs.length);
                out.write(bs);
            }
        }
        // store the teleport point
        out.writeBoolean(this.activeTeleportPoint != null);
        if (this.activeTeleportPoint != null) {
            this.activeTeleportPoint.serializeTo(out);
        }

        // save the active game modes
        out.writeInt(this.gameModes);
        // save whether auto play runs and the current auto play data
        out.writeBoolean(this.autoPlayData != null);
        if (this.autoPlayData != null) {
            this.autoPlayData.serializeTo(out);
        }
    }

    public void setActiveTeleportPoint(TeleportPoint activeTeleportPoint) {
        this.activeTeleportPoint = activeTeleportPoint;
    }

    public void setAutoPlayData(AutoPlayData autoPlayData) {
        this.autoPlayData = autoPlayData;
    }

    public void setDungeonNo(int dungeonNo) {
        this.dungeonNo = dungeonNo;
    }

    /**
     * Set the scale of the map view
     */
    public void setDynamicScale(final float scale) {
        if (this.getMap() != null) {
            this.getMap().setScale(scale);
        }
    }

    public void setGameOver(boolean gameOver) {
        // Only a real change has an effect, so the game over event is sent once per transition.
        if (this.gameOver != gameOver) {
            if (gameOver) {
                this.pause();
            }
            this.gameOver = gameOver;
            if (gameOver) {
                this.getOrLoadMap().getMonsterSprites()
                        .stream().filter(new MultiPredicate(8))
                        .forEach(new SimpleConsumer(2));
                // stop the hero's animations
                Optional.ofNullable(this.getHeroSprite()).ifPresent(new SimpleConsumer(3));
                // send custom event gameOver
                this.sendCustomEvent(EVENT_GAME_OVER);
            } else {
                // a revived hero or a new game plays on
                this.resume();
            }
        }
    }

    public void setGameRounds(int gameRounds) {
        this.gameRounds = gameRounds;
        Optional.ofNullable(this.getHeroSprite()).ifPresent(new IntSpriteConsumer(gameRounds, 0));
    }

    public void setLevel(final int level) {
        this.level = level;
        // maxLevel only ever grows.
        this.maxLevel = Math.max(this.maxLevel, this.level);

        // recalculate the vision range for the character now that the level changed
        if (this.getHeroSprite() != null) {
            // The cached vision range is dropped because it depends on the level.
            this.getHeroSprite().getCharacter().invalidateCachedVisionRange();
        }
    }

    /**
     * Display an important message in form of a modal dialog to the user
     *
     * @param gm GameMessage object to show
     */
    public void showGameMessage(GameMessage gm) {
        // A non-repeating message that was already shown is skipped.
        if (!gm.isRepeat() && gm.wasShownBefore()) {
            return;
        }
        Optional.ofNullable(this.createDialogFromGameMessage(gm)).ifPresent(new DungeonCrawlGameConsumer(this, 0));
    }

    /**
     * Show the pop-up menu with the available actions for the given screen coordinates
     *
     * @param showAt position where the popup menu is to be displayed
     */
    public void showPopupMenuAt(final Point2 showAt) {
        final Point2 dst = this.getMapPositionFor(showAt);
        final Collection<MenuAction> actions = determinePossibleGameActionsAt(dst);
        final PopupMenu popup = new PopupMenu(this);

        popup.show(actions, new CallbackDelegate(this, dst), showAt);
        Log.d(this.getClass().getSimpleName(), "Long click at " + showAt.x + "," + showAt.y + ", actions=" + actions);
    }

    public void stopAutoPlayAndClearQueuedActions() {

        final CreatureSprite sprite = this.getHeroSprite();

        // Auto-play mode is removed only when there is a hero.
        if (sprite != null) {
            sprite.clearQueuedActions();

            // remove auto-play game mode if necessary
            this.removeGameMode(GameMode.AUTO_PLAY);
        }
    }

    /**
     * Store the currently active level as serialized object in case the user later on decides to return to it
     */
    public void storeLevel() {

        if (this.map != null) {
            final ByteArrayOutputStream serializedMapStream = new ByteArrayOutputStream();
            try {
                final ObjectOutputStream out = new ObjectOutputStream(serializedMapStream);

                this.map.serializeTo(out);
                out.close();
                serializedMapStream.close();

                // The stored level is keyed by the map definition's level, not by the current
                // level field.
                final int theSerKey = this.map.getMapDefinition().level;

                synchronized (this.serializedMapLevels) {
                    this.serializedMapLevels.put(theSerKey, serializedMapStream.toByteArray());
                }
                Log.d(TAG, "Serialized game map of level " + theSerKey + " to " + serializedMapStream.size() + " bytes");
            } catch (final IOException e) {
                // Storage failures are rethrown, so a level is never silently lost when switching
                // levels.
                AppUtils.logError(this.getContext(), "Can't store map for level " + this.level, e);
                throw new IllegalStateException("Can't store map for level " + this.level, e);
            }
        }
    }

    /**
     * Updates the game
     */
    @Override
    public void update(final long elapsedMillis) {
        // apply the game loop update
        this.getGameRoundHandler().update(elapsedMillis);
        // update the map
        if (this.getMap() != null) {
            this.getMap().update(elapsedMillis);
        }
        // update the renderer
        this.getRenderer().update(elapsedMillis);
    }

    /**
     * Update available/active entries in the quick actions bar
     */
    public void updateQuickActionsBar() {
        final LinearLayout bar = (LinearLayout) this.getContext().findViewById(R.id.quickActionBar);
        if (bar != null && this.getHeroSprite() != null) {
            // The bar is hidden during auto-play.
            if (this.hasGameMode(GameMode.AUTO_PLAY)) {
                bar.setVisibility(View.INVISIBLE);
            } else {
                final PlayerCharacter ch = this.getHeroSprite().getCharacter();
                final List<MenuAction> quickActions = (List<MenuAction>) Arrays
                        .asList(MenuAction.CHARACTER, MenuAction.SPELL, MenuAction.HEALING, MenuAction.CONSUME, MenuAction.REST, MenuAction.RELOAD, MenuAction.SKIP, MenuAction.SWAP_EQUIPMENT, MenuAction.STALK, MenuAction.WALK)
                        .stream()
                        .filter(new CharacterPredicate2(1, ch))
                        .filter(new CharacterPredicate2(3, ch))
                        .filter(new CharacterPredicate2(4, ch))
                        .filter(new CharacterPredicate2(5, ch))
                        .filter(new CharacterPredicate2(6, ch))
                        .filter(new CharacterPredicate2(7, ch))
                        .sorted(Comparator.comparingInt(new IntValueExtractor(0)))
                        .collect(Collectors.toList());
                // make sure that the buttons look okay if there are less than seven
                final int numButtons = Math.max(7, quickActions.size());
                final Collection<MenuAction> possibleActions = determinePossibleGameActionsAtHeroLocation();

                // if the count of actions changes then we delete all buttons from the bar
                if (quickActions.size() != bar.getChildCount()) {
                    bar.removeAllViews();
                }
                // update the list of quick actions
                for (int i = 0; i < quickActions.size(); ++i) {
                    final MenuAction action = quickActions.get(i);

                    if (i >= bar.getChildCount()) {
                        bar.addView(this.createQuickActionButtonFor(action, numButtons));
                    }
                    // if the action at the given index changed, then recreate the button
                    ImageButtonExt button = (ImageButtonExt) bar.getChildAt(i);
                    if (!action.equals(button.getTag())) {
                        bar.removeViewAt(i);
                        bar.addView(this.createQuickActionButtonFor(action, numButtons), i);
                        button = (ImageButtonExt) bar.getChildAt(i);
                    }
                    // enable/disable the button depending on whether the action is possible or not
                    button.setEnabledAndClickable(possibleActions.contains(action));
                }
                // now remove all surplus buttons
                final int size = quickActions.size();
                // Buttons beyond the current action count are removed from the end.
                while (size < bar.getChildCount()) {
                    bar.removeViewAt(size);
                }
                bar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has the object been shown before? We do this by adding an attribute
     * with the class name to the hero sprite. If the attribute is set,
     * then the object with the given class was already shown to the user.
     *
     * @param c     type of object
     * @param type1 data referenced by the class or 0
     * @return {@code true} if the object has already been shown
     */
    public boolean wasObjectShownBefore(final Class<?> c, final int type1) {
        // The key is "WasShown", the class's simple name and the type number, such as
        // "WasShownDoorSprite0". The first call sets it and returns false, and every later call
        // returns true.
        final String attr = "WasShown" + c.getSimpleName() + type1;
        // Without a hero nothing is recorded and the object counts as not shown.
        if (this.getHeroSprite() == null) {
            return false;
        }
        // if the object was not yet shown then add the attribute to the hero
        else if (this.getHeroSprite().getAttribute(attr) == null) {
            this.getHeroSprite().addAttribute(attr, Boolean.TRUE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Calculates the volume percent that is applied when a sound is played.
     * Depends on the distance between the hero sprite and the given tile location.
     *
     * @param location   tile coordinates
     * @param volume volume level of the action
     * @return volume value between 0.1f and 1f
     */
    public float calculateVolumePercentForTileLocation(final Point2 location, final VolumeLevel volume) {
        final HeroSprite heroSprite = this.getHeroSprite();
        final double distance = heroSprite != null ? heroSprite.getTileLocation().distanceTo(location) : 0.0;
        final float volumePercent;

        // Closer than 2 tiles plays at full volume. Beyond that the volume is 2/distance, floored
        // at 0.1: 4 tiles gives 0.5 and 25 tiles gives 0.1.
        if (distance < 2f) {
            volumePercent = 1f;
        } else {
            volumePercent = Math.max(0.1f, (float) (2f / distance));
        }
        // silent sounds are played at a third of the volume while the hero is stalking
        return (heroSprite != null && heroSprite.getCharacter().getMovementType() == MovementType.STALK && volume == VolumeLevel.SILENT) ? volumePercent / 3 : volumePercent;
    }

    /**
     * Play the specified sound effect with given volume
     *
     * @param sound {@link SoundEffect} object
     * @param volume volume to play the sound with
     */
    public void playSound(final SoundEffect sound, float volume) {
        if (sound != null) {
            try {
                // Playback errors are only logged.
                sound.getSound().play(volume, LoopMode.OFF);
            } catch (final Exception e) {
                Log.d(TAG, "Could not play sound '" + sound.fileName + "'", e);
            }
        }
    }

    @Override
    public void processInput(long elapsedMillis) {
    }

    public Point2 calculateTileLocationFor(final Point2 pos) {
        return calculateTileLocationFor(pos, this.getTileSize());
    }
}
