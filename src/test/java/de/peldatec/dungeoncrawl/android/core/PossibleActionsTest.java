/*
 * Tests which menu actions DungeonCrawlGame.determinePossibleGameActions offers at a field. The
 * single test waits for the hero to stand on an up staircase of a descended level and clears all
 * monsters. It then moves him with standOn and checks the actions after each change to his hit
 * points, movement type, stun and visibility. Helpers pick spots on the generated map;
 * roomFieldBesideAWall, freeFieldBeside and closedDoor fail with an AssertionError when the map
 * has none.
 */
package de.peldatec.dungeoncrawl.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.util.Point2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * Which actions the action menu, a tap and the quick-action bar offer at a field.
 */
@RunWith(RobolectricTestRunner.class)
public class PossibleActionsTest {

    private DungeonCrawlGame game;

    @After
    public void tearDown() {
        GameHarness.close();
    }

    @Test
    public void actionsDependOnTheFieldAndTheHero() {
        this.game = GameHarness.play("Bob");
        GameHarness.descend(this.game);
        GameHarness.waitFor(() -> this.game.getOrLoadMap().getMapDefinition().getTile(this.game.getHeroSprite().getTileLocation()) == TileType.STAIRS_UP);
        GameHarness.settle(this.game);
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        // Iterating a copy lets removeSprite change the map's monsters without touching the
        // collection being walked.
        for (final MonsterSprite monster : new ArrayList<>(map.getMonsterSprites())) {
            map.removeSprite(monster);
        }
        final DungeonMap level = map.getMapDefinition();
        final HeroSprite hero = this.game.getHeroSprite();
        final PlayerCharacter ch = hero.getCharacter();

        // nothing outside the map
        assertEquals(Collections.emptySet(), actionsAt(Point2.of(-1, 3)));

        // at the hero's own field: the character, waiting, stalking; resting only when wounded,
        // self-healing only with more than half the hit points lost
        final Point2 at = roomFieldBesideAWall(map);
        standOn(at);
        assertEquals(at, hero.getTileLocation());
        assertTrue(actionsAt(at).containsAll(Arrays.asList(MenuAction.CHARACTER, MenuAction.SKIP, MenuAction.STALK)));
        assertFalse(actionsAt(at).contains(MenuAction.MOVE));
        assertFalse(actionsAt(at).contains(MenuAction.REST));
        // One lost hit point already offers REST. HEALING needs a further loss of half the value
        // getHits() returns at that point.
        ch.apply(Damage.create().withHits(1));
        assertTrue(actionsAt(at).contains(MenuAction.REST));
        assertFalse(actionsAt(at).contains(MenuAction.HEALING));
        ch.apply(Damage.create().withHits(ch.getHits() / 2));
        assertTrue(actionsAt(at).contains(MenuAction.HEALING));
        // In stalking mode WALK takes the place of STALK in the offered actions.
        ch.setMovementType(MovementType.STALK);
        assertTrue(actionsAt(at).contains(MenuAction.WALK));
        assertFalse(actionsAt(at).contains(MenuAction.STALK));
        ch.setMovementType(MovementType.WALK);

        // a wall beside the hero can be searched, not entered; one farther away is walked towards
        final Point2 wall = wallBeside(level, at);
        assertTrue(actionsAt(wall).contains(MenuAction.SEARCH));
        assertFalse(actionsAt(wall).contains(MenuAction.MOVE));
        // wallBeside only returns a wall with another wall behind it, so one more step in the same
        // direction lands on a wall too. For example, at (5,5) with the wall at (6,5), the step is
        // (1,0) and farWall is (7,5).
        final Point2 farWall = wall.plus(wall.subtract(at));
        assertTrue(actionsAt(farWall).contains(MenuAction.MOVE));
        assertFalse(actionsAt(farWall).contains(MenuAction.SEARCH));

        // a closed door beside the hero is operated, except by a stunned hero
        final DoorSprite door = closedDoor(map);
        // The hero is teleported to a free field beside the door, found in the main directions.
        standOn(freeFieldBeside(map, door.getTileLocation()));
        final Collection<MenuAction> atDoor = actionsAt(door.getTileLocation());
        // Either way of opening is accepted; the failure message lists the actions actually
        // offered.
        assertTrue(atDoor.toString(), atDoor.contains(MenuAction.OPERATE) || atDoor.contains(MenuAction.BREAK_OPEN));
        // A stun of 3 removes both ways of opening, and the stun is left on for the rest of the
        // test.
        ch.apply(Damage.create().withStun(3));
        assertFalse(actionsAt(door.getTileLocation()).contains(MenuAction.OPERATE));
        assertFalse(actionsAt(door.getTileLocation()).contains(MenuAction.BREAK_OPEN));

        // nothing at all while the hero is not shown
        hero.setVisibilityState(VisibilityState.INVISIBLE);
        assertEquals(Collections.emptySet(), actionsAt(hero.getTileLocation()));
        hero.setVisibilityState(VisibilityState.VISIBLE);
    }

