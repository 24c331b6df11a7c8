package de.peldatec.dungeoncrawl.android.map;

import android.util.Log;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.data.GameMessageData;
import de.peldatec.dungeoncrawl.android.data.LevelDefinition;
import de.peldatec.dungeoncrawl.android.data.MapSnippet;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.QuestData;
import de.peldatec.dungeoncrawl.android.data.RoomEquipment;
import de.peldatec.dungeoncrawl.android.data.SpecialLocation;
import de.peldatec.dungeoncrawl.android.data.TreasureData;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.IlluminatingSprite;
import de.peldatec.dungeoncrawl.android.object.ItemSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.NPCSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import app.common.util.Dimension;
import app.common.util.Point2;
import app.common.util.Rectangle;
import app.common.util.RectangleIterator;

import app.menu.AppUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The data for a single dungeon level
 */
public final class DungeonMap {

    public static final int NO_ROTATION = 0;
    // the bounds of the map
    public final Rectangle bounds;
    // our map tiles
    public final TileType[][] tiles;
    // the regions of the level
    public final int[][] regions;
    // the ID of the current region
    public transient int regionId = -1;
    // the list of rooms on the level
    public final ArrayList<Rectangle> rooms;
    // the list of rooms on the level that were created from a map snippet
    public final ArrayList<Rectangle> snippetRooms;
    // the list of doors on the level
    public final Map<Point2, TileType> doors;
    // the list of chest on the level
    public final Map<Point2, TreasureData> chests;
    // the list of the monsters on the level
    public final Map<Point2, MonsterSprite> monsters;
    // the list of the npcs on the level
    public final Map<Point2, NPCSprite> npcs;
    // the list of the game messages on the level
    public final Map<Point2, GameMessage> messages;
    // the list of the items on the level
    public final Map<Point2, GameSprite> items;
    // the position of a teleporter on the map
    public Point2 teleporterPosition;
    // level number
    public int level;
    // the position where the player starts on the level
    public transient Point2 startPosition;
    // the position of the upstairs
    public transient Point2 stairsUp;
    // the position of the downstairs
    public transient Point2 stairsDown;
    // a cache for different tile types
    public final transient HashMap<TileType, Set<Point2>> positionCache;
    // our game map generator
    public final transient LevelMapGenerator game;
    // the random number generator
    public transient Random random;

    /**
     * construct the map
     *
     * @param game level map generator
     * @param tiles  map tiles
     * @param regions level regions
     * @param bounds map bounds
     */
    public DungeonMap(final LevelMapGenerator game, final TileType[][] tiles, final int[][] regions, final Rectangle bounds) {
        // Linked maps keep insertion order, so iteration over doors and the other maps follows
        // placement order. The arrays are used as given rather than copied, and random is not set
        // here.
        this.rooms = new ArrayList<>();
        this.snippetRooms = new ArrayList<>();
        this.doors = new LinkedHashMap<>();
        this.chests = new LinkedHashMap<>();
        this.monsters = new LinkedHashMap<>();
        this.npcs = new LinkedHashMap<>();
        this.messages = new LinkedHashMap<>();
        this.items = new LinkedHashMap<>();
        this.teleporterPosition = null;
        this.startPosition = null;
        this.positionCache = new HashMap<>();
        this.game = game;
        this.tiles = tiles;
        this.regions = regions;
        this.bounds = bounds;
    }

    public static Void addRooms(final LevelDefinition definition, final DungeonMap map, final QuestData questData) {
        // Snippet rooms are added before the random rooms, so the overlap check below keeps random
        // rooms off them.
        if (definition != null && definition.getSnippets() != null) {
            map.addSnippetRooms(definition.getSnippets());
        }
        if (questData != null && questData.getSnippets() != null) {
            map.addSnippetRooms(questData.getSnippets());
        }

        // For width 80: minSize 4, maxSize 10, and averageSize 14 * 1.25 / 2 = 8.75, truncated to
        // 8. An 80x60 map then makes 60 * 160 / 8 / 8 = 150 placement tries.
        final int minSize = Math.max(3, map.getWidth() / 20);
        final int maxSize = minSize + 6;
        final int averageSize = (int) ((maxSize + minSize) * 1.25F / 2.0F);
        final int tries = map.getHeight() * (map.getWidth() * 2) / averageSize / averageSize;

        for (int i = 0; i < tries; i++) {
            // room sizes are always odd
            int size = map.random.nextInt(maxSize - minSize + 1) + minSize;
            // Even sizes move one step toward the inside of the range: with 4..10, a 4 becomes 5,
            // and 6, 8 and 10 become 5, 7 and 9.
            if (size % 2 == 0) {
                size += size > minSize ? -1 : 1;
            }
            // The extension is even, so both sides of the room stay odd; a size of 5 adds 0, 2 or
            // 4.
            final int extension = map.random.nextInt(size / 2 + 1) * 2;
            final int orientation = map.random.nextInt(2);
            final Dimension roomSize;
            if (orientation == 0) {
                roomSize = Dimension.obtain(extension + size, size);
            } else {
                roomSize = Dimension.obtain(size, extension + size);
            }
            // rooms are placed on odd positions
            final Rectangle room = Rectangle.create(Point2.of(map.random.nextInt((map.getWidth() - roomSize.width) / 2) * 2 + 1,
                    map.random.nextInt((map.getHeight() - roomSize.height) / 2) * 2 + 1), roomSize);

            // rule: rooms must not overlap
            if (!map.rooms.stream().anyMatch(existingRoom -> Rectangle.intersects(existingRoom.location.x, existingRoom.location.y,
                    existingRoom.size.width, existingRoom.size.height, room.location.x, room.location.y, room.size.width, room.size.height))) {
                map.rooms.add(room);
                map.fillRectangle(room, TileType.FLOOR);
            }
        }
        return null;
    }

