package de.peldatec.dungeoncrawl.android.map;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.LruCache;

import app.analytics.AnalyticsLogger;

import app.common.util.Line;
import app.common.util.Point2;
import app.common.util.Rectangle;

import pathfinding.Edge;
import pathfinding.Node;
import pathfinding.Pathfinder;

import app.util.AppUtils;

import de.peldatec.common.game.android.BitmapUtils;
import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.common.game.object.Updatable;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.common.game.object.android.AndroidTileMap;
import de.peldatec.common.game.object.animation.Animation;
import de.peldatec.common.game.object.animation.android.PulsatingGlowAnimation;
import de.peldatec.common.game.object.animation.android.RotationAnimation;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.data.GameMessageData;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.TreasureData;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.LockData;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.GlobalStashSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.IlluminatingSprite;
import de.peldatec.dungeoncrawl.android.object.ItemSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.NPCSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSpriteType;
import de.peldatec.dungeoncrawl.android.object.SpriteOverlayEffect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Represents a tile map for this dungeon crawl
 *
 */
public class DungeonCrawlTileMap extends AndroidTileMap implements Updatable {

    /**
     * Share of the enemy monsters that must have been killed for the level to count as cleared
     */
    final private static double CLEARED_PERCENTAGE = 0.85;
    /**
     * Maximum chance for a room to get repopulated with monsters
     */
    final private static double REPOPULATION_RATE = 0.75;
    /**
     * Chance for a chest with random treasure to get refilled
     */
    final private static double TREASURE_REFILL_RATE = 0.50;
    /**
     * The version of this persistance class
     */
    private final static int SERIALIZATION_VERSION = 5;
    /**
     * Default paint object for making tiles completely black
     */
    private final static Paint BLACK_PAINT;

    static {
        BLACK_PAINT = new Paint();
        BLACK_PAINT.setStyle(Paint.Style.FILL);
        BLACK_PAINT.setColor(Color.BLACK);
    }
    /**
     * A cache for previously created lighting effect color filters
     */
    private static final LruCache<Integer, ColorFilter> LIGHTING_2_COLOR_FILTER_CACHE = new LruCache<Integer, ColorFilter>(100);
    /**
     * The serialization version of the map that was deserialized last
     */
    private static int serializationVersion = -1;
    /**
     * The sprites that are currently on this map
     */
    private final List<GameSprite> gameSprites = Collections.synchronizedList(new ArrayList<GameSprite>());
    /**
     * Sprites showing effects in this level
     */
    private final List<AndroidSprite> effectSprites = Collections.synchronizedList(new ArrayList<AndroidSprite>());
    /**
     * Map for quickly finding the game sprites at a specific map position
     */
    private final transient Map<Point2, Collection<GameSprite>> cachedSpritesAtPosition = Collections.synchronizedMap(new HashMap<>());
    /**
     * Cached previous position for a game sprite
     */
    private final transient Map<GameSprite, Point2> cachedPreviousSpriteLocations = Collections.synchronizedMap(new HashMap<>());
    /**
     * Defines the dungeon to display on this map
     */
    private DungeonMap mapDefinition;
    /**
     * Last dungeon round in which this level was cleared
     */
    private int lastClearedOnGameRound = -1;
    /**
     * The number of monsters killed in the level
     */
    private int killedMonsters = 0;
    /**
     * Data structure for path searches on this map.
     */
    private transient volatile TileGraph graph = null;
    /**
     * Cache for path search graphs
     */
    private final transient LruCache<Integer, TileGraph> graphCache = new LruCache<Integer, TileGraph>(25);
    /**
     * The cached list of monster sprites
     */
    private transient List<MonsterSprite> cachedMonsterSprites = null;
    /**
     * The cached list of active monster sprites
     */
    private transient List<MonsterSprite> cachedActiveMonsterSprites = null;
    /**
     * Vision blocking sprites with their locations as the key
     */
    private transient Map<Point2, GameSprite> cachedVisionBlockingSprites = null;
    /**
     * Use a strong brightness and contrast increase for lit tiles?
     */
    private transient boolean useStrongBrightnessAndContrastIncrease = true;
    /**
     * Determines if we need to update the visible fields from our shadow-casting map or not
     */
    private transient boolean needToUpdateVisibleFields = false;
    /**
     * Is this tile map initialized?
     */
    private transient boolean isInitialized = false;

    // shadow casting used for the lighting calculations in this level
    private transient LightingMap shadowCasting;
    // map for the illumination
    private transient float[][] illuminationMap;
    // the hero on this map
    private transient HeroSprite heroSprite;
    // builder providing the game and the tiles of this map
    private final transient LevelMapGenerator gameMapBuilder;

    /**
     * Create a new map for this game
     *
     * @param gameMapBuilder builder of the map
     */
    public DungeonCrawlTileMap(final LevelMapGenerator gameMapBuilder) {
        super(gameMapBuilder.game);

        this.gameMapBuilder = gameMapBuilder;
    }

    /**
     * Create a new map for this game
     *
     * @param gameMapBuilder builder of the map
     * @param tileWidth width of a tile in pixels
     * @param tileHeight height of a tile in pixels
     * @param numTilesX number of tiles in the x-direction on the tile map
     * @param numTilesY number of tiles in the y-direction on the tile map
     */
    public DungeonCrawlTileMap(final LevelMapGenerator gameMapBuilder, final int tileWidth, final int tileHeight, final int numTilesX, final int numTilesY) {
        super(gameMapBuilder.game, tileWidth, tileHeight, numTilesX, numTilesY);

        this.gameMapBuilder = gameMapBuilder;
    }

    /**
     * Get the serialization version of the map that was deserialized last
     *
     * @return serialization version
     */
    public static int getSerializationVersion() {
        return serializationVersion;
    }

    @Override
    public DungeonCrawlGame getGame() {
        return (DungeonCrawlGame) super.getGame();
    }

    /**
     * Initialize the map
     */
    public void initialize() {
        // determine level
        final int level = getGame().getLevel();

        // place main teleporter in level 0 if not existant yet
        if (level == 0 && getMapDefinition().getPositionsOf(TileType.MAIN_TELEPORTER).isEmpty()) {
            placeMainTeleporterInLevel0();
        }

        // place sun in level 0 if not existant yet
        if (level == 0 && getGameSprites().stream().noneMatch(s -> s instanceof IlluminatingSprite)) {
            placeSunInLevel0();
        }

        // place global stash in level 0 if not existant yet
        if (level == 0 && getGameSprites().stream().noneMatch(s -> s instanceof GlobalStashSprite)) {
            placeGlobalStashInLevel0();
        }

        // draw a path tile at the position of the main teleporter
        if (level == 0) {
            // The block above guarantees that level 0 holds a main teleporter. iterator().next()
            // would throw otherwise.
            final Point2 position = getMapDefinition().getPositionsOf(TileType.MAIN_TELEPORTER).iterator().next();

            final LevelMapGenerator mapBuilder = new LevelMapGenerator(getGame());
            mapBuilder.level = level;
            mapBuilder.random = LevelMapGenerator.createRandom(level, 1);
            mapBuilder.seed = getGame().getDungeonNo();
            // The PATH tile chosen depends on this random, built from level and dungeon number,
            // with theme 0. The map definition keeps MAIN_TELEPORTER, and only the displayed tile
            // becomes a path tile.
            mapBuilder.random = LevelMapGenerator.createRandom(mapBuilder.level, mapBuilder.seed);
            mapBuilder.theme = 0;
            setTile(mapBuilder.tileFor(TileType.PATH), position.x, position.y);
        }

        // initialize all sprites
        adjustTilePositions();

        // activate teleporters
        activateTeleporters();

        // show a glow over quest solvers
        addGlowToQuestSolvers();

        // show quest message on entering a quest level
        showMessageWhenEnteringQuestLevel();

        // refresh the images of all sprites
        getGameSprites().stream().filter(s -> s instanceof AiControllableSprite).map(s -> (AiControllableSprite<?>) s).
                forEach(AiControllableSprite::refreshImage);
        final HeroSprite heroSprite = getHeroSprite();
        heroSprite.updateStatusOverlaysFromEffectsAndDamage();
        heroSprite.setVisibilityState(VisibilityState.VISIBLE);
        heroSprite.setActive(true);
        heroSprite.refreshImage();

        // cache the locations of the sprites
        cachedSpritesAtPosition.clear();
        // Rebuilt from scratch, since deserialization replaces the sprite list without touching
        // these caches.
        cachedPreviousSpriteLocations.clear();
        getGameSprites().forEach(this::updateGameSpritePositionFor);

        // Set last: update, paint and setVisibleFields do nothing until this point.
        isInitialized = true;
    }

    @Override
    public boolean isInitialized() {
        // Both this map's initialize and the base class must be done.
        return isInitialized && super.isInitialized();
    }

    /**
     * Place the main teleporter in level 0
     */
    private void placeMainTeleporterInLevel0() {
        // A fixed field in level 0. Both the dungeon definition and the displayed tile are set so
        // they agree.
        final Point2 position = Point2.of(11, 5);
        final DungeonMap dungeon = getMapDefinition();
        final TileType tileType = TileType.MAIN_TELEPORTER;
        dungeon.setTile(position, tileType);

        final LevelMapGenerator mapBuilder = new LevelMapGenerator(getGame());
        mapBuilder.level = 0;
        mapBuilder.random = LevelMapGenerator.createRandom(0, 1);
        mapBuilder.seed = getGame().getDungeonNo();
        mapBuilder.random = LevelMapGenerator.createRandom(mapBuilder.level, mapBuilder.seed);
        mapBuilder.theme = 0;
        setTile(mapBuilder.tileFor(tileType), position.x, position.y);
    }

    /**
     * Place a sun illuminating level 0
     */
    private void placeSunInLevel0() {
        final Point2 position = Point2.of(3, 9);
        // Range 100, so the light reaches up to 100 fields in each direction from (3, 9), clipped
        // to the map.
        final ItemSprite sun = IlluminatingSprite.createWith(null, 100);
        sun.setGame(getGame());
        addGameSprite((IlluminatingSprite) GameSprite.cloneSprite(sun, position.x, position.y));
    }

