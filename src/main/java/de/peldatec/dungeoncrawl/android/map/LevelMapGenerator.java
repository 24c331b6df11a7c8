package de.peldatec.dungeoncrawl.android.map;

import android.util.Log;

import app.dispatch.TileLoadTask;

import app.common.util.Point2;
import app.common.util.Rectangle;

import app.util.AppUtils;

import maps.MapUtil;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.ActionConsumer;
import de.peldatec.dungeoncrawl.android.core.CallableDispatcher;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.LevelDefinition;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.TreasureData;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.LockData;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.NPCSprite;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Generates the maps for the game's levels.
 * The generator adds special locations, special rooms, contents and monsters.
 */
public final class LevelMapGenerator {

    /**
     * level for which we generate the map
     */
    public int level = 1;
    /**
     * seed value to modify the world generation
     */
    public int seed = 1;
    /**
     * theme index to use for map display
     */
    public int theme = 1;
    /**
     * random number generator used for the theme, doors and chests
     */
    public Random random = null;
    /**
     * game this generator belongs to
     */
    public final DungeonCrawlGame game;

    public LevelMapGenerator(final DungeonCrawlGame game) {
        this.game = game;
    }

    /**
     * Generates a new random number generator
     *
     * @param level level to create the number generator for
     * @param seed  individual seed to apply
     * @return  new random number generator
     */
    public static Random createRandom(final int level, final int seed) {
        // The same level and seed always give the same sequence, so a level can be regenerated
        // identically. Example: level 3, seed 1 gives 93 + 1 + 10 = 104.
        return new Random(level * 31 + seed + 10);
    }