    /**
     * Corridors start only on odd coordinates and move two cells per step, like rooms, so a single
     * wall tile separates every corridor from rooms and other corridors; connectRegions later
     * opens such walls. Each maze gets a region ID of its own.
     */
    public static Void carveMazes(final DungeonMap map) {
        for (int y = 1; y < map.getHeight(); y += 2) {
            for (int x = 1; x < map.getWidth(); x += 2) {
                final Point2 start = Point2.of(x, y);
                // Only wall cells start a maze, so room cells and earlier corridors are skipped;
                // cells that are still null never count as wall.
                if (map.getTile(start) == TileType.WALL) {
                    // chance in percent to change the direction of the corridor
                    final int windingPercent = (int) Math.sqrt(map.getWidth()) + 10;
                    final List<Point2> cells = new ArrayList<>();
                    map.setTile(start, TileType.FLOOR);
                    map.regions[start.y][start.x] = map.regionId;
                    cells.add(start);
                    Direction lastDirection = null;

                    // The last cell is always extended first, which makes a depth-first maze. A
                    // cell with no open direction is dropped, and the search backs up to the
                    // previous one.
                    while (!cells.isEmpty()) {
                        final int lastIndex = cells.size() - 1;
                        final Point2 cell = cells.get(lastIndex);

                        // find the directions in which the corridor may continue
                        List<Direction> openDirections = Collections.emptyList();
                        for (final Direction direction : Direction.MAIN_DIRECTIONS) {
                            final Point2 offset = direction.offset;
                            final Point2 threeSteps = offset.scale(3.0F);
                            // Testing three steps ahead keeps the new cell two steps away off the
                            // last row or column, so the outer wall stays closed.
                            if (map.bounds.contains(cell.translate(threeSteps.x, threeSteps.y))) {
                                final Point2 twoSteps = offset.scale(2.0F);
                                if (map.getTile(cell.translate(twoSteps.x, twoSteps.y)) == TileType.WALL) {
                                    if (openDirections.isEmpty()) {
                                        openDirections = new ArrayList<>();
                                    }
                                    openDirections.add(direction);
                                }
                            }
                        }

                        if (!openDirections.isEmpty()) {
                            // The corridor keeps its direction unless it has none yet, that
                            // direction is blocked, or the winding roll hits.
                            if (lastDirection == null || !openDirections.contains(lastDirection) || map.random.nextInt(100) <= windingPercent) {
                                lastDirection = openDirections.get(map.random.nextInt(openDirections.size()));
                            }
                            final Point2 between = cell.plus(lastDirection.offset);
                            map.setTile(between, TileType.FLOOR);
                            map.regions[between.y][between.x] = map.regionId;
                            final Point2 twoSteps = lastDirection.offset.scale(2.0F);
                            final Point2 next = cell.translate(twoSteps.x, twoSteps.y);
                            map.setTile(next, TileType.FLOOR);
                            map.regions[next.y][next.x] = map.regionId;
                            cells.add(next);
                        } else {
                            cells.remove(lastIndex);
                            lastDirection = null;
                        }
                    }
                    map.regionId++;
                }
            }
        }
        return null;
    }

    public static Void connectRegions(final DungeonMap map, final LevelDefinition definition) {
        final int extraConnectorChance = (int) Math.sqrt(map.getWidth());

        // find all walls which separate at least two regions
        final Map<Point2, Set<Integer>> connectorRegions = new LinkedHashMap<>();
        // The outermost ring is skipped, so the neighbour lookups into regions stay inside the
        // array.
        final RectangleIterator positions = new RectangleIterator(map.bounds.inflate(-1));
        final int[][] regions = map.regions;
        while (positions.hasNext()) {
            final Point2 position = (Point2) positions.next();
            if (map.getTile(position) == TileType.WALL) {
                Set<Integer> neighbourRegions = Collections.emptySet();
                for (final Direction direction : Direction.MAIN_DIRECTIONS) {
                    final Point2 neighbour = position.plus(direction.offset);
                    final int region = regions[neighbour.y][neighbour.x];
                    if (region >= 0) {
                        if (neighbourRegions.isEmpty()) {
                            neighbourRegions = new LinkedHashSet<>();
                        }
                        neighbourRegions.add(region);
                    }
                }
                // Only a wall between two different regions can serve as a connector.
                if (neighbourRegions.size() >= 2) {
                    connectorRegions.put(position, neighbourRegions);
                }
            }
        }

        final Set<Integer> openRegions = new LinkedHashSet<>();
        for (int region = 0; region < map.regionId; region++) {
            openRegions.add(region);
        }

        // the open positions at the border of the snippets get connected first
        final ArrayDeque<Point2> snippetEntrances = new ArrayDeque<>();
        if (definition != null && definition.getSnippets() != null) {
            for (final MapSnippet snippet : definition.getSnippets()) {
                final int x = snippet.getX();
                final int y = snippet.getY();
                final String[] rows = snippet.getSnippet().split("\n");
                for (int row = 0; row < rows.length; row++) {
                    final String line = rows[row];
                    for (int column = 0; column < line.length(); column++) {
                        final Point2 position = Point2.of(x + column, y + row);
                        final char symbol = line.charAt(column);
                        // Open cells and the 'D', 'd' and 'H' symbols on the outer row or column
                        // of a snippet count as its entrances. They are opened before any random
                        // connector, in snippet order.
                        if ((symbol == ' ' || symbol == 'D' || symbol == 'd' || symbol == 'H')
                                && (row == 0 || row == rows.length - 1 || column == 0 || column == line.length() - 1)) {
                            snippetEntrances.add(position);
                        }
                    }
                }
            }
        }

        final List<Point2> connectors = new ArrayList<>(connectorRegions.keySet());
        final Set<Point2> doorPositions = new HashSet<>();
        while (openRegions.size() > 1) {
            TileType doorType = TileType.FLOOR;

            // log the current state of the map
            for (int y = 0; y < map.getHeight(); y++) {
                final StringBuilder builder = new StringBuilder();
                for (int x = 0; x < map.getWidth(); x++) {
                    final Point2 position = Point2.of(x, y);
                    if (connectors.contains(position)) {
                        builder.append("CC");
                    } else if (map.getTile(position) != TileType.FLOOR) {
                        final char symbol = map.getTile(position).symbol;
                        builder.append(symbol);
                        builder.append(symbol);
                    } else {
                        final String region = AppUtils.appendInt(regions[position.y][position.x], "0");
                        builder.append(region.substring(Math.max(region.length() - 2, 0)));
                    }
                }
                Log.d("v", builder.toString());
            }
            int count = map.getWidth();
            final StringBuilder separator = new StringBuilder();
            while (--count >= 0) {
                separator.append("--");
            }
            Log.d("v", separator.toString());

            // choose the next connector
            final Point2 connector;
            final boolean isSnippetEntrance;
            if (!snippetEntrances.isEmpty()) {
                connector = snippetEntrances.removeFirst();
                isSnippetEntrance = true;
            } else {
                if (connectors.isEmpty()) {
                    // fall back to connectors dropped near doors that still join two regions
                    connectorRegions.entrySet().stream().filter(entry -> entry.getValue().size() >= 2).map(Map.Entry::getKey).forEach(connectors::add);
                }
                final int index = map.random.nextInt(connectors.size());
                connector = connectors.get(index);
                connectors.remove(index);
                isSnippetEntrance = false;
            }
            if (!connectorRegions.containsKey(connector)) {
                continue;
            }
            if (!isSnippetEntrance) {
                // Snippet entrances are opened as plain floor; random connectors get a random door
                // type from placeDoor.
                doorType = null;
            }
            map.placeDoor(connector, doorType);
            doorPositions.add(connector);

            // merge the connected regions into the first one
            final List<Integer> connectedRegions = new ArrayList<>(connectorRegions.get(connector));
            // The first region in the connector's set survives and the others are dropped from
            // openRegions. The loop ends once a single open region remains.
            final Integer targetRegion = connectedRegions.get(0);
            final Set<Integer> mergedRegions = new HashSet<>(connectedRegions.subList(1, connectedRegions.size()));
            openRegions.removeAll(mergedRegions);
            Log.d("v", "Connecting regions " + connectedRegions);

            // remove connectors which are no longer needed
            final Iterator<Point2> iterator = connectors.listIterator();
            while (iterator.hasNext()) {
                final Point2 other = iterator.next();
                // rule: no connectors close to existing doors
                if (doorPositions.stream().anyMatch(door -> {
                    final Point2 difference = door.subtract(other);
                    // Squared distance 9 removes every connector within three tiles: an offset of
                    // (2, 2) gives 8 and is removed, while (3, 1) gives 10 and is kept.
                    return difference.y * difference.y + difference.x * difference.x <= 9;
                })) {
                    iterator.remove();
                    continue;
                }
                final Set<Integer> otherRegions = connectorRegions.get(other);
                // Renaming merged regions to the target changes the sets inside connectorRegions,
                // so later picks see the merged IDs. A connector left with one region would join a
                // region to itself and is dropped.
                if (otherRegions.removeAll(mergedRegions)) {
                    otherRegions.add(targetRegion);
                    if (otherRegions.size() < 2) {
                        iterator.remove();
                        // sometimes add an additional connection
                        if (!isSnippetEntrance && map.random.nextInt(100) < extraConnectorChance) {
                            map.placeDoor(other, null);
                            doorPositions.add(other);
                        }
                    }
                }
            }
            // connectors dropped near doors keep their regions up to date
            for (final Set<Integer> otherRegions : connectorRegions.values()) {
                if (otherRegions.removeAll(mergedRegions)) {
                    otherRegions.add(targetRegion);
                }
            }
        }
        return null;
    }