    /**
     * Place the global stash in level 0
     */
    private void placeGlobalStashInLevel0() {
        final Point2 position = Point2.of(10, 14);
        final AndroidTile tile = gameMapBuilder.game.getResourceManager().getTile("globalStash");
        final ItemSprite stash = GlobalStashSprite.createFor(getGame(), tile.getLoadedImage());
        stash.setGame(getGame());
        addGameSprite((GlobalStashSprite) GameSprite.cloneSprite(stash, position.x, position.y));
    }

    /**
     * Builds the path graph on first use and keeps it for later calls. Being synchronized,
     * concurrent first callers share one build. The loop runs over the bounds grown by one, and
     * the contains check drops that outer ring again.
     */
    public synchronized TileGraph getGraph() {
        if (graph == null) {
            final List<Node<Point2>> nodes = new ArrayList<>();
            final ArrayList<Edge<Point2>> edges = new ArrayList<>();
            final DungeonMap dungeon = getMapDefinition();
            final Rectangle bounds = dungeon.bounds;
            for (final Point2 loc : bounds.inflate(1).points()) {
                // only use locations in the map and where something can be placed
                if (!bounds.contains(loc) || dungeon.getTile(loc) == null || !dungeon.getTile(loc).walkable) {
                    continue;
                }
                // Node ids come from Point2.hashCode. A neighbour is referenced by a fresh Node
                // with the same position and id, not by the instance stored in nodes.
                final Node<Point2> node = new Node<>(loc.hashCode(), loc);
                nodes.add(node);

                // now check all directions, does the field have an edge?
                for (final Direction d : Direction.values()) {
                    final Point2 pos = loc.plus(d.offset);
                    if (!dungeon.bounds.contains(pos) || dungeon.getTile(pos) == null || !dungeon.getTile(pos).walkable) {
                        continue;
                    }

                    // if we have a diagonal move, we can only move if both associated neighbours are free as well
                    if (d.offset.x != 0 && d.offset.y != 0) {
                        final Direction[] neighbours = (d.offset.x == 0 || d.offset.y == 0) ? new Direction[]{d} : new Direction[]{Direction.fromOffset(d.offset.x, 0), Direction.fromOffset(0, d.offset.y)};
                        final Point2 pos1 = loc.plus(neighbours[0].offset);
                        if (dungeon.getTile(pos1) == null || !dungeon.getTile(pos1).walkable) {
                            continue;
                        }
                        final Point2 pos2 = loc.plus(neighbours[1].offset);
                        if (dungeon.getTile(pos2) == null || !dungeon.getTile(pos2).walkable) {
                            continue;
                        }
                    }

                    final Node<Point2> neighbourNode = new Node<>(pos.hashCode(), pos);
                    // Edge ids are consecutive from 0, and the cost comes from the direction.
                    edges.add(new Edge<>(edges.size(), node, neighbourNode, d.cost));
                }
            }

            graph = new TileGraph(this, nodes, edges);
        }

        return Objects.requireNonNull(graph);
    }

    /**
     * Create a pathfinder for a graph of this map
     *
     * @param graph graph
     * @return pathfinder
     */
    public Pathfinder createPathfinderFor(final TileGraph graph) {
        final Pathfinder pathfinder = new Pathfinder(graph);
        // The search estimates the remaining cost with approximateDistanceBetween.
        pathfinder.heuristic = (from, to) -> approximateDistanceBetween((Point2) from.value, (Point2) to.value);
        pathfinder.debug = false;
        return pathfinder;
    }

    /**
     * Approximate the distance between two map positions, counting diagonal steps with the square root of 2
     *
     * @param from first position
     * @param to second position
     * @return approximated distance
     */
    private static float approximateDistanceBetween(final Point2 from, final Point2 to) {
        final int dx = Math.abs(from.x - to.x);
        final int dy = Math.abs(from.y - to.y);
        final float diagonal = Math.min(dx, dy);
        // Diagonal steps cover min(dx, dy) and straight steps the rest. Example: dx = 3, dy = 1
        // gives 1.414 * 1 + 3 - 1 = 3.414.
        return 1.4142135f * diagonal + Math.max(dx, dy) - diagonal;
    }

    /**
     * Refill the treasures of the chests on this map
     */
    public void refillTreasures() {
        getChestSprites().forEach(DungeonCrawlTileMap::refillTreasure);
    }

    /**
     * Close, lock and re-arm a chest with random treasure by chance
     *
     * @param chest chest to refill
     */
    private static void refillTreasure(final ChestSprite chest) {
        // Each chest gets its own 50% roll, and only chests with RANDOM treasure are reset.
        if (Math.random() < TREASURE_REFILL_RATE) {
            final TreasureData treasureData = chest.getTreasureData();
            if (treasureData.getType() == TreasureData.TreasureType.RANDOM) {
                final LockData lockData = chest.getLockData();
                lockData.setOpeningState(DoorOpeningState.CLOSED);
                // A lock with modifier 0 is left unlocked, and only chests that have a trap type
                // are re-armed.
                lockData.setLockState(lockData.getUnlockingModifier() == 0 ? LockState.UNLOCKED : LockState.LOCKED);
                final TrapData trapData = chest.getTrapData();
                trapData.setDisarmState(trapData.getTrapType() == TrapType.NO_TRAP ? DisarmState.DISARMED : DisarmState.ARMED);
                // Cleared so earlier skill checks on this chest do not carry over to the refilled
                // one.
                chest.getSkillCheckResults().clear();
            }
        }
    }

    /**
     * Adjusts the tile positions when the size of the tiles is different from the ones used when creating the map
     */
    public void adjustTilePositions() {
        final int size = getGame().getTileSize();

        // adjust tile positions
        for (int y = 0; y < getNumTilesY(); ++y) {
            for (int x = 0; x < getNumTilesX(); ++x) {
                final Point2 position = Point2.of(x, y);
                final AndroidTile tile = (AndroidTile) getTileAt(position);
                if (tile != null) {
                    tile.setLocation(position.scale(size));
                }
            }
        }

        // adjust sprite positions
        getGameSprites().forEach(i -> i.setLocation(i.getTileLocation().scale(size)));

        // adjust effect sprite positions
        final float floatSize = size;
        // Effect sprites hold pixel positions rather than tile positions, so they are scaled by
        // the new size over the old tile width. Example: going from 32 to 48 pixels gives 1.5.
        // floatSize keeps this from being an integer division. It must run before tileWidth is
        // overwritten below.
        final float widthFactor = floatSize / getTileWidth();
        getEffectSprites().forEach(i -> i.setLocation(i.getLocation().scale(widthFactor)));

        // adjust hero position
        getHeroSprite().setLocation(getHeroSprite().getTileLocation().scale(floatSize));

        // remember new tile dimensions
        tileHeight = size;
        tileWidth = size;
    }

    /**
     * Add a game sprite to this map
     *
     * @param sprite game sprite to add
     */
    public void addGameSprite(final GameSprite sprite) {
        if (sprite.getParent() == null) {
            sprite.setParent(this);
        }
        // New sprites start invisible. setVisibleFields shows them once their field is seen.
        sprite.setVisibilityState(VisibilityState.INVISIBLE);
        synchronized (gameSprites) {
            gameSprites.add(sprite);
            // Re-sorting on each insert keeps the list in ascending z, which the merge in paint
            // relies on. Collections.sort is stable, so sprites with equal z keep their insertion
            // order.
            Collections.sort(gameSprites, (s1, s2) -> Float.compare(s1.getZ(), s2.getZ()));
        }
        updateGameSpritePositionFor(sprite);
        if ((cachedMonsterSprites != null || cachedActiveMonsterSprites != null) && sprite instanceof MonsterSprite) {
            invalidateCachedMonsterSprites();
        }
        if (cachedVisionBlockingSprites != null && !sprite.canSeeThrough()) {
            invalidateCachedVisionBlockingSprites();
        }
    }

    /**
     * Add an effect sprite to be displayed on this map
     *
     * @param sprite sprite to add
     */
    public void addEffectSprite(final AndroidSprite sprite) {
        if (sprite.getParent() == null) {
            sprite.setParent(this);
        }
        synchronized (effectSprites) {
            effectSprites.add(sprite);
            // Same z ordering as gameSprites, needed by the merge in paint.
            Collections.sort(effectSprites, (s1, s2) -> Float.compare(s1.getZ(), s2.getZ()));
        }
    }

    /**
     * Removes a sprite from this map
     *
     * @param sprite sprite to remove
     */
    public void removeSprite(final AndroidSprite sprite) {
        sprite.setVisibilityState(VisibilityState.INVISIBLE);
        sprite.setActive(false);
        // The parent is cleared before updateGameSpritePositionFor runs, so that call drops the
        // sprite from the position cache instead of adding it again.
        sprite.setParent(null);
        if (sprite instanceof GameSprite) {
            final GameSprite gameSprite = (GameSprite) sprite;

            gameSprites.remove(gameSprite);
            updateGameSpritePositionFor(gameSprite);

            // monster killed?
            if (gameSprite instanceof MonsterSprite && ((MonsterSprite) gameSprite).getCharacter().getMonsterData().getAiType() == MonsterData.AiType.ENEMY) {
                ++killedMonsters;
            }

            // remove all effect sprites belonging to the removed game sprite as well
            for (int i = effectSprites.size() - 1; i >= 0; --i) {
                try {
                    final AndroidSprite effectSprite = effectSprites.get(i);

                    if (gameSprite.equals(effectSprite.getParent())) {
                        removeSprite(effectSprite);
                    }
                } catch (IndexOutOfBoundsException e) {
                    // the list was modified in the meantime
                }
            }

            if ((cachedMonsterSprites != null || cachedActiveMonsterSprites != null) && gameSprite instanceof MonsterSprite) {
                invalidateCachedMonsterSprites();
            }
            if (cachedVisionBlockingSprites != null && !gameSprite.canSeeThrough()) {
                invalidateCachedVisionBlockingSprites();
            }
        } else {
            effectSprites.remove(sprite);
        }
        invalidateVisibleFields();
    }