    /**
     * Generate a map for a given level
     *
     * @return  map object
     */
    public DungeonCrawlTileMap generateMap() {
        Log.i(LevelMapGenerator.class.getSimpleName(), "Generating map for level " + this.level);

        // Quest snippets and special locations are applied only while the hero's state for this
        // quest is active; with no game or hero the quest data is used unchecked.
        QuestData mainQuestData = QuestData.forLevel(this.level);

        if (mainQuestData != null && null != this.game && null != this.game.getHeroSprite()) {
            final QuestState questState = MapUtil.getOrCreateState(
                    ((PlayerCharacter) this.game.getHeroSprite().getCharacter()).getQuestId2StateMap(),
                    mainQuestData.getId(),
                    new QuestState());

            if (!questState.isActive()) {
                mainQuestData = null;
            }
        }

        final LevelDefinition levelDefinition = LevelDefinition.forLevel(this.level);
        final DungeonMap map;

        if (levelDefinition != null && levelDefinition.getMap() != null) {
            /**
             * predefined map we have to load
             */
            final String[] lines = levelDefinition.getMap().split("\n");

            // The width comes from the first line, so every line of the predefined map is expected
            // to have that length. String.split drops trailing empty lines.
            map = DungeonMap.create(this, this.level, lines[0].length(), lines.length);
            map.random = LevelMapGenerator.createRandom(this.level, this.seed);
            DungeonMap.applySnippetRows(map, lines, 0, 0);
            // Predefined maps get only the level's special locations, not its snippets; quest
            // snippets go in before the quest locations.
            DungeonMap.processSpecialLocations(this, map, levelDefinition.getSpecialLocations());
            if (mainQuestData != null) {
                map.applySnippets(mainQuestData.getSnippets());
                DungeonMap.processSpecialLocations(map.game, map, mainQuestData.getSpecialLocations());
            }
        } else {
            /**
             * create a dungeon-type map
             */
            final int mapSize = this.level / 2 * 2 + 31;

            // The side length is always odd and grows by 2 every second level: level 5 gives 4 +
            // 31 = 35, level 6 gives 37.
            map = DungeonMap.create(this, this.level, mapSize, mapSize);
            map.random = LevelMapGenerator.createRandom(this.level, this.seed);

            final int mapLevel = map.level;

            /**
             * fill the map with walls
             */
            map.fillRectangle(map.bounds, TileType.WALL);

            final LevelMapGenerator generator = map.game;

            // The generator is re-seeded before each randomized step so every step starts from the
            // same sequence, however many numbers earlier steps drew.
            map.random = LevelMapGenerator.createRandom(mapLevel, generator.seed);
            /**
             * add rooms
             */
            AppUtils.executeLogged(new TileLoadTask(levelDefinition, map, mainQuestData, 3), "MapDefinition.addRoomsFrom");
            map.random = LevelMapGenerator.createRandom(mapLevel, generator.seed);
            /**
             * generate a maze of corridors in empty areas
             */
            AppUtils.executeLogged(new MapGenerationTask(map, 0), "MapDefinition.generateMaze");
            map.random = LevelMapGenerator.createRandom(mapLevel, generator.seed);
            /**
             * connect rooms with corridors
             */
            AppUtils.executeLogged(new CallableDispatcher(3, map, levelDefinition), "MapDefinition.connectRegions");
            /**
             * remove dead ends
             */
            AppUtils.executeLogged(new MapGenerationTask(map, 1), "MapDefinition.removeDeadEnds");
            /**
             * shorten paths for more interesting maps
             */
            AppUtils.executeLogged(new MapGenerationTask(map, 2), "MapDefinition.shortenPaths");

            /**
             * add special locations from the level definition and the main quest
             */
            if (levelDefinition != null) {
                map.applySnippets(levelDefinition.getSnippets());
                DungeonMap.processSpecialLocations(generator, map, levelDefinition.getSpecialLocations());
            }
            if (mainQuestData != null) {
                map.applySnippets(mainQuestData.getSnippets());
                DungeonMap.processSpecialLocations(generator, map, mainQuestData.getSpecialLocations());
            }

            /**
             * remove the doors selected by the filter and process them
             */
            final Set<Point2> unconnectedDoors = (Set<Point2>) map.doors.keySet().stream().filter(new MapFilterPredicate(map, 3)).collect(Collectors.toSet());
            // Matching doors are collected first and removed afterwards so the key set is not
            // changed while it is streamed; once removed they get no door sprite below.
            map.doors.keySet().removeAll(unconnectedDoors);
            unconnectedDoors.stream().forEach(new ActionConsumer(map, 3));

            map.random = LevelMapGenerator.createRandom(mapLevel, generator.seed);

            /**
             * add upstairs to the map if it does not exist yet
             */
            final Point2 stairsUpPosition;
            final int stairsUpRoomIndex;

            final Set<Point2> stairsUpCandidates = map.getPositionsOf(TileType.STAIRS_UP);

            // This needs at least one room, and the chosen room's inner points must not be empty,
            // since nextInt(0) throws.
            if (stairsUpCandidates.isEmpty()) {
                /**
                 * no stairs up yet -> pick random location in a random room
                 */
                stairsUpRoomIndex = map.random.nextInt(map.rooms.size());

                final Rectangle stairsUpRoom = map.rooms.get(stairsUpRoomIndex);
                final Point2 roomMiddle = Point2.of(stairsUpRoom.location.x + stairsUpRoom.size.width / 2,
                        stairsUpRoom.location.y + stairsUpRoom.size.height / 2);
                final ArrayList<Point2> candidates = stairsUpRoom.inflate(-1).points();

                /**
                 * the middle of the room serves as reference point for the stairs down
                 */
                stairsUpPosition = roomMiddle;
                // stairsUpPosition stays the room middle, not the stair tile, so the downstairs
                // distance check measures from the middle.
                map.setTile(map.stairsUp = candidates.get(map.random.nextInt(candidates.size())), TileType.STAIRS_UP);
            } else {
                /**
                 * stairs up exists, store its location
                 */
                stairsUpPosition = stairsUpCandidates.iterator().next();
                map.stairsUp = stairsUpPosition;

                // -1 never equals a room index, so with existing upstairs only the distance rule
                // applies below.
                stairsUpRoomIndex = -1;
            }
            /**
             * add downstairs if it does not exist yet
             */
            final Set<Point2> stairsDownCandidates = map.getPositionsOf(TileType.STAIRS_DOWN);

            if (stairsDownCandidates.isEmpty()) {
                /**
                 * no stairs down yet -> pick random location in a random room
                 */
                int stairsDownRoomIndex;
                int lastRoomIndex;
                final Set<Integer> rejectedRooms = new HashSet<>();

                // Retries until a room other than the upstairs room has its middle at least a
                // quarter of the map diagonal away (width * 1.41 / 4; width 31 gives about 10.9
                // tiles). If no room qualifies, the last room drawn is used once every room was rejected.
                do {
                    stairsDownRoomIndex = map.random.nextInt(map.rooms.size());
                    lastRoomIndex = stairsDownRoomIndex;

                    final Rectangle stairsDownRoom = map.rooms.get(stairsDownRoomIndex);
                    final Point2 roomMiddle = Point2.of(stairsDownRoom.location.x + stairsDownRoom.size.width / 2,
                            stairsDownRoom.location.y + stairsDownRoom.size.height / 2);

                    /**
                     * if we got a room which is too close to the upstairs or the room of the upstairs we try again
                     */
                    final double distance = Math.sqrt(stairsUpPosition.squaredDistanceTo(roomMiddle));

                    if (distance < map.getWidth() * 1.41 / 4.0 || stairsDownRoomIndex == stairsUpRoomIndex) {
                        rejectedRooms.add(stairsDownRoomIndex);
                        stairsDownRoomIndex = -1;
                    }
                } while (stairsDownRoomIndex < 0 && rejectedRooms.size() < map.rooms.size());

                if (stairsDownRoomIndex < 0) {
                    stairsDownRoomIndex = lastRoomIndex;
                }

                final Rectangle stairsDownRoom = map.rooms.get(stairsDownRoomIndex);
                final ArrayList<Point2> candidates = stairsDownRoom.inflate(-1).points();

                map.setTile(map.stairsDown = candidates.get(map.random.nextInt(candidates.size())), TileType.STAIRS_DOWN);
            } else {
                /**
                 * stairs down exist, store their location
                 */
                map.stairsDown = stairsDownCandidates.iterator().next();
            }

            map.random = LevelMapGenerator.createRandom(mapLevel, generator.seed);
            /**
             * add equipment to rooms
             */
            AppUtils.executeLogged(new MapGenerationTask(map, 3), "MapDefinition.equipRooms");
            map.random = LevelMapGenerator.createRandom(mapLevel, generator.seed);
            /**
             * add contents to rooms
             */
            AppUtils.executeLogged(new MapGenerationTask(map, 4), "MapDefinition.populateRooms");
        }
        /**
         * determine theme to use
         */
        if (this.level == 0) {
            this.theme = 0;
        } else if (this.level > 1 && (this.level >= 50 || this.random.nextInt(3) == 0)) {
            // this.random starts as null and must be set before generateMap for any level above 1.
            // From level 50 the theme is always random in 1..4; below that, only with chance 1 in
            // 3.
            this.theme = this.random.nextInt(4) + 1;
        } else {
            // Example: level 1 gives theme 1, level 20 gives 80 / 50 + 1 = 2, level 49 gives 4.
            this.theme = this.level * 4 / 50 + 1;
        }
        /**
         * create tile map
         */
        final DungeonCrawlTileMap tileMap;

        tileMap = new DungeonCrawlTileMap(this, map.getWidth(), map.getHeight(), this.game.getTileSize(), this.game.getTileSize());
        tileMap.setMapDefinition(map);
        
        /**
         * create door sprites
         */
        final AndroidTile closedDoorTile = tileFor(TileType.CLOSED_DOOR);
        final AndroidTile openDoorTile = tileFor(TileType.OPEN_DOOR);
        final AndroidTile trappedDoorTile = tileFor(TileType.TRAPPED_DOOR);
        // This sprite is a template that is cloned for every door.
        final DoorSprite doorSprite = DoorSprite.createWith(closedDoorTile, openDoorTile, tileFor(TileType.WALL), trappedDoorTile);

        doorSprite.setGame(this.game);
        /**
         * add doors to the map
         */
        for (final Map.Entry<Point2, TileType> entry : map.doors.entrySet()) {
            final Point2 location = entry.getKey();

            final DoorSprite door = GameSprite.cloneSprite(doorSprite, location.x, location.y);

            door.getLockData().setOpeningState(entry.getValue() == TileType.OPEN_DOOR ? DoorOpeningState.OPEN : DoorOpeningState.CLOSED);
            door.setHideState(entry.getValue() == TileType.SECRET_DOOR ? HideState.HIDDEN : HideState.VISIBLE);
            // A secret door is hidden and forced closed even if stored open, so it can still be
            // locked and trapped below; its find modifier is half a dice modifier.
            if (door.getHideState() == HideState.HIDDEN) {
                door.setFindModifier(rollDiceModifier() / 2);
                door.getLockData().setOpeningState(DoorOpeningState.CLOSED);
            }

            /**
             * randomly lock closed doors
             */
            if (door.isClosed() && this.random.nextDouble() < Math.min(0.9, 0.3 + level * 0.02)) {
                // The lock chance is 0.3 + 0.02 per level, capped at 0.9: level 10 gives 0.5,
                // level 30 and up gives 0.9.
                door.getLockData().setLockState(LockState.LOCKED);
                door.getLockData().setUnlockingModifier(rollDiceModifier());
            }

            /**
             * randomly add traps to closed doors
             */
            if (door.isClosed() && this.random.nextDouble() < Math.min(0.2, 0.1 + level * 0.001)) {
                // The door trap chance is 0.1 + 0.001 per level, capped at 0.2 from level 100. The
                // type index runs from 1 to length - 1, so the first TrapType is never chosen;
                // Math.random is not seeded, so the type does not follow the level seed.
                door.getTrapData().setTrapType(TrapType.values()[(int) (Math.random() * (TrapType.values().length - 1)) + 1]);
                // The trap level is a value in 2 * level .. 3 * level - 1 raised to 0.4: level 10
                // gives 20..29, so 3; level 1 gives 1. Level 0 draws from a bound of 1 because
                // nextInt(0) throws.
                door.getTrapData().setTrapLevel((int) Math.pow(this.random.nextInt(Math.max(1, level)) + level * 2, 0.4));
                door.getTrapData().setDisarmModifier(rollDiceModifier());
                door.getTrapData().setDisarmState(DisarmState.ARMED);
            }

            /**
             * rotate the door if it's passable horizontally
             */
            if (DoorSprite.canPassHorizontally(entry.getKey(), map)) {
                door.setRotation(this.random.nextBoolean() ? 90.0f : 270.0f);
            } else {
                door.setRotation(this.random.nextBoolean() ? 0.0f : 180.0f);
            }
            /**
             * add the door to the tile map
             */
            tileMap.addGameSprite(door);
            /**
             * set floor tile under the door
             */
            map.setTile(location, TileType.FLOOR);
        }

        /**
         * create chest sprites
         */
        final AndroidTile chestTile = findTile(1, "chest");
        final AndroidTile openChestTile = findTile(1, "openChest");
        final AndroidTile trappedChestTile = findTile(1, "trappedChest");
        final ChestSprite chestSprite = ChestSprite.createWith(chestTile, openChestTile, trappedChestTile);

        chestSprite.setGame(this.game);
        // Shop chests use variant 2 tiles, falling back to variant 1 through findTile, but share
        // the normal trapped tile.
        final ChestSprite shopChestSprite = ChestSprite.createWith(findTile(2, "chest"), findTile(2, "openChest"), trappedChestTile);

        shopChestSprite.setGame(this.game);

        /**
         * add chests to the map
         */
        for (final Map.Entry<Point2, TreasureData> entry : map.chests.entrySet()) {
            final Point2 location = entry.getKey();
            final ChestSprite chest;

            // Only RANDOM treasure gets the normal chest; every other type gets the shop chest.
            if (entry.getValue().getType() == TreasureData.TreasureType.RANDOM) {
                chest = GameSprite.cloneSprite(chestSprite, location.x, location.y);
            } else {
                chest = GameSprite.cloneSprite(shopChestSprite, location.x, location.y);
            }

            final LockData lockData = chest.getLockData();

            /**
             * randomly lock closed chests
             */
            if (lockData.getOpeningState() == DoorOpeningState.CLOSED && this.random.nextDouble() < Math.min(0.9, 0.3 + level * 0.02)) {
                lockData.setLockState(LockState.LOCKED);
                lockData.setUnlockingModifier(rollDiceModifier());
            }

            /**
             * randomly add traps to closed chests
             */
            if (lockData.getOpeningState() == DoorOpeningState.CLOSED && this.random.nextDouble() < Math.min(0.8, 0.3 + level * 0.03)) {
                // The chest trap chance is 0.3 + 0.03 per level, capped at 0.8 from level 17:
                // level 10 gives 0.6.
                final TrapData trapData = chest.getTrapData();

                trapData.setTrapType(TrapType.values()[(int) (Math.random() * (TrapType.values().length - 1)) + 1]);
                trapData.setTrapLevel((int) Math.pow(this.random.nextInt(Math.max(1, level)) + level * 2, 0.4));
                trapData.setDisarmModifier(rollDiceModifier());
                trapData.setDisarmState(DisarmState.ARMED);
            }

            /**
             * add chest to the tile map
             */
            tileMap.addGameSprite(chest);
            /**
             * set floor tile under the chest
             */
            map.setTile(location, TileType.FLOOR);
        }

        /**
         * add items to the map
         */
        for (final GameSprite item : map.items.values()) {
            tileMap.addGameSprite(item);
        }

        /**
         * add monsters to the map
         */
        for (final MonsterSprite monster : map.monsters.values()) {
            tileMap.addGameSprite(monster);
        }

        /**
         * add NPCs to the map
         */
        for (final NPCSprite npc : map.npcs.values()) {
            tileMap.addGameSprite(npc);
        }

        /**
         * initialize map tiles hiding all of them
         */
        for (Point2 location : map.bounds.points()) {
            // Door and chest positions were set to FLOOR above, so floor shows under their
            // sprites. Types without a case in tileFor yield null and leave that cell unset.
            final AndroidTile tile = tileFor(map.getTile(location));

            if (null != tile) {
                tile.setVisibilityState(VisibilityState.INVISIBLE);

                tileMap.setTile(tile, location.x, location.y);
            }
        }

        return tileMap;
    }