    /**
     * Filling one dead end can expose another, so the scan repeats until a full pass changes
     * nothing. A non-wall cell with exactly one open main neighbour becomes wall and loses its
     * door; a cell with no open neighbour stays.
     */
    public static Void removeDeadEnds(final DungeonMap map) {
        boolean done = false;
        while (!done) {
            final RectangleIterator positions = new RectangleIterator(map.bounds.inflate(-1));
            done = true;
            while (positions.hasNext()) {
                final Point2 position = (Point2) positions.next();
                if (map.getTile(position) != TileType.WALL && Stream.of(Direction.MAIN_DIRECTIONS)
                        .filter(direction -> map.getTile(position.plus(direction.offset)) != TileType.WALL).count() == 1L) {
                    map.setTile(position, TileType.WALL);
                    map.doors.remove(position);
                    done = false;
                }
            }
        }
        return null;
    }

    /**
     * The wall cell is matched when forward, side and otherSide are floor, both forward diagonals
     * are floor, and the row beyond and both far ends are wall. The three floor cells in front
     * then become wall, losing any door, and the wall cell becomes floor. Passes repeat until none
     * changes, and only cells at least two tiles from the edge are checked.
     */
    public static Void removeWallNiches(final DungeonMap map) {
        boolean done = false;
        while (!done) {
            final RectangleIterator positions = new RectangleIterator(map.bounds.inflate(-2));
            done = true;
            while (positions.hasNext()) {
                final Point2 position = (Point2) positions.next();
                if (map.getTile(position) == TileType.WALL) {
                    for (final Direction direction : Direction.MAIN_DIRECTIONS) {
                        final Point2 side = direction.turn().offset;
                        final Point2 otherSide = direction.turn().turn().turn().offset;
                        final Point2 forward = direction.offset;
                        // a niche of three floor tiles in front of the wall, surrounded by walls, gets moved into the wall
                        if (map.getTile(position.plus(forward)) == TileType.FLOOR && map.getTile(position.plus(side)) == TileType.FLOOR
                                && map.getTile(position.plus(otherSide)) == TileType.FLOOR) {
                            if (map.getTile(position.translate(side.x, side.y).translate(forward.x, forward.y)) == TileType.FLOOR
                                    && map.getTile(position.translate(otherSide.x, otherSide.y).translate(forward.x, forward.y)) == TileType.FLOOR) {
                                final Point2 twoForward = forward.scale(2.0F);
                                final Point2 twoSide = side.scale(2.0F);
                                final Point2 twoOtherSide = otherSide.scale(2.0F);
                                if (map.getTile(position.translate(twoForward.x, twoForward.y)) == TileType.WALL
                                        && map.getTile(position.translate(side.x, side.y).translate(twoForward.x, twoForward.y)) == TileType.WALL
                                        && map.getTile(position.translate(otherSide.x, otherSide.y).translate(twoForward.x, twoForward.y)) == TileType.WALL
                                        && map.getTile(position.translate(twoSide.x, twoSide.y).translate(forward.x, forward.y)) == TileType.WALL
                                        && map.getTile(position.translate(twoOtherSide.x, twoOtherSide.y).translate(forward.x, forward.y)) == TileType.WALL) {
                                    map.setTile(position.translate(forward.x, forward.y), TileType.WALL);
                                    map.doors.remove(position.translate(forward.x, forward.y));
                                    map.setTile(position.translate(side.x, side.y).translate(forward.x, forward.y), TileType.WALL);
                                    map.doors.remove(position.translate(side.x, side.y).translate(forward.x, forward.y));
                                    map.setTile(position.translate(otherSide.x, otherSide.y).translate(forward.x, forward.y), TileType.WALL);
                                    map.doors.remove(position.translate(otherSide.x, otherSide.y).translate(forward.x, forward.y));
                                    map.setTile(position, TileType.FLOOR);
                                    done = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * stairsUp and stairsDown must be set before this runs, because their neighbour sets are built
     * from them. At least one room has to be free of stairs to take the teleporter.
     */
    public static Void equipRooms(final DungeonMap map) {
        final ArrayList<Rectangle> rooms = map.rooms;

        // place the teleporter in one of the smaller rooms without stairs
        final List<Rectangle> teleporterRooms = rooms.stream()
                .filter(room -> !room.points().contains(map.stairsUp))
                .filter(room -> !room.points().contains(map.stairsDown))
                .sorted(Comparator.comparingInt(room -> room.size.area()))
                .collect(Collectors.toList());
        // Rooms are sorted by area and the pick is among the first sqrt(n) of them: with 16
        // candidate rooms it is one of the 4 smallest. The teleporter goes on the inner part of
        // that room, off its border.
        final List<Point2> teleporterPositions = teleporterRooms.get(map.random.nextInt((int) Math.sqrt(teleporterRooms.size()))).inflate(-1).points();
        map.setTile(map.teleporterPosition = teleporterPositions.get(map.random.nextInt(teleporterPositions.size())), TileType.TELEPORTER);

        final Rectangle startRoom = rooms.stream().filter(room -> room.contains(map.stairsUp)).findAny().orElse(null);
        final Set<Point2> stairsUpNeighbours = Arrays.stream(Direction.values()).map(direction -> direction.offset.plus(map.stairsUp)).collect(Collectors.toSet());
        final Set<Point2> stairsDownNeighbours = Arrays.stream(Direction.values()).map(direction -> direction.offset.plus(map.stairsDown)).collect(Collectors.toSet());

        for (final Rectangle room : rooms) {
            // bigger area has higher chance to get chest and better items
            final int roomSize = room.size.area();

            // check if the room can only be reached via secret doors
            final List<Point2> surroundingPoints = room.inflate(1).points();
            final List<TileType> doorTypes = map.doors.entrySet().stream().filter(entry -> surroundingPoints.contains(entry.getKey())).map(Map.Entry::getValue).collect(Collectors.toList());
            // A room counts as behind secret doors only if every door on the ring around it is
            // secret; a room with no door on that ring does not count.
            final boolean areaHasImprovedDoors = !doorTypes.isEmpty() && doorTypes.stream().allMatch(type -> type.equals(TileType.SECRET_DOOR));

            final TreasureData.TreasureType treasureType = areaHasImprovedDoors ? TreasureData.TreasureType.IMPROVED : TreasureData.TreasureType.RANDOM;

            // rule: rooms of less than 9 in area hardly ever get loot
            // rule: no chest on start area
            // rule: in snippet rooms the placement will be manually defined
            if ((roomSize <= 9 && !areaHasImprovedDoors) || room.equals(startRoom) || map.snippetRooms.contains(room)) {
                continue;
            }

            // rule: bigger rooms host more chests
            // rule: rooms behind secret doors host many more chests
            if (map.random.nextDouble() >= roomSize * roomSize / 5000.0 * (areaHasImprovedDoors ? 5 : 1)) {
                continue;
            }

            // calculate all valid positions, i.e. not on or next to the stairs
            final HashSet<Point2> validPositions = new HashSet<>(room.inflate(-1).points());
            validPositions.remove(map.stairsUp);
            // The stairs and every cell one Direction step away from them are excluded.
            validPositions.removeAll(stairsUpNeighbours);
            validPositions.remove(map.stairsDown);
            validPositions.removeAll(stairsDownNeighbours);

            if (!validPositions.isEmpty()) {
                final List<Point2> potentialChestPositions = new ArrayList<>(validPositions);
                final Point2 chestPosition = potentialChestPositions.get(map.random.nextInt(validPositions.size()));
                map.chests.put(chestPosition, TreasureData.createWithType(treasureType));
                map.setTile(chestPosition, TileType.CLOSED_CHEST);
            }
        }

        // place some global other equipment
        for (final Rectangle room : rooms) {
            // bigger area has higher chance further equipment
            final int roomSize = room.size.area();

            // rule: bigger rooms host more equipment
            if (map.random.nextDouble() >= roomSize * roomSize / 3000.0 + 0.3) {
                continue;
            }

            // place equipment
            final Map<RoomEquipment, Integer> totalEquipment = new HashMap<>();
            int failures = 0;
            // rule: enough free floor must remain in the room
            while (failures < 5 && room.points().stream().filter(map::isFreeFloor).count()
                    - totalEquipment.entrySet().stream().mapToInt(entry -> entry.getKey().getRectangle().size.area() * entry.getValue()).sum() >= 9L) {
                final Dimension roomDimension = room.size;

                // find equipment that will fit in the room
                final List<RoomEquipment> equipment = RoomEquipment.findForLevelAndRoomSize(map.level, Math.min(roomDimension.width, roomDimension.height));
                if (equipment.isEmpty()) {
                    break;
                }

                // choose one randomly or max amount reached?
                final RoomEquipment piece = equipment.get(map.random.nextInt(equipment.size()));
                // Reaching a piece's maximum ends equipping the whole room, not just that piece.
                if (piece.getMaxAmount() <= totalEquipment.getOrDefault(piece, 0)) {
                    break;
                }

                // determine the position and rotation the equipment should be placed with
                Point2 position = null;
                Integer rotation = null;
                placement:
                switch (piece.getPlacement()) {
                    case WALL: {
                        final List<Point2> wallPositions = room.borderPoints();
                        for (int i = 0; i < 4; i++) {
                            final Point2 candidate = wallPositions.get(map.random.nextInt(wallPositions.size()));
                            // the equipment faces away from the wall it stands at
                            final List<Integer> rotations = new ArrayList<>();
                            final Point2 location = room.location;
                            // The rotation follows the side the candidate lies on: top 0, right
                            // 90, bottom 180, left 270, and a corner offers two. When 180 degrees
                            // is allowed, the opposite of each is added too.
                            if (candidate.y == location.y) {
                                rotations.add(0);
                            }
                            if (candidate.x == roomDimension.width + location.x - 1) {
                                rotations.add(90);
                            }
                            if (candidate.y == location.y + roomDimension.height - 1) {
                                rotations.add(180);
                            }
                            if (candidate.x == location.x) {
                                rotations.add(270);
                            }
                            if (piece.isAllow180DegreeRotation()) {
                                rotations.addAll(rotations.stream().map(value -> (value + 180) % 360).collect(Collectors.toList()));
                            }
                            final Integer candidateRotation = rotations.get(map.random.nextInt(rotations.size()));
                            if (map.isAcceptablePositionAndRotationForRoomEquipment(candidate, candidateRotation, room, piece)) {
                                position = candidate;
                                rotation = candidateRotation;
                                // The labelled break leaves the switch with a position. The plain
                                // break after the loop leaves position null, which counts as a
                                // failure.
                                break placement;
                            }
                        }
                        break;
                    }

                    case CENTER: {
                        final Rectangle shrinked = room.inflate(-1);
                        for (int i = 0; i < 4; i++) {
                            final int candidateRotation = map.random.nextInt(4) * 90;
                            final Rectangle rotated = piece.getRectangle().rotate(candidateRotation);
                            // Origins run from the inner corner to one short of flush with the far
                            // inner side: an inner width of 5 and a piece width of 2 give 3
                            // columns.
                            final List<Point2> candidates = Rectangle.of(shrinked.location.x, shrinked.location.y,
                                    shrinked.size.width - rotated.size.width, shrinked.size.height - rotated.size.height).points();
                            final Point2 candidate = candidates.get(map.random.nextInt(candidates.size()));
                            if (map.isAcceptablePositionAndRotationForRoomEquipment(candidate, candidateRotation, room, piece)) {
                                position = candidate;
                                rotation = candidateRotation;
                                break placement;
                            }
                        }
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("Illegal placement " + piece.getPlacement());
                    }
                }

                // did we find a valid placement position?
                if (position != null) {
                    final Point2 equipmentPosition = position;
                    final Integer equipmentRotation = rotation;

                    // place equipment pieces
                    piece.getTiles().stream().forEach(tile -> {
                        final Point2 tilePosition = rotatePoint(piece.getRectangle(), equipmentRotation, Point2.of(tile.getX(), tile.getY()));
                        // Tile rotations are added to the piece rotation without wrapping, so 270
                        // + 180 gives 450.
                        placeItem(map.game, map, tile.getImageName(), equipmentPosition.plus(tilePosition), tile.isBlocking(), equipmentRotation + tile.getRotation());
                    });

                    // add to total equipment amount per piece
                    totalEquipment.merge(piece, 1, Integer::sum);
                    continue;
                }
                failures++;
            }
        }
        return null;
    }

    public static Void populateRooms(final DungeonMap map) {
        map.placeMonsters();
        return null;
    }

    public static boolean hasFewerThanTwoFloorNeighbours(final Point2 position, final DungeonMap map) {
        return Arrays.stream(Direction.MAIN_DIRECTIONS).map(direction -> direction.offset).map(position::plus)
                .filter(neighbour -> map.getTile(neighbour) == TileType.FLOOR).count() < 2L;
    }

    public static void turnIntoWall(final Point2 position, final DungeonMap map) {
        map.setTile(position, TileType.WALL);
    }

    /**
     * The width comes from the first row, so every row must be at least that long. Snippet doors
     * are recorded in doors, and tiles already recorded there are not overwritten by a snippet
     * wall.
     */
    public static void applySnippetRows(final DungeonMap map, final String[] rows, final int xStart, final int yStart) {
        final int length = rows[0].length();
        for (int y = 0, yt = rows.length; y < yt; ++y) {
            for (int x = 0; x < length; ++x) {
                final TileType tile = TileType.fromSymbol(rows[y].charAt(x));
                final Point2 position = Point2.of(xStart + x, yStart + y);

                // rule: a wall in the snippet does not replace an existing door
                if (tile != TileType.WALL || !map.doors.containsKey(position)) {
                    map.setTile(position, tile);
                }
                // check for special placements
                if (TileType.CLOSED_DOOR == tile || TileType.OPEN_DOOR == tile) {
                    // we need to remember door positions for several tasks
                    map.doors.put(position, tile);
                } else if (TileType.CLOSED_CHEST == tile) {
                    // we need to place a random chest in this case
                    map.chests.put(position, TreasureData.createWithType(TreasureData.TreasureType.RANDOM));
                }
            }
        }
    }

    /**
     * The tile grid starts as nulls and the region grid as zeros, and random is left unset. The
     * caller has to fill the tiles with walls and assign random before any generation step, since
     * the steps only carve where a tile is WALL.
     */
    public static DungeonMap create(final LevelMapGenerator game, final int level, final int width, final int height) {
        final TileType[][] tiles = new TileType[height][width];
        final int[][] regions = new int[height][width];
        final DungeonMap map = new DungeonMap(game, tiles, regions, Rectangle.of(0, 0, width, height));
        map.level = level;
        return map;
    }

    /**
     * The parameter named map is the level map generator; its game provides the tile image, and
     * the sprite template is cloned at position.
     */
    public static MonsterSprite createMonsterSprite(final LevelMapGenerator map, final MonsterData monsterData, final Point2 position) {
        final DungeonCrawlGame game = map.game;

        // create monster using the monster data
        final MonsterCharacter m = MonsterCharacter.createForGameWithMonsterData(game, monsterData);
        // use the name of the monster data to get the correct monster sprite
        final AndroidTile tile = game.getResourceManager().getTile(monsterData.getImageName());
        MonsterSprite s = MonsterSprite.createWith(game, tile.getImage());
        s = (MonsterSprite) GameSprite.cloneSprite(s, position.x, position.y);
        s.setCharacter(m);
        return s;
    }

    /**
     * Each step turns by 90 degrees and recurses with the rotated rectangle, so degrees must be a
     * non-negative multiple of 90. In a rectangle of height 2, the point (0, 0) turned by 90
     * becomes (2 - 1 - 0, 0) = (1, 0).
     */
    public static Point2 rotatePoint(final Rectangle rectangle, final int degrees, final Point2 point) {
        if (degrees % 90 != 0) {
            throw new IllegalArgumentException("Can only rotate points in rectangle by 0, 90, 180 or 270 degrees");
        }
        if (degrees == 0) {
            return point;
        }
        // rotate by 90 degrees and continue with the rest
        return rotatePoint(rectangle.rotate(90), degrees - 90, Point2.of(-point.y + rectangle.size.height - 1, point.x));
    }

    /**
     * Names containing "lamp" or "sun", in any case, become light sources with range 6 or 100; a
     * name containing both gets 100. An item already at the position is replaced.
     */
    public static void placeItem(final LevelMapGenerator generator, final DungeonMap map, final String imageName, final Point2 position, final boolean blocking, final Integer rotation) {
        final AndroidTile tile = generator.game.getResourceManager().getTile(imageName);
        final boolean isLamp = imageName.toLowerCase().contains("lamp");
        final DungeonCrawlGame game = generator.game;
        final ItemSprite item;
        if (!isLamp && !imageName.toLowerCase().contains("sun")) {
            final ItemSprite sprite = ItemSprite.createWith(tile);
            sprite.setBlocking(blocking);
            sprite.setGame(game);
            item = (ItemSprite) GameSprite.cloneSprite(sprite, position.x, position.y);
        } else {
            // light sources illuminate their surroundings
            final ItemSprite sprite = IlluminatingSprite.createWith(tile, imageName.toLowerCase().contains("sun") ? 100 : 6);
            sprite.setBlocking(blocking);
            sprite.setGame(game);
            item = (ItemSprite) GameSprite.cloneSprite(sprite, position.x, position.y);
        }
        if (rotation != null) {
            item.setRotation(rotation);
        }
        map.items.put(position, item);
    }

    public static void processSpecialLocations(final LevelMapGenerator generator, final DungeonMap map, final SpecialLocation[] locations) {
        for (final SpecialLocation location : locations) {
            final Point2 position = Point2.of(location.getX(), location.getY());
            final int y = position.y;
            final int x = position.x;
            // Dispatch goes by the ordinal of the location type, so reordering its enum constants
            // changes which branch handles a location.
            switch (location.getType().ordinal()) {
                case 0: {
                    map.startPosition = position;
                    break;
                }
                case 1: {
                    final AndroidTile tile = generator.game.getResourceManager().getTile("merchant0");
                    final NPCSprite merchant = (NPCSprite) GameSprite.cloneSprite(NPCSprite.MerchantSprite.createFor(generator.game, tile.getImage()), x, y);
                    if (location.getRotation() != null) {
                        merchant.setRotation(location.getRotation());
                    }
                    map.npcs.put(position, merchant);
                    break;
                }
                case 3: {
                    final GameMessage message = GameMessage.createFrom(location.getGameMessage());
                    map.messages.put(position, message);
                    break;
                }
                case 2: {
                    final MonsterData data = MonsterData.forName(location.getMonsterType());
                    if (data != null) {
                        final MonsterSprite sprite = createMonsterSprite(generator, data, position);
                        if (location.getOnSightMessage() != null) {
                            sprite.setOnSightMessage(GameMessage.createFrom(location.getOnSightMessage()));
                        }
                        map.monsters.put(position, sprite);
                        break;
                    }
                    // An unknown monster name places nothing.
                    Log.e("v", "Illegal monster type " + location.getMonsterType());
                    break;
                }
                case 4: {
                    map.chests.put(position, location.getTreasureData());
                    map.setTile(position, TileType.CLOSED_CHEST);
                    break;
                }
                case 5: {
                    // rule: items must not block the entrance of a room
                    final Rectangle room = map.rooms.stream().filter(candidate -> candidate.contains(position)).findAny().orElse(null);
                    final boolean blocksEntrance;
                    if (room == null) {
                        blocksEntrance = false;
                    } else {
                        final List<Point2> border = room.inflate(1).borderPoints();
                        final Set<TileType> passableTiles = new HashSet<>(Arrays.asList(TileType.FLOOR, TileType.OPEN_DOOR, TileType.CLOSED_DOOR));
                        blocksEntrance = Arrays.stream(Direction.values()).map(direction -> direction.offset.plus(position)).filter(border::contains)
                                .anyMatch(neighbour -> passableTiles.contains(map.getTile(neighbour)));
                    }
                    if (!blocksEntrance) {
                        placeItem(generator, map, location.getImageName(), position, location.isBlocking(), location.getRotation());
                    }
                    break;
                }
                case 6: {
                    // A light source without an image, using the location's range.
                    final ItemSprite sprite = IlluminatingSprite.createWith(null, location.getRange());
                    sprite.setGame(generator.game);
                    map.items.put(position, (IlluminatingSprite) GameSprite.cloneSprite(sprite, x, y));
                    break;
                }
                case 7: {
                    final AndroidTile tile = generator.game.getResourceManager().getTile(location.getImageName());
                    final QuestSprite sprite = (QuestSprite) GameSprite.cloneSprite(QuestSprite.createFor(generator.game, tile.getImage(),
                            location.getQuestId(), location.getQuestSpriteType()), x, y);
                    final GameMessageData onTouchMessage = location.getOnTouchMessage();
                    if (onTouchMessage != null) {
                        sprite.setOnTouchMessage(GameMessage.createFrom(onTouchMessage));
                    }
                    final Integer rotation = location.getRotation();
                    if (rotation != null) {
                        sprite.setRotation(rotation);
                    }
                    map.items.put(position, sprite);
                    break;
                }
                default: {
                    Log.w("v", "Unknown location type in special location " + location);
                    break;
                }
            }
        }
    }

    /**
     * Each snippet must have at least 3 rows and 3 columns. Its outer ring is left to the
     * snippet's own walls, and the inner part becomes a room with a region of its own.
     */
    public final void addSnippetRooms(final MapSnippet[] snippets) {
        for (final MapSnippet snippet : snippets) {
            final String[] rows = snippet.getSnippet().split("\n");
            // the room is the inner part of the snippet
            final Rectangle room = Rectangle.create(Point2.of(snippet.getX() + 1, snippet.getY() + 1),
                    Dimension.obtain(rows[0].length() - 2, rows.length - 2));
            this.rooms.add(room);
            this.snippetRooms.add(room);
            fillRectangle(room, TileType.FLOOR);
        }
    }

    public final void placeDoor(final Point2 doorPosition, final TileType doorType) {
        // determine type of door if not already set
        TileType type = doorType;
        // A given door type is only set as the tile and is not recorded in doors; only randomly
        // chosen doors are recorded.
        if (type == null) {
            // deeper levels have more secret doors
            final int rarity = (int) Math.sqrt((double) this.level);

            // which type of door to place?
            final int r = this.random.nextInt(100);
            type = TileType.CLOSED_DOOR;
            if (r < rarity) {
                // some doors are secret
                type = TileType.SECRET_DOOR;
                this.doors.put(doorPosition, type);
                // The tile becomes CLOSED_DOOR while doors keeps SECRET_DOOR, so the doors map is
                // the only place that tells a secret door from a closed one.
                type = TileType.CLOSED_DOOR;
            } else if (r < 75) {
                // some doors are closed
                this.doors.put(doorPosition, type);
            } else if (r < 91) {
                // some doors are open
                type = TileType.OPEN_DOOR;
                this.doors.put(doorPosition, type);
            } else {
                // the remaining doors are no doors but passages
                type = TileType.FLOOR;
            }
        }

        setTile(doorPosition, type);
    }

    /**
     * The rectangle must lie inside the map and be at least one row high. Each call uses up one
     * region ID, so every filled rectangle is a separate region for connectRegions.
     */
    public final void fillRectangle(final Rectangle rectangle, final TileType tile) {
        final Point2 location = rectangle.location;
        final int yStart = location.y;
        final Dimension size = rectangle.size;
        final int width = size.width;
        final TileType[] firstRow = this.tiles[yStart];
        final int[] firstRegionRow = this.regions[yStart];
        final int xStart = location.x;
        final int xEnd = xStart + width;
        for (int x = xStart; x < xEnd; x++) {
            firstRow[x] = tile;
            firstRegionRow[x] = this.regionId;
        }
        // the other rows are copies of the first one
        final int yEnd = yStart + size.height;
        for (int y = yStart + 1; y < yEnd; y++) {
            System.arraycopy(firstRow, xStart, this.tiles[y], xStart, width);
            System.arraycopy(firstRegionRow, xStart, this.regions[y], xStart, width);
        }
        this.regionId++;
    }

    public final void applySnippets(final MapSnippet[] snippets) {
        for (final MapSnippet snippet : snippets) {
            applySnippetRows(this, snippet.getSnippet().split("\n"), snippet.getX(), snippet.getY());
        }
    }

    /**
     * A miss scans the whole map once and caches an unmodifiable set; a tile type that is not
     * present yields an empty set. setTile clears the cache.
     */
    public final Set<Point2> getPositionsOf(final TileType tile) {
        final HashMap<TileType, Set<Point2>> cache = this.positionCache;
        Set<Point2> positions = cache.get(tile);
        if (positions == null) {
            positions = Collections.emptySet();
            final RectangleIterator iterator = new RectangleIterator(this.bounds);
            while (iterator.hasNext()) {
                final Point2 position = (Point2) iterator.next();
                if (getTile(position) == tile) {
                    if (positions.isEmpty()) {
                        positions = new HashSet<>();
                    }
                    positions.add(position);
                }
            }
            cache.put(tile, Collections.unmodifiableSet(positions));
        }
        return positions;
    }

    public final int getHeight() {
        return this.bounds.size.height;
    }

    /**
     * Coordinates outside the array read as WALL, so neighbour checks at the map edge need no
     * bounds tests.
     */
    public final TileType getTile(final Point2 position) {
        try {
            return this.tiles[position.y][position.x];
        } catch (final IndexOutOfBoundsException e) {
            return TileType.WALL;
        }
    }

    public final int getWidth() {
        return this.bounds.size.width;
    }

    /**
     * Tiles are rotated inside the piece rectangle, then offset from position relative to the room
     * corner. Marking taken cells means two tiles on the same cell reject the placement, and a
     * tile next to a blocked cell in any Direction is rejected too.
     */
    public final boolean isAcceptablePositionAndRotationForRoomEquipment(final Point2 position, final int rotation, final Rectangle room, final RoomEquipment equipment) {
        final Dimension size = room.size;
        // marks the cells of the room: 2 = blocked, 1 = taken by the equipment
        final int[][] usage = new int[size.height][size.width];
        room.points().stream().filter(point -> !isFreeFloor(point)).map(point -> point.subtract(room.location)).forEach(point -> usage[point.y][point.x] = 2);
        // cells next to an entrance of the room are blocked as well
        room.borderPoints().stream().filter(point -> Arrays.stream(Direction.values()).map(direction -> direction.offset.plus(point))
                        .filter(neighbour -> !room.contains(neighbour)).anyMatch(neighbour -> getTile(neighbour) != TileType.WALL))
                .map(point -> point.subtract(room.location)).forEach(point -> usage[point.y][point.x] = 2);

        final Rectangle rectangle = equipment.getRectangle();
        final Point2 relativePosition = position.subtract(room.location);
        // every tile must fit into the room on an unused cell which is not next to a blocked one
        return equipment.getTiles().stream().map(tile -> Point2.of(tile.getX(), tile.getY()))
                .map(point -> rotatePoint(rectangle, rotation, point))
                .map(point -> point.plus(relativePosition))
                .allMatch(point -> {
                    if (room.contains(point.plus(room.location))) {
                        if (usage[point.y][point.x] == 0 && !Arrays.stream(Direction.values()).map(direction -> direction.offset.plus(point))
                                .filter(neighbour -> room.contains(neighbour.plus(room.location)))
                                .anyMatch(neighbour -> usage[neighbour.y][neighbour.x] == 2)) {
                            usage[point.y][point.x] = 1;
                            return true;
                        }
                    }
                    return false;
                });
    }

    /**
     * Free means floor with no monster, item, chest, door or NPC recorded at the point.
     */
    public final boolean isFreeFloor(final Point2 point2) {
        return this.getTile(point2) == TileType.FLOOR && !this.monsters.containsKey(point2) && !this.items.containsKey(point2) && !this.chests.containsKey(point2) && !this.doors.containsKey(point2) && !this.npcs.containsKey(point2);
    }

    /**
     * A monster is eligible when the level lies between its minimum and maximum level, both
     * inclusive.
     */
    public final void placeMonsters() {
        final List<MonsterData> monsters = MonsterData.getNamedValues().values().stream()
                .filter(data -> this.level >= data.getMinLevel() && this.level <= data.getMaxLevel()).collect(Collectors.toList());

        for (final Rectangle room : this.rooms) {
            // Each room works on its own copy, so removing a type here does not affect other
            // rooms.
            final List<MonsterData> levelMonsters = new ArrayList<>(monsters);

            // bigger area has higher chance to get more monsters
            final int roomSize = room.size.area();

            // rule: don't place monsters in small areas
            if (roomSize <= 9) {
                continue;
            }
            // rule: no monsters in snippet rooms
            if (levelMonsters.isEmpty() || this.snippetRooms.contains(room)) {
                continue;
            }

            // The first roll has a chance of area² / 3000 + 0.3, and each further roll has half
            // the previous chance, capped at 0.7. A 6x6 room gets 0.73, then 0.37, then 0.18; a
            // 10x10 room gets 3.63 (always), then 0.7, then 0.35.
            for (double probability = roomSize * roomSize / 3000.0 + 0.3; this.random.nextDouble() < probability; probability = Math.min(0.7, probability * 0.5)) {
                // place a monster type depending on the level
                final int index = this.random.nextInt(levelMonsters.size());
                final MonsterData monsterData = levelMonsters.get(index);

                // The amount lies between the minimum and maximum count, both inclusive, and is
                // capped by the number of free positions.
                final int maxMonsters = monsterData.getMaxCount() - monsterData.getMinCount();
                int amount = monsterData.getMinCount();
                if (maxMonsters > 0) {
                    amount += this.random.nextInt(maxMonsters + 1);
                }

                // find possible positions for the monster
                // rule: in bigger rooms monsters are not placed at the walls
                final Rectangle innerRoom = roomSize >= 16 ? room.inflate(-1) : room;
                // rule: monsters only get placed on free floor
                final List<Point2> validPositionsForMonsters = innerRoom.points().stream().filter(this::isFreeFloor).collect(Collectors.toCollection(ArrayList::new));

                if (validPositionsForMonsters.isEmpty()) {
                    // With no free cell left, monster placement ends for this room.
                    break;
                }

                // place the monsters
                for (int i = 0, limit = Math.min(amount, validPositionsForMonsters.size()); i < limit; ++i) {
                    // place on random position and remove position from further consideration
                    final Point2 position = validPositionsForMonsters.get(this.random.nextInt(validPositionsForMonsters.size()));
                    final MonsterSprite monster = DungeonMap.createMonsterSprite(this.game, monsterData, position);
                    this.monsters.put(position, monster);
                    validPositionsForMonsters.remove(position);
                }

                // rule: no further monster types in rooms with stairs
                if (room.points().stream().map(this::getTile).anyMatch(tile -> TileType.STAIRS_UP.equals(tile) || TileType.STAIRS_DOWN.equals(tile))) {
                    break;
                }

                // rule: a particular monster type is placed only once per room
                levelMonsters.remove(index);
                if (levelMonsters.isEmpty()) {
                    break;
                }
            }
        }
    }

    /**
     * Tiles are indexed [y][x]. Every tile change has to go through here, because this is the only
     * place that clears the position cache.
     */
    public final void setTile(final Point2 position, final TileType tile) {
        this.tiles[position.y][position.x] = tile;
        this.positionCache.clear();
    }

    /**
     * Is a recorded door no longer set into a wall, e.g. because a snippet or special location
     * changed the fields around it? Such a door leads nowhere and is removed.
     *
     * @param door door position
     * @param map  map
     * @return true if neither the fields north and south nor east and west of the door are walls
     */
    public static boolean isStairsCandidate(final Point2 door, final DungeonMap map) {
        return !(isWall(map, door, Direction.NORTH) && isWall(map, door, Direction.SOUTH))
                && !(isWall(map, door, Direction.EAST) && isWall(map, door, Direction.WEST));
    }

    /**
     * Turn the position of a removed door into floor.
     *
     * @param door door position
     * @param map  map
     */
    public static void visitPoint(final Point2 door, final DungeonMap map) {
        map.setTile(door, TileType.FLOOR);
    }

    /**
     * @param map       map
     * @param position  map position
     * @param direction direction of the neighbour to check
     * @return true if the neighbour in the direction is a wall
     */
    private static boolean isWall(final DungeonMap map, final Point2 position, final Direction direction) {
        return map.getTile(position.plus(direction.offset)) == TileType.WALL;
    }

    /**
     * @param map  map
     * @param room room
     * @return true if all fields of the room are free floor
     */
    public static boolean isRoomFree(final DungeonMap map, final Rectangle room) {
        return room.points().stream().allMatch(point -> map.isFreeFloor((Point2) point));
    }

    /**
     * @param map  map
     * @param room room
     * @return true if the room can be filled at random, i.e. it was not created from a snippet
     */
    public static boolean isRoomUsable(final DungeonMap map, final Rectangle room) {
        return !map.snippetRooms.contains(room);
    }

    /**
     * @param map  map
     * @param room room
     * @return true if the room lies within the bounds of the map
     */
    public static boolean isRoomOnMap(final DungeonMap map, final Rectangle room) {
        return map.bounds.contains(room.location)
                && map.bounds.contains(room.location.translate(room.size.width - 1, room.size.height - 1));
    }

    /**
     * @param position map position
     * @param map      map
     * @return true for a wall between two walkable fields, where a door could be placed
     */
    public static boolean isDoorCandidate(final Point2 position, final DungeonMap map) {
        return map.getTile(position) == TileType.WALL
                && (!isWall(map, position, Direction.NORTH) && !isWall(map, position, Direction.SOUTH)
                || !isWall(map, position, Direction.EAST) && !isWall(map, position, Direction.WEST));
    }

    /**
     * @param position map position
     * @param map      map
     * @return true for a wall next to a floor field outside of all rooms
     */
    public static boolean isWallOfCorridor(final Point2 position, final DungeonMap map) {
        return map.getTile(position) == TileType.WALL && Stream.of(Direction.MAIN_DIRECTIONS)
                .map(direction -> position.plus(direction.offset))
                .anyMatch(neighbour -> map.getTile(neighbour) == TileType.FLOOR && !isRoomInterior(neighbour, map));
    }

    /**
     * @param map         map
     * @param monsterData kind of monster
     * @return true if the monster may appear on the level of the map
     */
    public static boolean isMonsterPlaceable(final DungeonMap map, final MonsterData monsterData) {
        return map.level >= monsterData.getMinLevel() && map.level <= monsterData.getMaxLevel();
    }

    /**
     * @param position map position
     * @param map      map
     * @return true if the position lies in a room
     */
    public static boolean isRoomInterior(final Point2 position, final DungeonMap map) {
        return map.rooms.stream().anyMatch(room -> room.contains(position));
    }

    /**
     * @param tileType tile type
     * @return true if creatures can walk on it
     */
    public static boolean acceptsTileType(final TileType tileType) {
        return tileType.walkable;
    }

    /**
     * @param tileType tile type
     * @return true if creatures can see through it
     */
    public static boolean selectsTileType(final TileType tileType) {
        return tileType.transparent;
    }

    /**
     * Place a tile of a piece of room equipment.
     *
     * @param map       map
     * @param equipment piece of room equipment
     * @param rotation  rotation of the piece in degrees
     * @param position  position of the piece
     * @param tile      tile of the piece
     */
    public static void placeEquipment(final DungeonMap map, final RoomEquipment equipment, final Integer rotation, final Point2 position, final RoomEquipment.TileDefinition tile) {
        final Point2 tilePosition = rotatePoint(equipment.getRectangle(), rotation, Point2.of(tile.getX(), tile.getY()));

        placeItem(map.game, map, tile.getImageName(), position.plus(tilePosition), tile.isBlocking(), rotation + tile.getRotation());
    }

    /**
     * @param tile tile of a piece of room equipment
     * @return the tile's position within the piece
     */
    public static Point2 fromTileDefinition(final RoomEquipment.TileDefinition tile) {
        return Point2.of(tile.getX(), tile.getY());
    }

    /**
     * @param index index of a direction
     * @return the direction
     */
    public static Direction fromIndex(final Integer index) {
        return Direction.values()[index];
    }

    /**
     * @param map       map
     * @param position  map position
     * @param direction direction
     * @return true if the neighbour in the direction is walkable
     */
    public static boolean testDirection(final DungeonMap map, final Point2 position, final Direction direction) {
        return map.getTile(position.plus(direction.offset)).walkable;
    }

    /**
     * @param map      map
     * @param area     area
     * @param position map position
     * @return true if the position lies in the area and is walkable
     */
    public static boolean testTileInArea(final DungeonMap map, final Rectangle area, final Point2 position) {
        return area.contains(position) && map.getTile(position).walkable;
    }

    /**
     * @param visited  positions already visited
     * @param map      map
     * @param position map position
     * @return true if the position was not yet visited and is walkable
     */
    public static boolean testTileWithVisited(final HashSet visited, final DungeonMap map, final Point2 position) {
        return !visited.contains(position) && map.getTile(position).walkable;
    }

    /**
     * @param area     area covered by the grid
     * @param grid     grid of marks, indexed [y][x] relative to the area
     * @param position map position
     * @return true if the position lies in the area and is not yet marked
     */
    public static boolean testTileInGrid(final Rectangle area, final int[][] grid, final Point2 position) {
        return area.contains(position) && grid[position.y - area.location.y][position.x - area.location.x] == 0;
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getNeighbourIn(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position map position
     * @param offset   offset
     * @return the position moved by the offset
     */
    public static Point2 getShiftedPosition(final Point2 position, final Point2 offset) {
        return position.plus(offset);
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getAdjacentField(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position  map position
     * @param direction direction
     * @return the neighbouring field in the direction
     */
    public static Point2 getFieldTowards(final Point2 position, final Direction direction) {
        return position.plus(direction.offset);
    }

    /**
     * @param position map position
     * @param region   region
     * @return true if the position lies in the region
     */
    public static boolean isRegionAround(final Point2 position, final Rectangle region) {
        return region.contains(position);
    }

    /**
     * @param position      a position
     * @param otherPosition another position
     * @return true if both are the same
     */
    public static boolean matchesPosition(final Point2 position, final Point2 otherPosition) {
        return position.equals(otherPosition);
    }

    /**
     * @param room room
     * @return the number of fields of the room
     */
    public static int areaOf(final Rectangle room) {
        return room.size.width * room.size.height;
    }

    /**
     * @param entry room with its weight
     * @return the number of fields of the room times its weight
     */
    public static int weightedArea(final Map.Entry entry) {
        return areaOf((Rectangle) entry.getKey()) * (Integer) entry.getValue();
    }
}