    /**
     * Copying into a HashSet makes order and duplicates irrelevant. It also lets assertEquals
     * compare with Collections.emptySet(), since sets are equal by content.
     */
    private Collection<MenuAction> actionsAt(final Point2 field) {
        return new java.util.HashSet<>(DungeonCrawlGame.determinePossibleGameActions(this.game, field));
    }

    /**
     * Teleports the hero, recomputes his visible fields and lets the harness idle before any
     * actions are asked for.
     */
    private void standOn(final Point2 field) {
        this.game.getHeroSprite().moveTo(field, MovementType.TELEPORT);
        this.game.getHeroSprite().updateVisibleFields();
        GameHarness.idle();
    }

    /** A free floor field of a room with a wall straight beside it. */
    private static Point2 roomFieldBesideAWall(final DungeonCrawlTileMap map) {
        // Searches the room around the first up-stairs position of the map and returns the first
        // free FLOOR point for which wallBeside finds a wall.
        for (final Point2 p : map.findRoomAt(map.getMapDefinition().getPositionsOf(TileType.STAIRS_UP).iterator().next()).points()) {
            if (map.isFreePosition(p) && map.getMapDefinition().getTile(p) == TileType.FLOOR && wallBeside(map.getMapDefinition(), p) != null) {
                return p;
            }
        }
        throw new AssertionError("no field beside a wall");
    }

    /**
     * Returns the first neighbour, in the order of the main directions, that is a wall with a
     * second wall straight behind it, or null if there is none. The second wall is what puts
     * farWall in the test on a wall.
     */
    private static Point2 wallBeside(final DungeonMap level, final Point2 field) {
        for (final Direction direction : Direction.MAIN_DIRECTIONS) {
            final Point2 next = field.plus(direction.offset);
            if (level.getTile(next) == TileType.WALL && level.getTile(next.plus(direction.offset)) == TileType.WALL) {
                return next;
            }
        }
        return null;
    }

    private static Point2 freeFieldBeside(final DungeonCrawlTileMap map, final Point2 field) {
        // Returns the first free neighbour in the order of Direction.MAIN_DIRECTIONS.
        for (final Direction direction : Direction.MAIN_DIRECTIONS) {
            final Point2 next = field.plus(direction.offset);
            if (map.isFreePosition(next)) {
                return next;
            }
        }
        throw new AssertionError("no free field beside " + field);
    }

    private static DoorSprite closedDoor(final DungeonCrawlTileMap map) {
        // Returns the first sprite on the map that is a door, closed and not hidden, in the order
        // getGameSprites yields them.
        for (final GameSprite sprite : map.getGameSprites()) {
            if (sprite instanceof DoorSprite && ((DoorSprite) sprite).isClosed() && !sprite.isHidden()) {
                return (DoorSprite) sprite;
            }
        }
        throw new AssertionError("no closed door");
    }
}
