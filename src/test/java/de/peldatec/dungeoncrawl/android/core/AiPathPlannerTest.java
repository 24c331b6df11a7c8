/*
 * Checks the hero's route planner on level 1 of a launched game. It first walks a route from the
 * up stairs to the down stairs step by step, then tests a closed door. The planner runs on the
 * map's full graph and on a sub-graph built by heroGraph for the hero's moves. closedDoor picks
 * the door, and fields turns each route's nodes into tiles for comparison.
 */
package de.peldatec.dungeoncrawl.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.common.util.Point2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.SizeCostRule;
import de.peldatec.dungeoncrawl.android.map.TileGraph;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import pathfinding.Node;

/**
 * The routes the hero's moves follow: along the map's graph, around walls and closed doors.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPathPlannerTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so each test shuts down the
        // harness it launched.
        GameHarness.close();
    }

    @Test
    public void routesGoAroundWallsAndClosedDoors() {
        final DungeonCrawlGame game = GameHarness.game(GameHarness.launch());
        // The level is set before it is loaded, so the map read below belongs to level 1.
        game.setLevel(1);
        game.loadLevel();
        final DungeonCrawlTileMap map = game.getOrLoadMap();
        final DungeonMap level = map.getMapDefinition();
        final AiPathPlanner planner = game.getMovementHandler();

        // across the level: each step an edge of the map, never onto a wall nor cutting a wall's corner
        final List<Point2> route = fields(planner.findPath(map.getGraph(), level.stairsUp, level.stairsDown, 1));
        assertEquals(level.stairsUp, route.get(0));
        assertEquals(level.stairsDown, route.get(route.size() - 1));
        for (int i = 1; i < route.size(); i++) {
            final Point2 from = route.get(i - 1);
            final Point2 to = route.get(i);
            assertTrue(level.getTile(to).walkable);
            // A step may change x and y by one each, so diagonal steps are allowed.
            assertTrue(Math.abs(to.x - from.x) <= 1 && Math.abs(to.y - from.y) <= 1);
            // For a diagonal step from (3,4) to (4,5), the tiles (4,4) and (3,5) must both be
            // walkable. For a straight step these two tiles are simply from and to.
            assertTrue(from + " -> " + to, level.getTile(Point2.of(to.x, from.y)).walkable && level.getTile(Point2.of(from.x, to.y)).walkable);
        }
        // no route into a wall
        assertNull(planner.findPath(map.getGraph(), level.stairsUp, Point2.of(0, 0), 1));

        // a closed door blocks the hero's route graph: the route between its two sides goes around it
        final DoorSprite door = closedDoor(map);
        final Point2 at = door.getTileLocation();
        // The door is approached from its two open sides: left and right when it can be passed
        // horizontally, otherwise above and below.
        final Point2 side = DoorSprite.canPassHorizontally(at, level) ? Point2.of(1, 0) : Point2.of(0, 1);
        final Point2 before = at.subtract(side);
        final Point2 after = at.plus(side);
        // On the map's full graph the door tile is still a node, so the shortest route crosses it
        // directly.
        assertEquals(Arrays.asList(before, at, after), fields(planner.findPath(map.getGraph(), before, after, 1)));
        final List<Node> around = planner.findPath(heroGraph(map, before, after), before, after, 1);
        // On the hero's graph, either no route exists, or the route avoids the door tile and so
        // needs more than three tiles.
        assertTrue(around == null || !fields(around).contains(at) && around.size() > 3);

        // once open it is passed through again
        door.getLockData().setOpeningState(DoorOpeningState.OPEN);
        // heroGraph is rebuilt here, so it reflects the door's new open state.
        assertEquals(Arrays.asList(before, at, after), fields(planner.findPath(heroGraph(map, before, after), before, after, 1)));
    }

    /** The graph the hero's moves are planned on, as DungeonCrawlGame derives it. */
    private static TileGraph heroGraph(final DungeonCrawlTileMap map, final Point2 from, final Point2 to) {
        return map.getGraph().copy().createSubGraph(new SizeCostRule(2), Arrays.asList(to, from), Collections.emptySet());
    }

    private static DoorSprite closedDoor(final DungeonCrawlTileMap map) {
        for (final GameSprite sprite : map.getGameSprites()) {
            if (sprite instanceof DoorSprite && ((DoorSprite) sprite).isClosed() && !sprite.isHidden()) {
                return (DoorSprite) sprite;
            }
        }
        // Fails the test when the level has no visible closed door.
        throw new AssertionError("no closed door");
    }

    private static List<Point2> fields(final List<Node> path) {
        // A null route fails with this message instead of a NullPointerException in the loop.
        assertNotNull("no route", path);
        final List<Point2> fields = new ArrayList<>();
        for (final Node node : path) {
            // The cast assumes each node holds a Point2; any other value fails with
            // ClassCastException.
            fields.add((Point2) node.value);
        }
        return fields;
    }
}