    /**
     * Rolls two d100 dice and averages them to get a modifier around 0 which decreases with the game level
     *
     * @return  dice value
     */
    public int rollDiceModifier() {
        // (rnd1 + rnd2) / 2 lies in 1..100, so the result spans -49..50 shifted by -4 per level:
        // level 5 gives -69..30. The draws come from the dice roll handler, not from the seeded
        // map generator.
        final int baseValue = -4 * this.level;
        final Random random = this.game.getDiceRollHandler().random;
        final int rnd1 = random.nextInt(100) + 1;
        final int rnd2 = random.nextInt(100) + 1;

        return baseValue + (rnd1 + rnd2) / 2 - 50;
    }

    /**
     * Find a tile, falling back to variant 1 if the requested variant does not exist
     *
     * @param tile  tile variant
     * @param baseName  tile base name
     * @return  tile
     */
    public AndroidTile findTile(final int tile, final String baseName) {
        // Loads the base name followed by the variant, e.g. "floor3". A missing variant above 1
        // steps down and one below 1 steps up until variant 1; null is returned only if variant 1
        // is missing too.
        AndroidTile result = this.game.getResourceManager().loadTile(baseName + tile);

        if (result == null) {
            if (tile < 1) {
                result = findTile(tile + 1, baseName);
            } else if (tile == 1) {
                return null;
            } else {
                result = findTile(tile - 1, baseName);
            }
        }

        return result;
    }

