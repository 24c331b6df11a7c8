package de.peldatec.dungeoncrawl.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.util.Point2;
import app.common.util.Rectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

/**
 * The shadow casting that decides what the hero sees and what light sources reach, and the line
 * of sight on a level.
 */
@RunWith(RobolectricTestRunner.class)
public class LightingMapTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    private static LightingMap lightOn(final float[][] blocking, final Point2 origin, final float radius) {
        final LightingMap map = new LightingMap();

        // the same falloff as the dungeon map's shadow casting
        map.falloff = (dx, dy) -> (float) Math.sqrt(dy * dy + dx * dx);
        map.blocking = blocking;
        map.origin = origin;
        map.radius = radius;
        map.strength = 1;
        map.computeVisibility();
        return map;
    }

    @Test
    public void lightFallsOffWithDistanceAndStopsAtWalls() {
        // an open 9x9 room: full strength at the origin, falling off linearly, dark beyond the radius
        final float[][] open = new float[9][9];
        LightingMap map = lightOn(open, Point2.of(4, 4), 4);
        assertEquals(1f, map.visibility[4][4], 0.001f);
        assertEquals(0.5f, map.visibility[6][4], 0.001f);
        assertEquals(0.5f, map.visibility[4][2], 0.001f);
        assertEquals(0f, map.visibility[8][8], 0.001f);

        // a wall column at x = 5: the wall itself is lit, everything behind it stays dark
        final float[][] walled = new float[9][9];
        for (int y = 0; y < 9; y++) {
            walled[5][y] = 1;
        }
        map = lightOn(walled, Point2.of(4, 4), 8);
        assertTrue(map.visibility[5][4] > 0);
        for (int x = 6; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                assertEquals("behind the wall " + x + "," + y, 0f, map.visibility[x][y], 0f);
            }
        }
        // the side of the origin is lit up to the walls of the grid
        assertTrue(map.visibility[0][0] > 0 && map.visibility[0][8] > 0);

        // a single pillar casts a shadow straight behind it, not beside it
        final float[][] pillar = new float[9][9];
        pillar[4][2] = 1;
        map = lightOn(pillar, Point2.of(4, 4), 8);
        assertTrue(map.visibility[4][2] > 0);
        assertEquals(0f, map.visibility[4][0], 0f);
        assertTrue(map.visibility[1][0] > 0);

        // light passes what blocks less than fully, such as a half-transparent field
        final float[][] haze = new float[9][9];
        for (int y = 0; y < 9; y++) {
            haze[5][y] = 0.5f;
        }
        map = lightOn(haze, Point2.of(4, 4), 8);
        assertTrue(map.visibility[7][4] > 0);

        // an origin outside the map lights nothing
        map = lightOn(new float[9][9], Point2.of(12, 4), 8);
        for (final float[] column : map.visibility) {
            for (final float value : column) {
                assertEquals(0f, value, 0f);
            }
        }
    }

    @Test
    public void lineOfSightStopsAtWallsAndClosedDoors() {
        final DungeonCrawlGame game = GameHarness.game(GameHarness.launch());
        game.setLevel(1);
        game.loadLevel();
        final DungeonCrawlTileMap map = game.getOrLoadMap();
        final DungeonMap level = map.getMapDefinition();

        // across a room from corner to corner, but not through its wall
        final Rectangle room = level.rooms.get(0);
        final Point2 corner = room.location;
        assertTrue(map.isLineOfSightBetween(corner, Point2.of(corner.x + room.size.width - 1, corner.y + room.size.height - 1)));
        for (int y = corner.y; y < corner.y + room.size.height; y++) {
            final Point2 wall = Point2.of(corner.x - 1, y);
            if (level.getTile(wall) == TileType.WALL && corner.x > 1) {
                assertFalse(map.isLineOfSightBetween(Point2.of(corner.x, y), Point2.of(corner.x - 2, y)));
            }
        }

        // a closed door blocks the sight, an open one does not
        DoorSprite door = null;
        for (final GameSprite sprite : map.getGameSprites()) {
            if (door == null && sprite instanceof DoorSprite && ((DoorSprite) sprite).isClosed() && !sprite.isHidden()) {
                door = (DoorSprite) sprite;
            }
        }
        final Point2 at = door.getTileLocation();
        final Point2 side = DoorSprite.canPassHorizontally(at, level) ? Point2.of(1, 0) : Point2.of(0, 1);
        assertFalse(map.isLineOfSightBetween(at.subtract(side), at.plus(side)));
        door.getLockData().setOpeningState(DoorOpeningState.OPEN);
        assertTrue(map.isLineOfSightBetween(at.subtract(side), at.plus(side)));
    }
}