    /**
     * Get all sprites currently on this map
     *
     * @return sprites
     */
    public List<GameSprite> getGameSprites() {
        // Returns a snapshot taken under the list lock, so callers can iterate while sprites are
        // added or removed.
        synchronized (gameSprites) {
            return Collections.unmodifiableList(new ArrayList<>(gameSprites));
        }
    }

    public List<ChestSprite> getChestSprites() {
        final List<GameSprite> gameSprites = getGameSprites();

        return gameSprites.isEmpty() ? Collections.emptyList() : gameSprites.stream().
                filter(s -> s instanceof ChestSprite).
                map(s -> (ChestSprite) s).
                collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    /**
     * Determine all monster sprites
     *
     * @return monster sprites
     */
    public List<MonsterSprite> getMonsterSprites() {
        // An empty result is not cached. The active list keeps the activity seen when it was built
        // until invalidateCachedMonsterSprites runs.
        if (cachedMonsterSprites == null) {
            final List<GameSprite> gameSprites = getGameSprites();
            if (gameSprites.isEmpty()) {
                return Collections.emptyList();
            }
            cachedMonsterSprites = gameSprites.stream().
                    filter(s -> s instanceof MonsterSprite).
                    map(s -> (MonsterSprite) s).
                    collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
        }
        return cachedMonsterSprites;
    }

    /**
     * Get all currently active monster sprites
     *
     * @return monster sprites
     */
    public List<MonsterSprite> getActiveMonsterSprites() {
        if (cachedActiveMonsterSprites == null) {
            final List<MonsterSprite> monsterSprites = getMonsterSprites();
            if (monsterSprites.isEmpty()) {
                return Collections.emptyList();
            }
            cachedActiveMonsterSprites = monsterSprites.stream().
                    filter(MonsterSprite::isActive).
                    collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
        }
        return cachedActiveMonsterSprites;
    }

    /**
     * Invalidate the cached monster sprites
     */
    public void invalidateCachedMonsterSprites() {
        cachedMonsterSprites = null;
        cachedActiveMonsterSprites = null;
    }

    /**
     * Invalidate the cached vision blocking sprites
     */
    public void invalidateCachedVisionBlockingSprites() {
        cachedVisionBlockingSprites = null;
    }

    /**
     * Invalidate the cached visible fields
     */
    public void invalidateVisibleFields() {
        setNeedToUpdateVisibleFields(true);
        invalidateCachedVisionBlockingSprites();
    }

    /**
     * Calculate the light on the map again after it changed, e.g. when a door was opened or closed.
     */
    public void updateLight() {
        if (shadowCasting != null) {
            copyTileCharDataIntoResistanceMap(shadowCasting.blocking);
        }
        initIlluminationMap();
        invalidateVisibleFields();
    }

    /**
     * Get the game sprites at a given position
     *
     * @param position position
     * @return list of game sprites
     */
    public Collection<GameSprite> getGameSpritesAt(final Point2 position) {
        final Collection<GameSprite> sprites = cachedSpritesAtPosition.get(position);

        // The returned view wraps the live cell set, so it reflects later moves.
        return sprites == null ? Collections.emptySet() : Collections.unmodifiableCollection(sprites);
    }

    /**
     * Get all effect sprites currently on this map
     *
     * @return sprites
     */
    public List<AndroidSprite> getEffectSprites() {
        synchronized (effectSprites) {
            return Collections.unmodifiableList(new ArrayList<>(effectSprites));
        }
    }

    /**
     * Calculate and update the illumination map
     */
    private void initIlluminationMap() {
        // determine the map we're currently on
        final DungeonMap dungeon = getMapDefinition();
        if (dungeon == null) {
            return;
        }

        // update lighting around light sources
        illuminationMap = new float[getNumTilesX()][getNumTilesY()];
        getGameSprites().stream().filter(s -> isLightSourceSprite(s)).forEach(s -> applyIlluminationTo(dungeon, s));
    }

    /**
     * Is the given sprite a source of light?
     *
     * @param sprite sprite to check
     * @return true for illuminating sprites and lamps, otherwise false
     */
    private static boolean isLightSourceSprite(final GameSprite sprite) {
        // Any sprite whose image name contains "lamp" is a light source as well.
        return sprite instanceof IlluminatingSprite || sprite.getLoadedImage().id.toString().contains("lamp");
    }

    /**
     * Show an effect on all active teleporters
     */
    private void activateTeleporters() {
        final List<Point2> tilePositions = new ArrayList<>();
        // The main teleporter shows as active only while the game has an active teleport point,
        // ordinary teleporters always.
        if (getGame().getActiveTeleportPoint() != null) {
            tilePositions.addAll(getMapDefinition().getPositionsOf(TileType.MAIN_TELEPORTER));
        }
        tilePositions.addAll(getMapDefinition().getPositionsOf(TileType.TELEPORTER));

        // draw teleporter effect on the map
        tilePositions.stream().forEach(this::activateTeleporterEffectAt);
    }

    /**
     * Activate the teleporter tile at a certain location
     *
     * @param position map position
     */
    private void activateTeleporterEffectAt(final Point2 position) {
        // add a visual effect to the position to highlight it being a (functioning) teleporter
        final SpriteOverlayEffect overlay = EffectFactory.getInstance(getGame()).createOverlayEffect("overlay-teleport");
        final Point2 location = getGame().calculatePixelLocationFor(position);
        overlay.setLocation(location.x, location.y);
        // 360 degrees times one million, i.e. one million full turns over the given duration.
        overlay.addAnimation(RotationAnimation.createWithDegrees(360.0f * 1000000).withDuration(500000000));
        // Starts with the visibility of the tile beneath it.
        overlay.setVisibilityState(getTileAt(position).getVisibilityState());
        // Negative z places the overlay before sprites of higher z in the back-to-front order of
        // paint.
        overlay.setZ(-0.1f);
        addEffectSprite(overlay);
    }

    /**
     * Add a glow to the quest solvers on this map
     */
    private void addGlowToQuestSolvers() {
        getGameSprites().stream().filter(s -> s instanceof QuestSprite).
                map(s -> (QuestSprite) s).
                filter(DungeonCrawlTileMap::isQuestSolver).
                forEach(DungeonCrawlTileMap::addGlow);
    }

    /**
     * Replace some game sprite types with more specific versions
     *
     * @param gameSprites sprites to adjust
     * @return adjusted sprites
     */
    private List<GameSprite> adjustGameSpriteTypes(final List<GameSprite> gameSprites) {
        return gameSprites.stream().map(this::upgradeMerchant).collect(Collectors.toList());
    }

    /**
     * Activate a quest solver.
     * This activates a glow animation.
     *
     * @param qs quest solver
     */
    private static void addGlow(final QuestSprite qs) {
        qs.addAnimation(PulsatingGlowAnimation.create().withDuration(100000000));
        qs.setActive(true);
    }

    /**
     * Is this a sprite solving a quest?
     *
     * @param qs quest sprite
     * @return <code>true</code> if yes, otherwise <code>false</code>
     */
    private static boolean isQuestSolver(final QuestSprite qs) {
        return qs.getType() == QuestSpriteType.QUEST_SOLVER_ITEM || qs.getType() == QuestSpriteType.QUEST_SOLVER_PERSON;
    }

    /**
     * Show the quest message when entering the level of a started quest
     */
    private void showMessageWhenEnteringQuestLevel() {
        // have we entered a quest level?
        final QuestData questData = QuestData.forLevel(getGame().getLevel());
        final AiControllableSprite<?> heroSprite = getHeroSprite();
        if (questData != null && heroSprite != null) {
            // only display the message if the quest has been started but not finished yet
            final PlayerCharacter playerCharacter = (PlayerCharacter) ((AiControllableSprite<?>) heroSprite).getCharacter();
            final QuestState output = (QuestState) playerCharacter.getQuestId2StateMap().get(questData.getId());
            // A quest that was never started has no state entry. Only started and unfinished
            // quests show the message.
            if (output != null && output.started && !output.finished) {
                final GameMessageData messageData = questData.getOnLevelEnteredMessage();
                if (messageData != null) {
                    final GameMessage message = GameMessage.createFrom(messageData);
                    getGame().showGameMessage(message);
                }
            }
        }
    }

    /**
     * Replace an NPC with a merchant if its image denotes a merchant
     *
     * @param s sprite
     * @return merchant or the given sprite
     */
    private GameSprite upgradeMerchant(final GameSprite s) {
        // replace a normal NPC by a merchant if the particular image is set
        if (s instanceof NPCSprite && !(s instanceof NPCSprite.MerchantSprite) && s.getLoadedImage().id.toString().contains("merchant")) {
            final NPCSprite.MerchantSprite merchant = GameSprite.cloneSprite(NPCSprite.MerchantSprite.createFor(s.getGame(), s.getLoadedImage()), s.getTileLocation().x, s.getTileLocation().y);
            merchant.setRotation(s.getRotation());
            merchant.setParent(this);
            merchant.setVisibilityState(VisibilityState.VISIBLE);

            return merchant;
        }

        return s;
    }

    /**
     * Get the property object for the current map
     *
     * @return current map
     */
    public DungeonMap getMapDefinition() {
        return mapDefinition;
    }

    public void setMapDefinition(final DungeonMap mapDefinition) {
        this.mapDefinition = mapDefinition;
    }

    /**
     * Get all sprites at a position on the tilemap <br/>
     * In contrast to {@link #getGameSpritesAt(Point2) } this method also returns the hero sprite.
     *
     * @param position position in tile coordinates
     * @return sprites
     */
    public Collection<GameSprite> getSpritesAt(final Point2 position) {
        // The position cache never holds the hero, so it is added here.
        Collection<GameSprite> res = getGameSpritesAt(position);

        // add the hero if it is at the given location
        if (getHeroSprite() != null && getHeroSprite().getTileLocation().equals(position)) {
            if (!res.isEmpty()) {
                res = Stream.concat(res.stream(), Stream.of(getHeroSprite())).collect(Collectors.toSet());
            } else {
                res = Collections.singleton(getHeroSprite());
            }
        }

        return res;
    }

    /**
     * Get all blocking sprites at a position on the tile map <br/>
     *
     * @param position position in tile coordinates
     * @return sprites blocking this position
     */
    public List<GameSprite> getBlockingSpritesAt(final Point2 position) {
        List<GameSprite> res = Collections.emptyList();

        for (final GameSprite s : getSpritesAt(position)) {
            // A sprite blocks if it cannot be moved through or is still hidden, so a hidden
            // passable sprite blocks too.
            if (s.canMoveThrough() && !s.isHidden()) {
                continue;
            }
            if (res.isEmpty()) {
                res = new ArrayList<>();
            }
            res.add(s);
        }

        // The shared empty list is returned as it is when nothing blocks.
        return !res.isEmpty() ? Collections.unmodifiableList(res) : res;
    }

    /**
     * Return a map of all vision blocking sprites together with their location on the map
     *
     * @return map of vision blocking sprites by their position
     */
    public Map<Point2, GameSprite> determineVisionBlockingSprites() {
        Map<Point2, GameSprite> visionBlockingSprites = cachedVisionBlockingSprites;

        if (visionBlockingSprites == null) {
            // Collectors.toMap throws IllegalStateException when two vision-blocking sprites share
            // a field, so at most one per field is expected.
            visionBlockingSprites = getGameSprites().stream().
                    filter(DungeonCrawlTileMap::blocksVision).
                    collect(Collectors.toMap(s -> s.getTileLocation(), Function.identity()));

            // don't forget to cache result
            cachedVisionBlockingSprites = visionBlockingSprites = Collections.unmodifiableMap(new HashMap<>(visionBlockingSprites));
        }

        return visionBlockingSprites;
    }

    /**
     * Does the given sprite block the vision?
     *
     * @param s sprite to check
     * @return true if the sprite exists and cannot be seen through
     */
    public static boolean blocksVision(final GameSprite s) {
        return s != null && !s.canSeeThrough();
    }

    /**
     * Find a room located at the given position.
     *
     * @param position position on the map
     * @return room
     */
    public Rectangle findRoomAt(final Point2 position) {
        // Returns null when no room contains the position. With overlapping rooms, any of them may
        // be returned.
        return (Rectangle) getMapDefinition().rooms.stream().
                filter(DungeonCrawlTileMap.isRoomContaining(position)).
                findAny().orElse(null);
    }

    public LightingMap getShadowCasting() {
        // initialize the shadow casting map
        if (shadowCasting == null) {
            // The field is assigned before initIlluminationMap runs. applyIlluminationTo calls
            // getShadowCasting again, and finding a non-null field there is what stops the
            // recursion. The blocking array must be filled first as well, because every light
            // source computes its visibility against it.
            shadowCasting = new LightingMap();

            shadowCasting.strength = 1;

            // copy char data from this map into the shadow-casting resistance map
            shadowCasting.blocking = new float[getNumTilesX()][getNumTilesY()];
            shadowCasting.falloff = (dx, dy) -> (float) Math.sqrt(dy * dy + dx * dx);
            copyTileCharDataIntoResistanceMap(shadowCasting.blocking);

            // initialize illumination map based on our resistance map
            initIlluminationMap();
        }

        return shadowCasting;
    }

    /**
     * Copy the stored tile data into a float array for block / resistance information to be used for shadow-casting methods
     *
     * @param shadowCastingArray array for storing the char data
     */
    public void copyTileCharDataIntoResistanceMap(final float[][] shadowCastingArray) {
        // set light-blocking tiles according to their char map
        final DungeonMap dungeon = getMapDefinition();
        // The outer index of shadowCastingArray is taken as y and the inner as x, while tiles is
        // read as [x][y]. Transparent tiles get 0, and everything else, including missing tiles,
        // gets 1.
        for (int y = 0, yEnd = shadowCastingArray.length; y < yEnd; ++y) {
            for (int x = 0, xEnd = shadowCastingArray[0].length; x < xEnd; ++x) {
                final TileType tile = dungeon.tiles[x][y];

                // transparent tiles have no resistance, all other fields block the light
                shadowCastingArray[y][x] = tile != null && tile.transparent ? 0 : 1;
            }
        }
    }

    /**
     * The lighting level of a specific position as value in the range of 0 ... 1
     *
     * @param position position
     * @return lighting level
     */
    private float getLightingLevelAt(final Point2 position) {
        try {
            final LightingMap shadowCasting = this.getShadowCasting();
            float alpha = 0;

            // make sure the visibility array matches the dimensions of the lighting map
            if (shadowCasting.visibility == null
                    || shadowCasting.visibility.length != shadowCasting.rows
                    || shadowCasting.visibility[0].length != shadowCasting.columns) {
                // A missing or resized visibility array is replaced by a zeroed one, so those
                // positions read as dark.
                shadowCasting.visibility = new float[shadowCasting.rows][shadowCasting.columns];
            }

            // A position outside the array lands in the catch and reads as 0, fully dark.
            alpha = shadowCasting.visibility[position.x][position.y];

            return alpha;
        } catch (final IndexOutOfBoundsException e) {
            // the position is outside of the map
            return 0;
        }
    }

    /**
     * Get the lighting modifier at a given position
     *
     * @param position position
     * @return modifier in the range -50 ... 0
     */
    public int getLightingModAt(final Point2 position) {
        // Linear mapping truncated toward zero. Level 1 gives 0, 0.5 gives -25, 0.33 gives 16 - 50
        // = -34, and 0 gives -50.
        return (int) (getLightingLevelAt(position) * 50) - 50;
    }

    /**
     * Get the range the hero can see without light sources
     *
     * @return vision range
     */
    public int getNaturalVisionRange() {
        // Level 0 gets 10 fields and every deeper level 5.
        return getMapDefinition().level > 0 ? 5 : 10;
    }

    /**
     * Find the free position closest to the given sprite
     *
     * @param s sprite to find the closest free position for
     * @return closest free field in the dungeon map or <code>null</code> if none could be found
     */
    private Point2 findClosestFreePositionFor(final GameSprite s) {
        final Point2 location = s.getTileLocation();

        // Candidates are graph nodes, i.e. walkable fields, and the sprite's own field is
        // excluded. Returns null when no free node exists.
        return (Point2) getGraph().nodes.stream().
                map(node -> (Point2) node.value).
                filter(p -> !p.equals(location)).
                filter(this::isFreePosition).
                min(Comparator.comparingDouble(p -> p.distanceTo(location))).orElse(null);
    }

    /**
     * Check if a position can be moved to and is not occupied by the hero or blocking sprites
     *
     * @param position position to check
     * @return <code>true</code> if the position is free, otherwise <code>false</code>
     */
    public boolean isFreePosition(final Point2 position) {
        // Free means walkable, not the hero's field, and holding no blocking sprite. Hidden
        // sprites count as blocking.
        return isMoveablePosition(position)
                && (getHeroSprite() == null || !position.equals(getHeroSprite().getTileLocation()))
                && getBlockingSpritesAt(position).isEmpty();
    }

    /**
     * Is a given map position inside the dungeon map and walkable?
     *
     * @param position position on the map
     * @return true if the field is inside the map and walkable, otherwise false
     */
    public boolean isMoveablePosition(final Point2 position) {
        return getMapDefinition().bounds.contains(position) && getMapDefinition().getTile(position) != null && getMapDefinition().getTile(position).walkable;
    }

    /**
     * Determine the number of wall tiles between two game sprites on the map
     *
     * @param sprite1 first sprite
     * @param sprite2 second sprite
     * @return number of blocking walls in the line of sight between the two sprites
     */
    public int determineNumWallsBetween(final GameSprite sprite1, final GameSprite sprite2) {
        final Point2 location1 = sprite1.getTileLocation();
        final Point2 location2 = sprite2.getTileLocation();
        int numWalls = 0;

        // Both end points lie on the line, so a wall under either sprite counts as well.
        for (final Point2 p : new Line(location1, location2).toPoints()) {
            if (getMapDefinition().getTile(p) == TileType.WALL) {
                ++numWalls;
            }
        }

        return numWalls;
    }

    /**
     * It looks if we are on a crossing, i.e. a field surrounded by floor to the side and by walls in diagonal directions
     *
     * @param location location to check
     * @return is this a crossing?
     */
    public boolean isAtCrossing(final Point2 location) {
        // All four diagonal neighbours must be walls, and at least three orthogonal ones must be
        // floor.
        return Stream.of(Direction.DIAGONALS).map(d -> location.plus(d.offset)).filter(this::isWallAt).count() >= 4
                && Stream.of(Direction.MAIN_DIRECTIONS).map(d -> location.plus(d.offset)).filter(this::isFloorField).count() >= 3;
    }

    /**
     * It looks if we are in a corridor, i.e. a field surrounded by walls
     *
     * @param location location to check
     * @return is this a corridor?
     */
    public boolean isInCorridor(final Point2 location) {
        final Rectangle bounds = getMapDefinition().bounds;

        // Six of the in-bounds neighbours must be walls, exactly two of them orthogonal, so the
        // other two orthogonal neighbours are not walls.
        return getStreamOfFieldsAround(location).filter(this::isWallAt).count() == 6
                && Stream.of(Direction.MAIN_DIRECTIONS).map(d -> location.plus(d.offset)).
                filter(bounds::contains).filter(this::isWallAt).count() == 2;
    }

    /**
     * Create a stream of fields around a given location on the map inside the boundaries of the map
     *
     * @param location location
     * @return stream
     */
    public Stream<Point2> getStreamOfFieldsAround(final Point2 location) {
        final Rectangle bounds = getMapDefinition().bounds;
        return Arrays.stream(Direction.values()).map(d -> location.plus(d.offset)).filter(bounds::contains);
    }

    public List<Point2> getShuffledFieldsAround(final Point2 location) {
        final List<Point2> list = new ArrayList<>();
        final Rectangle bounds = getMapDefinition().bounds;
        // Shuffling a copy leaves the order of Direction.values() unchanged for other callers.
        final List<Direction> dirs = Arrays.asList(Direction.values().clone());
        Collections.shuffle(dirs);
        for (final Direction d : dirs) {
            final Point2 pos = location.plus(d.offset);
            if (bounds.contains(pos)) {
                list.add(pos);
            }
        }

        return list;
    }

    /**
     * Does the tile map contain a sprite of a given type at a certain position?
     *
     * @param <T> type of sprite to retrieve
     * @param clazz class object matching the sprite type
     * @param position map position
     * @return found sprite or <code>null</code> if none could be found
     */
    public <T extends GameSprite> T getSpriteOfTypeAt(final Class<T> clazz, final Point2 position) {
        if (getMapDefinition().bounds.contains(position)) {
            return getSpritesAt(position).stream().filter(i -> clazz.isAssignableFrom(i.getClass())).
                    map(clazz::cast).findAny().orElse(null);
        } else {
            return null;
        }
    }

    /**
     * Is there a visible door next to the given position?
     *
     * @param position map position
     * @return true if a visible door is adjacent, otherwise false
     */
    public boolean isNextToDoor(final Point2 position) {
        // Only orthogonal neighbours are checked, and a hidden door does not count.
        return Arrays.stream(Direction.MAIN_DIRECTIONS).map(d -> position.plus(d.offset)).
                map(p -> getSpriteOfTypeAt(DoorSprite.class, p)).filter(Objects::nonNull).
                anyMatch(door -> door.getHideState() == HideState.VISIBLE);
    }

    /**
     * Is a given position on the map a floor field?
     *
     * @param position map position to check
     * @return is floor field or not?
     */
    private boolean isFloorField(final Point2 position) {
        return getMapDefinition().getTile(position) == TileType.FLOOR;
    }

    /**
     * Is a given position on the map a wall field?
     *
     * @param position map position to check
     * @return is wall field or not?
     */
    private boolean isWallAt(final Point2 position) {
        return getMapDefinition().getTile(position) == TileType.WALL;
    }

    public HeroSprite getHeroSprite() {
        return heroSprite;
    }

    public void setHeroSprite(final HeroSprite heroSprite) {
        this.heroSprite = heroSprite;
        if (heroSprite != null) {
            heroSprite.setParent(this);
        }
    }

    public float[][] getIlluminationMap() {
        return illuminationMap;
    }

    public int getKilledMonsters() {
        return killedMonsters;
    }

    public void setKilledMonsters(final int killedMonsters) {
        this.killedMonsters = killedMonsters;
    }

    public int getLastClearedOnGameRound() {
        return lastClearedOnGameRound;
    }

    public void setLastClearedOnGameRound(final int lastClearedOnGameRound) {
        this.lastClearedOnGameRound = lastClearedOnGameRound;
    }

    public boolean isNeedToUpdateVisibleFields() {
        return needToUpdateVisibleFields;
    }

    public void setNeedToUpdateVisibleFields(final boolean needToUpdateVisibleFields) {
        this.needToUpdateVisibleFields = needToUpdateVisibleFields;
    }

    public boolean isUseStrongBrightnessAndContrastIncrease() {
        return useStrongBrightnessAndContrastIncrease;
    }

    public void setUseStrongBrightnessAndContrastIncrease(final boolean useStrongBrightnessAndContrastIncrease) {
        this.useStrongBrightnessAndContrastIncrease = useStrongBrightnessAndContrastIncrease;
    }

    /**
     * Move a monster to the closest free field
     *
     * @param sprite the monster sprite to move
     */
    private void moveCreatureToFreeField(final MonsterSprite sprite) {
        final Point2 newLoc = findClosestFreePositionFor(sprite);
        if (newLoc != null) {
            sprite.setTileLocation(newLoc);
        }
    }

    /**
     * Move all sprites out of wall tiles
     */
    private void moveCreaturesOutOfWalls() {
        // Only the hero and monsters are moved, and other sprites inside walls stay where they
        // are.
        if (getHeroSprite() != null && getMapDefinition().getTile(getHeroSprite().getTileLocation()) == TileType.WALL) {
            final Point2 newLoc = findClosestFreePositionFor(getHeroSprite());

            if (newLoc != null) {
                getHeroSprite().setTileLocation(newLoc);
            }
        }
        getMonsterSprites().stream().filter(this::isMonsterInWall).forEach(this::moveCreatureToFreeField);
    }

    /**
     * Is a monster sprite located within a wall?
     *
     * @param sprite sprite to check
     * @return true if the sprite is on a wall field, otherwise false
     */
    private boolean isMonsterInWall(final MonsterSprite sprite) {
        return getMapDefinition().getTile(sprite.getTileLocation()) == TileType.WALL;
    }

    /**
     * Calculate and apply the light cast by a sprite
     *
     * @param dungeon map definition
     * @param sprite light source sprite
     */
    private void applyIlluminationTo(final DungeonMap dungeon, final GameSprite sprite) {
        final Point2 location = sprite.getTileLocation();
        final int max = location.x;
        // Lamps without an IlluminatingSprite range light 6 fields.
        final int maxRange = sprite instanceof IlluminatingSprite ? ((IlluminatingSprite) sprite).getRange() : 6;
        final LightingMap shadowCasting = this.getShadowCasting();
        shadowCasting.origin = sprite.getTileLocation();
        shadowCasting.radius = maxRange;
        shadowCasting.strength = 1;
        final float[][] resistance = shadowCasting.computeVisibility();

        // apply the light to the area around the light source
        for (int x = Math.max(0, max - maxRange), xEnd = Math.min(resistance.length, max + maxRange); x < xEnd; ++x) {
            final int may = location.y;
            for (int y = Math.max(0, may - maxRange), yEnd = Math.min(resistance[0].length, may + maxRange); y < yEnd; ++y) {
                // only lit fields that are no walls receive the light
                if (resistance[x][y] > 0 && dungeon.tiles[y][x] != TileType.WALL) {
                    // Overlapping lights do not add up. Each field keeps the brightest value it
                    // received.
                    illuminationMap[x][y] = Math.max(illuminationMap[x][y], resistance[x][y]);
                }
            }
        }
    }

    /**
     * Normalize a float lighting value to use for effect calculation
     *
     * @param lighting lighting
     * @return normalized lighting
     */
    private float normalizeLighting(final Float lighting) {
        // null counts as 0.5. Otherwise the result is 1 - (1 - l)^2, floored at 0.5: l = 0.5 gives
        // 0.75, l = 0.9 gives 0.99, and anything below about 0.29 gives 0.5.
        return lighting == null ? 0.5f : Math.max(0.5f, 1 - (1 - lighting) * (1 - lighting));
    }

    private void setTileLighting(final AndroidTile tile, final float lighting, final boolean visited, final boolean increaseBrightenss) {
        Paint paint = tile.getPaint();
        // A visited element gets the light filter and full opacity.
        if (visited) {
            if (paint == null) {
                paint = BitmapUtils.createPaint();
            }
            paint.setColorFilter(determineColorFilterFor(lighting, increaseBrightenss));
            paint.setAlpha(255);
            tile.setTransparency(0);
            tile.setPaint(paint);
        } else if (increaseBrightenss || tile.getTransparency() < 1) {
            // An unvisited element is only touched if it uses brightening or is not yet fully
            // transparent. Brightened sprites get transparency 1, and other elements become half
            // transparent.
            if (paint != null) {
                paint.setColorFilter(null);
                tile.setPaint(paint);
            }
            if (increaseBrightenss) {
                tile.setTransparency(1.0f);
            } else if (tile.getTransparency() < 1) {
                tile.setVisibilityState(VisibilityState.HALF_TRANSPARENT);
            }
        }
    }

    /**
     * Determine the color filter to apply to a lit tile
     *
     * @param lightLevel light level in the range 0...1
     * @param increaseBrightness suppresses the strong brightness and contrast increase if set
     * @return color filter
     */
    private ColorFilter determineColorFilterFor(final float lightLevel, final boolean increaseBrightness) {
        // Strong boosting applies only while the map setting is on and the caller passed false.
        final boolean increase = useStrongBrightnessAndContrastIncrease && !increaseBrightness;
        // The key is the level in hundredths, negated for the unboosted variant, so both variants
        // are cached separately. Example: 0.42 boosted gives 42, unboosted gives -42.
        final Integer key = (int) (lightLevel * 100) * (increase ? 1 : -1);
        ColorFilter colorFilter = LIGHTING_2_COLOR_FILTER_CACHE.get(key);

        if (colorFilter == null) {
            // Below 0.75 the filter only scales, so 0.5 gives 0.75 per channel. From 0.75 up the
            // scale stays 1 and an offset grows, so 0.9 gives +15. Boosting turns these into 1.75
            // and +18.75.
            final float mul = lightLevel >= 0.75f ? 1.0f : 0.25f + lightLevel;
            final float add = lightLevel >= 0.75f ? (lightLevel - 0.75f) * 100 : 0;
            final float mulWithBoost = increase ? mul * 1.75f : mul;
            final float addWithBoost = increase ? add * 1.25f : add;

            // Red, green and blue are scaled and offset alike, and alpha passes unchanged.
            final ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                mulWithBoost, 0, 0, 0, addWithBoost,
                0, mulWithBoost, 0, 0, addWithBoost,
                0, 0, mulWithBoost, 0, addWithBoost,
                0, 0, 0, 1, 0
            });

            colorFilter = new ColorMatrixColorFilter(colorMatrix);

            LIGHTING_2_COLOR_FILTER_CACHE.put(key, colorFilter);
        }