    /**
     * Get an image tile from the resource
     *
     * @param tileType tile ID
     * @return tile
     */
    public AndroidTile tileFor(final TileType tileType) {
        final AndroidTile result;

        // the cases are the ordinal values of the tile types
        switch (tileType.ordinal()) {
            // Matching on ordinals ties this switch to the declaration order of TileType;
            // reordering it changes which image each type gets. Ordinals 4, 11 and 18 and up
            // return null.
            case 0:
            case 14:
                result = findTile(this.theme, "floor");
                break;
            case 1:
                result = findTile(this.theme, "wall");
                break;
            case 2:
                result = findTile(this.theme, "door");
                break;
            case 3:
                result = findTile(this.theme, "openDoor");
                break;
            case 5:
                result = findTile(this.theme, "trappedDoor");
                break;
            case 6:
                result = findTile(this.theme, "stairsUp");
                break;
            case 7:
                result = findTile(this.theme, "stairsDown");
                break;
            case 8:
                result = findTile(this.theme, "chest");
                break;
            case 9:
                result = findTile(this.theme, "openChest");
                break;
            case 10:
                result = findTile(this.theme, "trappedChest");
                break;
            case 12:
                result = findTile(this.theme, "grass");
                break;
            case 13:
            case 15:
                result = findTile(this.theme, "path");
                break;
            case 16:
                // Names ending in "-" get the theme appended, e.g. "shopbarrel1-2".
                result = findTile(this.theme, "shopbarrel1-");
                break;
            case 17:
                result = findTile(this.theme, "shoptable1-");
                break;
            default:
                result = null;
                break;
        }

        return result;
    }
}
