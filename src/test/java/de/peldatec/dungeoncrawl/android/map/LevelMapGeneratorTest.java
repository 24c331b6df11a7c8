/*
 * Loads the town and levels 1 to 6 through a launched game and checks the structure of each map:
 * the town against fixed values of its predefined layout, each generated level for its size, outer
 * wall, stairs, teleporter, reachability in its tile graph and door placement. middle gives a
 * room's centre tile, used to measure how far apart the two stairs rooms lie.
 */
package de.peldatec.dungeoncrawl.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.common.util.Point2;
import app.common.util.Rectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.NPCSprite;

/**
 * The rules every map the generator makes keeps, for the predefined town and generated dungeon
 * levels alike.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelMapGeneratorTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    @Test
    public void everyRoomIsReachableAndTheStairsArePlaced() throws Exception {
        final DungeonCrawlGame game = GameHarness.game(GameHarness.launch());

        // the town is the predefined map of its level definition
        final DungeonMap town = DungeonCrawlGame.loadMapForLevelOf(game, 0).getMapDefinition();
        assertEquals(24, town.getWidth());
        assertEquals(Point2.of(4, 8), town.startPosition);
        assertTrue(town.npcs.get(Point2.of(14, 3)) instanceof NPCSprite.MerchantSprite);
        assertTrue(town.getPositionsOf(TileType.STAIRS_UP).isEmpty());
        assertEquals(1, town.getPositionsOf(TileType.STAIRS_DOWN).size());

        for (int number = 1; number <= 6; number++) {
            final DungeonCrawlTileMap map = DungeonCrawlGame.loadMapForLevelOf(game, number);
            final DungeonMap level = map.getMapDefinition();
            final TileGraph graph = map.getGraph();
            final String name = "level " + number;

            // an odd square that grows every second level, walled all around
            assertEquals(name, number / 2 * 2 + 31, level.getWidth());
            assertEquals(name, level.getWidth(), level.getHeight());
            for (final Point2 p : level.bounds.points()) {
                // inflate(-1) shrinks the bounds by one on each side, so the points outside it are
                // the one-tile border.
                if (!level.bounds.inflate(-1).contains(p)) {
                    assertEquals(name + " " + p, TileType.WALL, level.getTile(p));
                }
            }

            // one stairs up, one stairs down in another room a quarter of the diagonal away, one teleporter
            assertEquals(name, 1, level.getPositionsOf(TileType.STAIRS_UP).size());
            assertEquals(name, 1, level.getPositionsOf(TileType.STAIRS_DOWN).size());
            assertEquals(name, 1, level.getPositionsOf(TileType.TELEPORTER).size());
            final Rectangle upRoom = map.findRoomAt(level.stairsUp);
            final Rectangle downRoom = map.findRoomAt(level.stairsDown);
            assertNotNull(name, upRoom);
            assertNotNull(name, downRoom);
            assertFalse(name, upRoom.equals(downRoom));
            // 1.41 approximates √2, so width × 1.41 / 4 is a quarter of the diagonal: on a 31-wide
            // level the room centres must be at least 10.9 apart.
            assertTrue(name, middle(upRoom).distanceTo(middle(downRoom)) >= level.getWidth() * 1.41 / 4);

            // every room, the stairs down and the teleporter can be reached from the stairs up
            for (final Rectangle room : level.rooms) {
                assertTrue(name + " room " + room, graph.isConnected(level.stairsUp, room.location));
            }
            assertTrue(name, graph.isConnected(level.stairsUp, level.stairsDown));
            assertTrue(name, graph.isConnected(level.stairsUp, level.getPositionsOf(TileType.TELEPORTER).iterator().next()));

            // each door stands in a wall, between two walkable fields
            for (final GameSprite sprite : map.getGameSprites()) {
                if (sprite instanceof DoorSprite) {
                    final Point2 door = sprite.getTileLocation();
                    // A door that can be passed horizontally has its open sides left and right,
                    // otherwise above and below.
                    final Point2 side = DoorSprite.canPassHorizontally(door, level) ? Point2.of(1, 0) : Point2.of(0, 1);
                    assertTrue(name + " door " + door, level.getTile(door.plus(side)).walkable && level.getTile(door.subtract(side)).walkable);
                    // Swapping side's x and y gives the perpendicular direction, so (1, 0) becomes
                    // (0, 1); only one wall neighbour is checked.
                    assertFalse(name + " door " + door, level.getTile(door.plus(Point2.of(side.y, side.x))).walkable);
                }
            }
        }
    }

    private static Point2 middle(final Rectangle room) {
        // Integer halving: a room at (3, 5) of size 4×3 has middle (5, 6).
        return Point2.of(room.location.x + room.size.width / 2, room.location.y + room.size.height / 2);
    }
}