        return colorFilter;
    }

    /**
     * Update tile visibility for the hero's current location
     *
     * @param visitedFieldLighting map of the currently visible fields with their lighting
     */
    public void setVisibleFields(final Map<Point2, Float> visitedFieldLighting) {
        if (!isInitialized()) {
            return;
        }

        final DungeonMap dungeon = getMapDefinition();

        if (dungeon == null) {
            return;
        }

        final Rectangle tileMapRect = getTileBounds();

        // initialize all tiles as invisible ...
        for (int y = tileMapRect.location.y, yEnd = tileMapRect.size.height; y < yEnd; ++y) {
            for (int x = tileMapRect.location.x, xEnd = tileMapRect.size.width; x < xEnd; ++x) {
                final AndroidTile tile = (AndroidTile) getTile(x, y);

                if (tile != null) {
                    setTileLighting(tile, normalizeLighting(null), false, false);
                }
            }
        }

        // ... and make the ones that are currently visible actually visible ...

        // update teleporter detection ...
        final Set<Point2> teleporterLocations = dungeon.getPositionsOf(TileType.TELEPORTER);
        boolean teleporterDetected = false;

        for (final Map.Entry<Point2, Float> tileAlpha : visitedFieldLighting.entrySet()) {
            final Point2 location = tileAlpha.getKey();
            final AndroidTile tile = getTileAt(location);

            if (tile != null) {
                final Float lighting = tileAlpha.getValue();
                final float normalizedLighting = normalizeLighting(lighting);
                // Only positive lighting counts as seen, so an entry of 0 stays dark.
                boolean visible = lighting != null && lighting > 0;

                setTileLighting(tile, normalizedLighting, visible, false);

                // detect teleporters for hint window to be displayed
                if (visible && teleporterLocations.contains(location)) {
                    teleporterDetected = true;
                }
            }
        }

        // ... and the same for sprites
        boolean monsterDetected = false;
        boolean doorDetected = false;
        boolean chestDetected = false;
        boolean questGiverDetected = false;
        boolean questSolverDetected = false;

        for (final GameSprite sprite : getGameSprites()) {
            final boolean isHiddenDoor = sprite instanceof DoorSprite && ((DoorSprite) sprite).getHideState() == HideState.HIDDEN;
            // Mobile sprites other than NPCs use brightening, so when out of view they get
            // transparency 1 instead of staying half visible.
            final boolean increaseBrightenss = !(sprite instanceof NPCSprite) && sprite.isMobile();
            final Float lighting = visitedFieldLighting.get(sprite.getTileLocation());
            // Hidden doors always get full lighting.
            final float normalizedLighting = isHiddenDoor ? 1.0f : normalizeLighting(lighting);
            final boolean visited = lighting != null && lighting > 0;

            setTileLighting(sprite, normalizedLighting, visited, increaseBrightenss);

            // detect monsters for hint window to be displayed
            monsterDetected |= visited && sprite instanceof MonsterSprite;

            // detect doors for hint window to be displayed
            doorDetected |= visited && sprite instanceof DoorSprite && ((DoorSprite) sprite).isClosed();

            // detect chests for hint window to be displayed
            chestDetected |= visited && sprite instanceof ChestSprite && ((ChestSprite) sprite).isClosed();

            // detect quest givers and solvers for hint window to be displayed
            questGiverDetected |= visited && sprite instanceof QuestSprite && ((QuestSprite) sprite).getType() == QuestSpriteType.QUEST_GIVER;
            // Both solver types set the same flag.
            questSolverDetected |= visited && sprite instanceof QuestSprite && ((QuestSprite) sprite).getType() == QuestSpriteType.QUEST_SOLVER_PERSON;
            questSolverDetected |= visited && sprite instanceof QuestSprite && ((QuestSprite) sprite).getType() == QuestSpriteType.QUEST_SOLVER_ITEM;
        }

        // we need to have a look at the tile the effect's parent is currently on
        final int tileSize = getGame().getTileSize();

        for (final AndroidSprite sprite : getEffectSprites()) {
            // Invisible effects are skipped unless their first animation is still running.
            if (!sprite.isVisible() && (sprite.getAnimations().isEmpty() || !((Animation) sprite.getAnimations().get(0)).isRunning())) {
                continue;
            }

            // An effect takes its lighting from its parent's field when it has a parent other than
            // the map.
            final Point2 parentLoc = DungeonCrawlGame.calculateTileLocationFor(sprite.getParent() != null && sprite.getParent() != this ? sprite.getParent().getLocation() : sprite.getLocation(), tileSize);
            final Float lighting = visitedFieldLighting.get(parentLoc);
            setTileLighting(sprite, normalizeLighting(lighting), lighting != null && lighting > 0, false);
        }

        // Each kind of detection logs one analytics event per call, however many matching sprites
        // were seen.
        if (monsterDetected) {
            final AnalyticsLogger logger = AnalyticsLogger.getInstance();
            final Bundle eventParams = new Bundle();
            eventParams.putBoolean("MONSTER_DETECTED", true);
            logger.log(eventParams);
        }
        if (doorDetected) {
            final AnalyticsLogger logger = AnalyticsLogger.getInstance();
            final Bundle eventParams = new Bundle();
            eventParams.putBoolean("DOOR_DETECTED", true);
            logger.log(eventParams);
        }
        if (chestDetected) {
            final AnalyticsLogger logger = AnalyticsLogger.getInstance();
            final Bundle eventParams = new Bundle();
            eventParams.putBoolean("CHEST_DETECTED", true);
            logger.log(eventParams);
        }
        if (teleporterDetected) {
            final AnalyticsLogger logger = AnalyticsLogger.getInstance();
            final Bundle eventParams = new Bundle();
            eventParams.putBoolean("TELEPORTER_DETECTED", true);
            logger.log(eventParams);
        }
        if (questGiverDetected) {
            final AnalyticsLogger logger = AnalyticsLogger.getInstance();
            final Bundle eventParams = new Bundle();
            eventParams.putBoolean("QUEST_GIVER_DETECTED", true);
            logger.log(eventParams);
        }
        if (questSolverDetected) {
            final AnalyticsLogger logger = AnalyticsLogger.getInstance();
            final Bundle eventParams = new Bundle();
            eventParams.putBoolean("QUEST_SOLVER_DETECTED", true);
            logger.log(eventParams);
        }
    }

    /**
     * Make monsters that are detected but not seen at least partially visible
     *
     * @param previouslyDetectedMonsters monsters that have been detected
     */
    public void setUnseenButDetectedMonsters(final Collection<MonsterSprite> previouslyDetectedMonsters) {
        for (final MonsterSprite s : previouslyDetectedMonsters) {
            // Raises detected monsters to at least 0.34 visibility. More visible ones are left as
            // they are.
            if (s.getVisibility() < 0.34f) {
                s.setVisibility(0.34f);
            }
        }
    }

    /**
     * Determine all living monster sprites of a given AI type, including the hero for friendly ones
     *
     * @param aiType AI type to match
     * @return map sprites
     */
    public Collection<? extends AiControllableSprite<?>> determineCreatureSpritesWithAiType(final MonsterData.AiType aiType) {
        final Set<MonsterSprite> res = getMonsterSprites().stream().
                filter(s -> s.getCharacter().getMonsterData().getAiType() == aiType).
                filter(DungeonCrawlTileMap::isMonsterAlive).
                collect(Collectors.toSet());

        // The hero counts as friendly and is always returned for FRIENDLY, alone if no friendly
        // monster is alive. Only living monsters are included.
        if (aiType == MonsterData.AiType.FRIENDLY && res.isEmpty()) {
            return Collections.singleton(getHeroSprite());
        }
        if (aiType == MonsterData.AiType.FRIENDLY) {
            final Set<AiControllableSprite<?>> withHero = new HashSet<>();
            withHero.add(getHeroSprite());
            withHero.addAll(res);
            return withHero;
        }
        return res;
    }

    /**
     * Repopulate the map with monsters
     */
    public void repopulate() {
        // determine the remaining enemy monsters
        final List<MonsterSprite> enemies = determineRemainingEnemyMonsters();
        final int numEnemies = enemies.size();

        // place new monsters
        final DungeonMap dungeon = getMapDefinition();
        // A fresh unseeded Random makes each repopulation differ. The old monster list is cleared
        // before placeMonsters fills it again.
        dungeon.random = new Random();
        dungeon.monsters.clear();
        dungeon.placeMonsters();

        // repopulate rooms without remaining enemies by chance
        final Map<Point2, MonsterSprite> monsters = getMapDefinition().monsters;
        // The chance shrinks with the share of remaining enemies. With 3 remaining and 12 new
        // monsters it is 0.75 - 3 * 0.75 / 12 = 0.5625, and as many remaining as new gives 0.
        final double r = REPOPULATION_RATE - numEnemies * REPOPULATION_RATE / monsters.size();
        getMapDefinition().rooms.stream().forEach(room -> repopulateRoom(enemies, r, monsters, room));

        // reset counters
        lastClearedOnGameRound = -1;
        // Reset so the level must be cleared again before it can be repopulated once more.
        killedMonsters = 0;
    }

    /**
     * Add the new monsters of a room if the room has no remaining enemies and no stairs down
     *
     * @param enemies remaining enemy monsters
     * @param rate chance for the room to get repopulated
     * @param monsters new monsters by their position
     * @param room room to repopulate
     */
    private void repopulateRoom(final List<MonsterSprite> enemies, final double rate, final Map<Point2, MonsterSprite> monsters, final Rectangle room) {
        final Set<Point2> roomFields = new HashSet<>(room.points());
        final boolean hasEnemies = enemies.stream().anyMatch(m -> roomFields.contains(m.getTileLocation()));
        // The room holding the first stairs-down field is never repopulated. The level must have
        // stairs down, or next() throws.
        final boolean hasStairsDown = roomFields.contains(getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).iterator().next());

        // Rooms that still hold an enemy keep them, and only empty rooms roll for the new
        // monsters.
        if (!hasEnemies && !hasStairsDown && Math.random() < rate) {
            monsters.entrySet().stream().
                    filter(e -> roomFields.contains(e.getKey())).
                    map(Map.Entry::getValue).
                    collect(Collectors.toList()).
                    forEach(this::addGameSprite);
        }
    }

    /**
     * Create a predicate that tests if a location in the map is contained in a given room
     *
     * @param location location
     * @return room predicate
     */
    private static Predicate<? super Rectangle> isRoomContaining(final Point2 location) {
        return r -> r.contains(location);
    }

    /**
     * Can the hero see any living and active enemy monster?
     *
     * @return true if at least one such monster is seen
     */
    public boolean areActiveMonstersVisible() {
        // Unlike areMonstersVisible, this also requires the monster to be active.
        return getMonsterSprites().stream().
                filter(DungeonCrawlTileMap::isEnemyMonster).
                filter(DungeonCrawlTileMap::isMonsterAlive).
                filter(MonsterSprite::isActive).
                filter(MonsterSprite::isVisible).
                anyMatch(this::isMonsterVisible);
    }

    /**
     * Can the hero see any living enemy monster?
     *
     * @return true if at least one such monster is seen
     */
    public boolean areMonstersVisible() {
        return getMonsterSprites().stream().
                filter(DungeonCrawlTileMap::isEnemyMonster).
                filter(DungeonCrawlTileMap::isMonsterAlive).
                filter(MonsterSprite::isVisible).
                anyMatch(this::isMonsterVisible);
    }

    /**
     * Does this monster have an enemy AI?
     *
     * @param monsterSprite monster sprite
     * @return true if enemy, otherwise false
     */
    private static boolean isEnemyMonster(final MonsterSprite monsterSprite) {
        return monsterSprite.getCharacter().getMonsterData().getAiType() == MonsterData.AiType.ENEMY;
    }

    /**
     * Is this monster alive?
     *
     * @param monsterSprite monster sprite
     * @return true if alive, otherwise false
     */
    private static boolean isMonsterAlive(final MonsterSprite monsterSprite) {
        return monsterSprite.getCharacter().isAlive();
    }

    /**
     * Can the hero see this monster?
     *
     * @param monsterSprite monster sprite
     * @return true if yes, otherwise false
     */
    private boolean isMonsterVisible(final MonsterSprite monsterSprite) {
        // Requires a hero on the map.
        return getHeroSprite().canSee(monsterSprite);
    }

    /**
     * Check if there is a line-of-sight between two locations on the map
     *
     * @param from first location
     * @param to second location
     * @return are the given positions within sight of each other?
     */
    public boolean isLineOfSightBetween(final Point2 from, final Point2 to) {
        final Map<Point2, GameSprite> visionBlockingSprites = determineVisionBlockingSprites();
        // The line is taken in both directions and merged, so the result does not depend on which
        // end is the viewer. The start field is removed so the viewer's own field never blocks,
        // while the target field does count.
        final Set<Point2> fields = new HashSet<>(new Line(from, to).toPoints());
        // A single field means both positions are the same, which always counts as in sight.
        if (fields.size() > 1) {
            final DungeonMap dungeon = getMapDefinition();
            fields.addAll(new Line(to, from).toPoints());
            fields.remove(from);

            // all fields on the line of sight have to let the light pass
            for (final Point2 p : fields) {
                final TileType tileType = dungeon.getTile(p);
                // A field passes if its tile is missing or transparent and no opaque sprite stands
                // on it.
                if (tileType == null || tileType.transparent) {
                    final GameSprite s = visionBlockingSprites.get(p);
                    if (s == null || s.canSeeThrough()) {
                        continue;
                    }
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Free the given position
     *
     * @param position position
     */
    public void freePosition(final Point2 position) {
        // Only mobile sprites are moved, and releaseSprite removes one that finds no free field.
        new ArrayList<>(getGameSpritesAt(position)).stream().filter(GameSprite::isMobile).
                forEach(this::releaseSprite);
    }

    /**
     * Move the sprite to the closest free field. If no free field can be found, remove the sprite.
     *
     * @param s sprite to move
     */
    private void releaseSprite(final GameSprite s) {
        final Point2 freePos = findClosestFreePositionFor(s);
        if (freePos != null) {
            s.setLocation(getGame().calculatePixelLocationFor(freePos));
        } else {
            removeSprite(s);
        }
    }

    @Override
    public synchronized void update(final long time) {
        // Nothing is updated until initialize has finished.
        if (!isInitialized()) {
            return;
        }

        final HeroSprite heroSprite = getHeroSprite();
        if (heroSprite != null) {
            heroSprite.update(time);
            // Visible fields are recomputed only after something flagged them stale. Seeing a
            // living enemy drops the queued auto-play actions and ends resting.
            if (isNeedToUpdateVisibleFields()) {
                heroSprite.updateVisibleFields();
                if (areMonstersVisible()) {
                    heroSprite.clearQueuedActionsContinuingAutoPlay();
                    getGame().removeGameMode(GameMode.REST);
                }
                setNeedToUpdateVisibleFields(false);
            }
        }

        // update the effect sprites and remove the finished ones
        for (int i = 0, size = effectSprites.size(); i < size; ++i) {
            try {
                final AndroidSprite sprite = effectSprites.get(i);
                sprite.update(time);
                // && binds tighter than ||, so a sprite is dropped when it is inactive, or when it
                // is invisible and has no animations left. After a removal i steps back so the
                // next sprite is not skipped.
                if (!sprite.isVisible() && sprite.getAnimations().isEmpty() || !sprite.isActive()) {
                    effectSprites.remove(sprite);
                    --i;
                }
            } catch (IndexOutOfBoundsException e) {
                // the list was modified in the meantime
            }
        }

        for (int i = 0, size = gameSprites.size(); i < size; ++i) {
            try {
                gameSprites.get(i).update(time);
            } catch (IndexOutOfBoundsException e) {
                // the list was modified in the meantime
            }
        }
    }

    @Override
    public synchronized void paint(final PaintCanvas g, final Rectangle area) {
        if (!isInitialized()) {
            return;
        }
        super.paint(g, area);

        // iterate over all sprites on the map and paint them in order of their z value
        synchronized (gameSprites) {
            // Both lists stay locked for the whole merge, so their sizes and order cannot change
            // between the size reads and the get calls.
            synchronized (effectSprites) {
                AndroidSprite heroSprite = getHeroSprite();
                GameSprite gameSprite = gameSprites.isEmpty() ? null : gameSprites.get(0);
                AndroidSprite effectSprite = effectSprites.isEmpty() ? null : effectSprites.get(0);
                final int numGameSprites = gameSprites.size();
                final int numEffectSprites = effectSprites.size();

                // Merges three z-ordered sources into one back-to-front pass. gameSprites and
                // effectSprites are each kept sorted by z on insert, and the hero is a single
                // element. Element 0 of each list is fetched before the loop, so i and j start at
                // 1. A source that has run out reports Float.MAX_VALUE so it never wins, and the
                // loop ends once all three are null. On equal z a game sprite paints before the
                // hero, and the hero before an effect.
                for (int i = 1, j = 1; heroSprite != null || gameSprite != null || effectSprite != null;) {
                    // determine the z values of the three sprite types considered
                    final float heroSpriteZ = heroSprite == null ? Float.MAX_VALUE : heroSprite.getZ();
                    final float gameSpriteZ = gameSprite == null ? Float.MAX_VALUE : gameSprite.getZ();
                    final float effectSpriteZ = effectSprite == null ? Float.MAX_VALUE : effectSprite.getZ();

                    if (gameSpriteZ <= heroSpriteZ && gameSpriteZ <= effectSpriteZ) {
                        gameSprite.paint(g, area);
                        gameSprite = i < numGameSprites ? gameSprites.get(i++) : null;
                    } else if (heroSpriteZ <= effectSpriteZ) {
                        heroSprite.paint(g, area);
                        heroSprite = null;
                    } else {
                        effectSprite.paint(g, area);
                        effectSprite = j < numEffectSprites ? effectSprites.get(j++) : null;
                    }
                }
            }
        }
    }

    /**
     * Update the cached position of a sprite on the map
     *
     * @param sprite sprite that moved
     */
    public void updateGameSpritePositionFor(final GameSprite sprite) {
        // The hero is never entered into the position cache. getSpritesAt adds it separately.
        if (sprite instanceof HeroSprite) {
            return;
        }

        final Point2 previousPosition = cachedPreviousSpriteLocations.get(sprite);

        // first remove the sprite from its old position
        if (previousPosition != null) {
            final Collection<GameSprite> spritesAtLastPosition = cachedSpritesAtPosition.get(previousPosition);
            if (spritesAtLastPosition != null) {
                spritesAtLastPosition.remove(sprite);
            } else {
                // A known previous position without a cell set means the two caches disagree. This
                // is logged and the update goes on.
                AppUtils.logError(getGame().getContext(), "Could not remove game sprite", new IllegalStateException("Could not remove game sprite").fillInStackTrace());
            }
        }

        // if the sprite was removed, do not update its position
        if (sprite.getParent() == null) {
            // A sprite without parent has already been taken out of its old cell above and is not
            // entered again. Its previous-location entry is left in place.
            return;
        }

        final Point2 newPosition = sprite.getTileLocation();
        cachedPreviousSpriteLocations.put(sprite, newPosition);
        final Collection<GameSprite> spritesAtNewLocation = cachedSpritesAtPosition.get(newPosition);
        if (spritesAtNewLocation == null) {
            cachedSpritesAtPosition.put(newPosition, new HashSet<>(Collections.singleton(sprite)));
        } else {
            spritesAtNewLocation.add(sprite);
        }
    }

    /**
     * get the bounds of our map in tile coordinates
     *
     * @return bounds
     */
    public Rectangle getTileBounds() {
        return Rectangle.of(0, 0, getNumTilesX(), getNumTilesY());
    }

    /**
     * Get the number of game rounds after which a cleared level gets repopulated
     *
     * @return rounds
     */
    private int getRoundsUntilRepopulation() {
        // Grows steeply with map width: width 30 gives 30^3.5 / 150 ≈ 985 rounds, and width 20
        // gives about 238.
        return (int) (Math.pow(getMapDefinition().bounds.size.width, 3.5) / 150);
    }

    /**
     * Do we need to repopulate this level?
     *
     * @return true if the level was cleared long enough ago, otherwise false
     */
    public boolean needsRepopulation() {
        // lastClearedOnGameRound stays -1 until onLeavingLevel marks the level cleared, and a
        // value of 0 never triggers either.
        return lastClearedOnGameRound > 0 && getGame().getGameRounds() > lastClearedOnGameRound + getRoundsUntilRepopulation();
    }

    /**
     * The player leaves the level - remember the round if the level has been cleared
     */
    public void onLeavingLevel() {
        final int numEnemyMonstersTotal = killedMonsters + determineRemainingEnemyMonsters().size();

        // set level's clearedness status
        if (lastClearedOnGameRound < 0 && (numEnemyMonstersTotal == 0 || (double) killedMonsters / numEnemyMonstersTotal >= CLEARED_PERCENTAGE)) {
            lastClearedOnGameRound = getGame().getGameRounds();
        }
    }

    /**
     * Determine the enemy monsters remaining on this map
     *
     * @return remaining enemy monsters
     */
    private List<MonsterSprite> determineRemainingEnemyMonsters() {
        return getMonsterSprites().stream().
                filter(DungeonCrawlTileMap::isEnemyMonster).
                collect(Collectors.toList());
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);
        // The write order here must match deserializeFrom field by field.
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);

        final List<GameSprite> gameSpritesToSave = new ArrayList<>(getGameSprites());
        out.writeInt(gameSpritesToSave.size());
        for (final GameSprite sprite : gameSpritesToSave) {
            AppUtils.writeClassName(out, sprite);
            sprite.serializeTo(out);
        }

        final List<AndroidSprite> effectSpritesToSave = new ArrayList<>(getEffectSprites());
        out.writeInt(effectSpritesToSave.size());
        for (final AndroidSprite sprite : effectSpritesToSave) {
            AppUtils.writeClassName(out, sprite);
            sprite.serializeTo(out);
        }

        out.writeInt(lastClearedOnGameRound);
        out.writeInt(killedMonsters);
        new MapStateSerializer(gameMapBuilder).writeState(out, getMapDefinition());
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);
        final int version = AppUtils.readSerialVersion(in);
        // The version is checked against SERIALIZATION_VERSION before anything else is read, and
        // it is kept for getSerializationVersion.
        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
        serializationVersion = version;

        final List<GameSprite> loadedGameSprites = new ArrayList<>();
        for (int i = 0, num = in.readInt(); i < num; ++i) {
            final AndroidSprite sprite = (AndroidSprite) AppUtils.instantiateClass(in.readUTF());
            sprite.setGame(gameMapBuilder.game);
            sprite.setParent(this);
            sprite.deserializeFrom(in);
            loadedGameSprites.add((GameSprite) sprite);
        }
        // Plain NPCs with a merchant image come back as merchants.
        final List<GameSprite> adjustedGameSprites = adjustGameSpriteTypes(loadedGameSprites);
        gameSprites.clear();
        gameSprites.addAll(adjustedGameSprites);
        // The sprite list was replaced as a whole, so the derived caches are dropped. The position
        // cache is rebuilt in initialize.
        invalidateCachedMonsterSprites();
        invalidateCachedVisionBlockingSprites();

        // teleporter overlays are created again when initializing the map
        final List<AndroidSprite> loadedEffectSprites = new ArrayList<>();
        for (int i = 0, num = in.readInt(); i < num; ++i) {
            final AndroidSprite sprite = (AndroidSprite) AppUtils.instantiateClass(in.readUTF());
            sprite.setGame(gameMapBuilder.game);
            sprite.setParent(this);
            sprite.deserializeFrom(in);
            // Effects without an image resource are dropped as well.
            if (sprite.getLoadedImage() != null && !"overlay-teleport".equals(sprite.getLoadedImage().id)) {
                loadedEffectSprites.add(sprite);
            }
        }
        effectSprites.clear();
        effectSprites.addAll(loadedEffectSprites);

        // Older streams lack these fields, so the values already in memory remain.
        if (version >= 3) {
            lastClearedOnGameRound = in.readInt();
        }
        if (version >= 4) {
            killedMonsters = in.readInt();
        }

        mapDefinition = (DungeonMap) new MapStateSerializer(gameMapBuilder).readState(in);
        // Runs after the map definition is read because it needs the tiles. The hero and monsters
        // standing on a wall are moved to the nearest free field.
        moveCreaturesOutOfWalls();
    }

    /**
     * @param sprite a sprite
     * @return the sprite itself
     */
    public static GameSprite identity(final GameSprite sprite) {
        return sprite;
    }

    /**
     * Merge two distances of the shadow casting, keeping the shorter one.
     *
     * @param distance      a distance
     * @param otherDistance another distance
     * @return the shorter distance
     */
    public static Integer getShadowDistance(final Integer distance, final Integer otherDistance) {
        return Math.min(distance, otherDistance);
    }

    /**
     * Approximate the distance between the map positions of two nodes of the map's graph.
     *
     * @param node      a node
     * @param otherNode another node
     * @return approximated distance
     */
    public static Float getNodeDistance(final Node node, final Node otherNode) {
        return approximateDistanceBetween((Point2) node.value, (Point2) otherNode.value);
    }

    /**
     * @param monsterSprite monster sprite
     * @return true if the monster is alive
     */
    public static boolean isAliveMonster(final MonsterSprite monsterSprite) {
        return isMonsterAlive(monsterSprite);
    }

    /**
     * @param monsterSprite monster sprite
     * @return true if the monster is an enemy and alive
     */
    public static boolean isRemainingEnemy(final MonsterSprite monsterSprite) {
        return isEnemyMonster(monsterSprite) && isMonsterAlive(monsterSprite);
    }

    /**
     * @param monsterSprite monster sprite
     * @return true if the monster is an active enemy
     */
    public static boolean isActiveEnemy(final MonsterSprite monsterSprite) {
        return isEnemyMonster(monsterSprite) && monsterSprite.isActive();
    }

    /**
     * @param monsterSprite monster sprite
     * @return true if the monster is active and alive
     */
    public static boolean isActiveMonsterAlive(final MonsterSprite monsterSprite) {
        return monsterSprite.isActive() && isMonsterAlive(monsterSprite);
    }

    /**
     * @param sprite sprite to check
     * @return true for illuminating sprites and lamps
     */
    public static boolean isLightSource(final GameSprite sprite) {
        return isLightSourceSprite(sprite);
    }

    /**
     * @param door door sprite
     * @return true if the door is visible
     */
    public static boolean isDoorVisible(final DoorSprite door) {
        return door.isVisible();
    }

    /**
     * @param map      tile map
     * @param position map position
     * @return true if there is a wall at the position
     */
    public static boolean isWallField(final DungeonCrawlTileMap map, final Point2 position) {
        return map.isWallAt(position);
    }

    /**
     * @param map      tile map
     * @param position map position
     * @return true if there is a wall at the position
     */
    public static boolean isWallCell(final DungeonCrawlTileMap map, final Point2 position) {
        return map.isWallAt(position);
    }

    /**
     * @param map      tile map
     * @param position map position
     * @return true if there is no wall at the position
     */
    public static boolean isNotWallAt(final DungeonCrawlTileMap map, final Point2 position) {
        return !map.isWallAt(position);
    }

    /**
     * @param map      tile map
     * @param position map position
     * @return true if the position lies in a corridor
     */
    public static boolean isCorridorWall(final DungeonCrawlTileMap map, final Point2 position) {
        return map.isInCorridor(position);
    }

    /**
     * @param map           tile map
     * @param monsterSprite monster sprite
     * @return true if the monster stands on a wall field
     */
    public static boolean isInWall(final DungeonCrawlTileMap map, final MonsterSprite monsterSprite) {
        return map.isMonsterInWall(monsterSprite);
    }

    /**
     * @param map           tile map
     * @param monsterSprite monster sprite
     * @return true if the hero can see the monster
     */
    public static boolean canHeroSee(final DungeonCrawlTileMap map, final MonsterSprite monsterSprite) {
        return map.isMonsterVisible(monsterSprite);
    }

    /**
     * Move a monster out of a wall to the closest free field.
     *
     * @param map           tile map
     * @param monsterSprite monster sprite
     */
    public static void moveCreatureOutOfWall(final DungeonCrawlTileMap map, final MonsterSprite monsterSprite) {
        map.moveCreatureToFreeField(monsterSprite);
    }

    /**
     * Free the position of a sprite.
     *
     * @param map    tile map
     * @param sprite sprite whose position to free
     */
    public static void freeSpritePosition(final DungeonCrawlTileMap map, final GameSprite sprite) {
        map.freePosition(sprite.getTileLocation());
    }

    /**
     * Activate the teleporter at a position.
     *
     * @param map      tile map
     * @param position map position of the teleporter
     */
    public static void activateTeleporterAt(final DungeonCrawlTileMap map, final Point2 position) {
        map.activateTeleporterEffectAt(position);
    }

    /**
     * Apply the light cast by a sprite.
     *
     * @param map     tile map
     * @param dungeon map definition
     * @param sprite  light source sprite
     */
    public static void applyIllumination(final DungeonCrawlTileMap map, final DungeonMap dungeon, final GameSprite sprite) {
        map.applyIlluminationTo(dungeon, sprite);
    }

    /**
     * @param map      tile map
     * @param position map position
     * @return the door at the position or null
     */
    public static DoorSprite findDoorAt(final DungeonCrawlTileMap map, final Point2 position) {
        return map.getSpriteOfTypeAt(DoorSprite.class, position);
    }

    /**
     * @param position      a position
     * @param otherPosition another position
     * @return true if the positions differ
     */
    public static boolean isOtherLocation(final Point2 position, final Point2 otherPosition) {
        return !position.equals(otherPosition);
    }

    /**
     * Let the hero's character know the game rounds played.
     *
     * @param gameRounds game rounds
     * @param sprite     sprite to update, only a hero sprite is updated
     */
    public static void applyToSprite(final int gameRounds, final GameSprite sprite) {
        if (sprite instanceof HeroSprite) {
            ((HeroSprite) sprite).getCharacter().setGameRounds(gameRounds);
        }
    }

    /**
     * Order game sprites back to front.
     *
     * @param sprite      a sprite
     * @param otherSprite another sprite
     * @return comparison of the z values
     */
    public static int compareGameSprites(final GameSprite sprite, final GameSprite otherSprite) {
        return Float.compare(sprite.getZ(), otherSprite.getZ());
    }

    /**
     * Order effect sprites back to front.
     *
     * @param sprite      a sprite
     * @param otherSprite another sprite
     * @return comparison of the z values
     */
    public static int compareAndroidSprites(final AndroidSprite sprite, final AndroidSprite otherSprite) {
        return Float.compare(sprite.getZ(), otherSprite.getZ());
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getNeighbourAt(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getCorridorNeighbour(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getFieldInDirection(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getLocationInDirection(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getFieldNeighbour(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }
}
