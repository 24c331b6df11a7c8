package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.util.Point2;
import app.spell.AiAction;
import app.spell.MoveAction;
import app.spell.MoveResult;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import main.GameActivity;

/**
 * The jobs of moving through the dungeon: level generation, the game loop, the map's gestures,
 * the quick-action bar, moving, stairs, teleporters and what the hero sees.
 */
@RunWith(RobolectricTestRunner.class)
public class DungeonTest {

    private DungeonCrawlGame game;

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** The town's stairs lead to a level generated from its definition, the same from the same seed. */
    @Test
    public void aNewLevelIsGeneratedFromItsDefinition() throws Exception {
        enterDungeon(false);
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        final DungeonMap level = map.getMapDefinition();

        assertEquals(1, level.level);
        assertEquals(31, level.getWidth());
        assertEquals(TileType.STAIRS_UP, level.getTile(level.stairsUp));
        assertEquals(TileType.STAIRS_DOWN, level.getTile(level.stairsDown));
        assertEquals(level.stairsUp, hero().getTileLocation());
        assertEquals(1, level.getPositionsOf(TileType.TELEPORTER).size());
        assertTrue(level.rooms.size() > 3);
        // the level definition's snippet: a room with a chest in its corner
        assertNotNull(map.getSpriteOfTypeAt(ChestSprite.class, Point2.of(11, 11)));
        assertTrue(count(DoorSprite.class) > 0 && count(MonsterSprite.class) > 0 && count(ChestSprite.class) > 1);

        // the level comes from its number and the dungeon's number: generated again it is the same
        final DungeonMap again = DungeonCrawlGame.loadMapForLevelOf(this.game, 1).getMapDefinition();
        for (final Point2 p : level.bounds.points()) {
            assertEquals(p.toString(), level.getTile(p), again.getTile(p));
        }
    }

    /** Each action of the hero takes a game round, and every 4th round the hero regains hit points. */
    @Test
    public void roundsPassAndEveryFourthRoundTheHeroRegenerates() {
        enterDungeon(true);
        final PlayerCharacter ch = hero().getCharacter();
        ch.apply(Damage.create().withHits(4));
        final int wounds = ch.getDamageTaken().getHits();
        assertTrue(ch.getHitsRefreshRate() > 0);

        do {
            final int round = this.game.getGameRounds();
            DungeonCrawlGame.queueGameActionFor(this.game, MenuAction.SKIP, hero().getTileLocation());
            assertTrue(GameHarness.waitFor(() -> this.game.getGameRounds() == round + 1));
            // the counter moves before the round's regeneration: wait for the round's end too
            assertTrue(GameHarness.settle(this.game));
            if (this.game.getGameRounds() % 4 != 0) {
                assertEquals(wounds, ch.getDamageTaken().getHits());
            }
        } while (this.game.getGameRounds() % 4 != 0);
        assertEquals(Math.max(0, wounds - ch.getHitsRefreshRate()), ch.getDamageTaken().getHits());
    }

    /** A tap runs the first action at the field, a long press shows all of them, pinching zooms. */
    @Test
    public void tapLongPressAndPinchOnTheMap() {
        enterDungeon(true);
        final View view = this.game.getScreen();
        final Point2 next = freeFieldBeside(hero().getTileLocation());

        // tap: the hero walks to the field
        final long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, centerOf(next));
        touch(view, MotionEvent.ACTION_UP, down, centerOf(next));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        assertTrue(GameHarness.waitFor(() -> hero().getTileLocation().equals(next)));
        GameHarness.settle(this.game);

        // long press on the hero: the menu of the actions there; waiting takes a round
        longPress(view, hero().getTileLocation());
        final int round = this.game.getGameRounds();
        pick(MenuAction.SKIP, MenuAction.CHARACTER);
        assertTrue(GameHarness.waitFor(() -> this.game.getGameRounds() == round + 1));

        // the menu item "character options" shows the same menu at the hero
        ((GameActivity) this.game.getContext()).onOptionsItemSelected(new RoboMenuItem(105));
        GameHarness.idle();
        assertTrue(entries(GameHarness.showingDialog()).contains(MenuAction.SKIP));
        GameHarness.showingDialog().dismiss();

        // spreading two fingers zooms in up to 1.2, pinching them zooms out down to 0.45
        pinch(view, 40, 300);
        pinch(view, 40, 300);
        assertEquals(1.2f, this.game.getDynamicScale(), 0.001f);
        for (int i = 0; i < 4; i++) {
            pinch(view, 300, 40);
        }
        assertEquals(0.45f, this.game.getDynamicScale(), 0.001f);
    }

    /** The bar offers the actions at the hero's field and runs them there. */
    @Test
    public void quickActionBarRunsActionsAtTheHero() {
        enterDungeon(true);
        final LinearLayout bar = this.game.getContext().findViewById(R.id.quickActionBar);
        GameHarness.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(button(bar, MenuAction.CHARACTER).isEnabled());

        final int round = this.game.getGameRounds();
        button(bar, MenuAction.SKIP).performClick();
        assertTrue(GameHarness.waitFor(() -> this.game.getGameRounds() == round + 1));

        // stalking swaps the stalk button for the walk button
        button(bar, MenuAction.STALK).performClick();
        GameHarness.idle();
        assertEquals(MovementType.STALK, hero().getCharacter().getMovementType());
        assertNull(button(bar, MenuAction.STALK));
        button(bar, MenuAction.WALK).performClick();
        GameHarness.idle();
        assertEquals(MovementType.WALK, hero().getCharacter().getMovementType());
    }

    /** MOVE walks the shortest route around walls; RUN takes the same route running. */
    @Test
    public void moveWalksTheShortestRouteAroundWalls() {
        enterDungeon(true);
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        final Point2 start = hero().getTileLocation();
        final Point2 target = farthestFreeFieldInRoom(start);

        final List<Point2> route = plan(MenuAction.MOVE, target, MovementType.WALK);
        // one step per field, never through a wall, and never longer than the larger distance
        assertEquals(Math.max(Math.abs(target.x - start.x), Math.abs(target.y - start.y)), route.size());
        Point2 from = start;
        for (final Point2 step : route) {
            assertTrue(from + " -> " + step, map.getGraph().hasEdgeFromTo(from, step));
            from = step;
        }
        assertEquals(target, from);
        assertTrue(GameHarness.waitFor(() -> hero().getTileLocation().equals(target)));
        GameHarness.settle(this.game);

        final List<Point2> back = plan(MenuAction.RUN, start, MovementType.RUN);
        assertEquals(start, back.get(back.size() - 1));
        assertTrue(GameHarness.waitFor(() -> hero().getTileLocation().equals(start)));
    }

    /** The stairs lead down and up; a level comes back as it was left, a cleared one repopulated long after. */
    @Test
    public void stairsLeadDownAndUpAndLevelsComeBackAsLeft() {
        enterDungeon(true);
        final Point2 stairsUp = hero().getTileLocation();
        assertTrue(this.game.getSerializedMapLevels().containsKey(0));

        // up: back on the town's stairs down, level 1 stored
        use(MenuAction.CLIMB_STAIRS, stairsUp, 0, TileType.STAIRS_DOWN);
        assertTrue(this.game.getSerializedMapLevels().containsKey(1));
        assertEquals(1, this.game.getMaxLevel());

        // down again: level 1 as it was left, without the monsters taken away
        use(MenuAction.CLIMB_STAIRS, hero().getTileLocation(), 1, TileType.STAIRS_UP);
        assertEquals(stairsUp, hero().getTileLocation());
        assertEquals(0, count(MonsterSprite.class));

        // left cleared and entered again long after, it is repopulated
        use(MenuAction.CLIMB_STAIRS, stairsUp, 0, TileType.STAIRS_DOWN);
        this.game.setGameRounds(this.game.getGameRounds() + 5000);
        use(MenuAction.CLIMB_STAIRS, hero().getTileLocation(), 1, TileType.STAIRS_UP);
        GameHarness.idle();
        // new monsters are drawn, each empty room takes its own by chance, and the level is no longer cleared
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        assertTrue(map.getMapDefinition().monsters.values().containsAll(map.getMonsterSprites()));
        assertEquals(-1, map.getLastClearedOnGameRound());
        assertEquals(this.game.getContext().getString(R.string.msg_levelRepopulated), ShadowToast.getTextOfLatestToast());
    }

    /** A level's teleporter leads to the town's main teleporter, which leads back or lets the player choose. */
    @Test
    public void teleportersLeadToTheTownAndBack() {
        enterDungeon(true);
        final Point2 teleporter = teleporter();
        use(MenuAction.USE_TELEPORTER, teleporter, 0, TileType.MAIN_TELEPORTER);
        final Point2 main = hero().getTileLocation();
        assertEquals(1, this.game.getActiveTeleportPoint().getDungeonLevel());

        // with one teleporter seen, the main teleporter leads straight back to it
        use(MenuAction.USE_TELEPORTER, main, 1, TileType.TELEPORTER);
        GameHarness.settle(this.game);
        assertNull(this.game.getActiveTeleportPoint());
        // the game queues an auto-play step after this jump, which outside auto-play ends at once
        GameHarness.answerDialogs();

        // with two seen, the player chooses where to go
        use(MenuAction.CLIMB_STAIRS, this.game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).iterator().next(), 2, TileType.STAIRS_UP);
        removeMonsters();
        use(MenuAction.USE_TELEPORTER, teleporter(), 0, TileType.MAIN_TELEPORTER);
        standOn(freeFieldBeside(main));
        DungeonCrawlGame.queueGameActionFor(this.game, MenuAction.USE_TELEPORTER, main);
        assertTrue(GameHarness.waitFor(() -> GameHarness.showingDialog() != null));
        final ListView levels = ((AlertDialog) GameHarness.showingDialog()).getListView();
        assertEquals("2", levels.getAdapter().getItem(0));
        assertEquals("1", levels.getAdapter().getItem(1));
        levels.performItemClick(null, 1, 1);
        assertTrue(GameHarness.waitFor(() -> this.game.getLevel() == 1 && arrivedOn(TileType.TELEPORTER)));
        assertEquals(teleporter, hero().getTileLocation());
        assertNull(this.game.getActiveTeleportPoint());
    }

    /** The hero sees the lit fields in sight, not behind walls; fields seen before stay half shown. */
    @Test
    public void theHeroSeesWhatIsInSightOnly() {
        // in the town the sun lights the stairs far beyond the hero's vision range
        this.game = GameHarness.play("Bob");
        final DungeonCrawlTileMap town = this.game.getOrLoadMap();
        final Point2 stairs = town.getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).iterator().next();
        assertTrue(stairs.distanceTo(hero().getTileLocation()) > hero().getCharacter().getVisionRange());
        assertEquals(VisibilityState.VISIBLE, town.getTileAt(stairs).getVisibilityState());
        assertFalse(town.isUseStrongBrightnessAndContrastIncrease());

        // in the dungeon, with stronger contrast
        GameHarness.descend(this.game);
        GameHarness.waitFor(() -> arrivedOn(TileType.STAIRS_UP));
        removeMonsters();
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        assertTrue(map.isUseStrongBrightnessAndContrastIncrease());
        final DungeonMap level = map.getMapDefinition();
        final Point2 at = hero().getTileLocation();

        final int range = hero().getCharacter().getVisionRange();
        final float[][] light = map.getIlluminationMap();
        assertTrue(map.getTileAt(at).isVisible());
        assertEquals(VisibilityState.INVISIBLE, map.getTileAt(level.stairsDown).getVisibilityState());
        // fields are seen within the vision range or where a light falls on them, but floor in
        // range behind a wall is not
        int seen = 0;
        int hidden = 0;
        for (final Point2 p : level.bounds.points()) {
            if (map.getTileAt(p).getVisibilityState() == VisibilityState.VISIBLE) {
                seen++;
                assertTrue(p + " seen from " + at, p.distanceTo(at) <= range || light[p.x][p.y] > 0);
            } else if (p.distanceTo(at) <= range && level.getTile(p) == TileType.FLOOR) {
                hidden++;
            }
        }
        assertTrue(seen + " seen", seen > 8);
        assertTrue(hidden > 0);

        // out of sight, a field seen before stays half shown
        standOn(level.stairsDown);
        assertEquals(VisibilityState.HALF_TRANSPARENT, map.getTileAt(at).getVisibilityState());
        assertEquals(VisibilityState.VISIBLE, map.getTileAt(level.stairsDown).getVisibilityState());
    }

    // ---------------------------------------------------------------------------------------

    /** Starts a game and takes the stairs down to the first dungeon level, with or without its monsters. */
    private void enterDungeon(final boolean withoutMonsters) {
        this.game = GameHarness.play("Bob");
        GameHarness.descend(this.game);
        GameHarness.waitFor(() -> arrivedOn(TileType.STAIRS_UP));
        GameHarness.answerDialogs();
        if (withoutMonsters) {
            removeMonsters();
        }
    }

    private void removeMonsters() {
        for (final MonsterSprite monster : new ArrayList<>(this.game.getOrLoadMap().getMonsterSprites())) {
            this.game.getOrLoadMap().removeSprite(monster);
        }
    }

    private Point2 teleporter() {
        return this.game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.TELEPORTER).iterator().next();
    }

    /** From beside the field, the hero uses the stairs or teleporter there and arrives on the given level. */
    private void use(final MenuAction action, final Point2 field, final int level, final TileType arrival) {
        standOn(freeFieldBeside(field));
        assertTrue(DungeonCrawlGame.determinePossibleGameActions(this.game, field).contains(action));
        DungeonCrawlGame.queueGameActionFor(this.game, action, field);
        assertTrue(GameHarness.waitFor(() -> this.game.getLevel() == level && arrivedOn(arrival)));
    }

    /** Whether the hero has been placed on a field of the given type of the level loaded now. */
    private boolean arrivedOn(final TileType type) {
        return this.game.getOrLoadMap().getMapDefinition().getTile(hero().getTileLocation()) == type && hero().isVisible();
    }

    private HeroSprite hero() {
        return this.game.getHeroSprite();
    }

    private int count(final Class<? extends GameSprite> type) {
        return (int) this.game.getOrLoadMap().getGameSprites().stream().filter(type::isInstance).count();
    }

    private Point2 freeFieldBeside(final Point2 field) {
        for (final Direction direction : Direction.MAIN_DIRECTIONS) {
            final Point2 next = field.plus(direction.offset);
            if (this.game.getOrLoadMap().isFreePosition(next)) {
                return next;
            }
        }
        throw new AssertionError("no free field beside " + field);
    }

    /** The free field of the hero's room that is farthest from the given field. */
    private Point2 farthestFreeFieldInRoom(final Point2 field) {
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        Point2 best = field;
        for (final Point2 p : map.findRoomAt(field).points()) {
            if (map.isFreePosition(p) && map.getMapDefinition().getTile(p) == TileType.FLOOR && p.distanceTo(field) > best.distanceTo(field)) {
                best = p;
            }
        }
        return best;
    }

    /** Teleports the hero onto the field, as the game places it. */
    private void standOn(final Point2 field) {
        hero().moveTo(field, MovementType.TELEPORT);
        hero().updateVisibleFields();
        GameHarness.idle();
    }

    /**
     * Queues a move with the game loop paused and returns the fields of the route the hero is to
     * take, each step of the given kind of movement.
     */
    private List<Point2> plan(final MenuAction action, final Point2 field, final MovementType movementType) {
        this.game.pause();
        GameHarness.waitFor(() -> this.game.getGameRoundHandler().roundFinished);
        DungeonCrawlGame.queueGameActionFor(this.game, action, field);
        final List<Point2> fields = new ArrayList<>();
        for (final AiAction step : ((MoveResult) hero().peekQueuedAction()).moves) {
            assertEquals(movementType, ((MoveAction) step).movementType);
            fields.add(((MoveAction) step).target);
        }
        this.game.resume();
        return fields;
    }

    /** Screen position of the middle of a field. */
    private Point2 centerOf(final Point2 field) {
        final Point2 corner = this.game.getScreenPositionFor(field);
        final int half = (int) (this.game.getTileSize() * this.game.getDynamicScale() * DungeonCrawlGame.getFixedSizeScaleOf(this.game) / 2);
        return Point2.of(corner.x + half, corner.y + half);
    }

    private static void touch(final View view, final int action, final long downTime, final Point2 at) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at.x, at.y, 0));
    }

    private void longPress(final View view, final Point2 field) {
        final long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, centerOf(field));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, down, centerOf(field));
        GameHarness.idle();
    }

    /** Two fingers at the given distance from each other move to the other distance. */
    private static void pinch(final View view, final float fromSpan, final float toSpan) {
        final long down = SystemClock.uptimeMillis();
        final float middle = view.getWidth() / 2f;
        final float y = view.getHeight() / 2f;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, middle - fromSpan / 2, y, 0));
        for (int step = 0; step <= 6; step++) {
            final float span = fromSpan + (toSpan - fromSpan) * step / 6;
            final int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 2, properties, fingers(middle, y, span), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 140, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, properties, fingers(middle, y, toSpan), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 160, MotionEvent.ACTION_UP, middle - toSpan / 2, y, 0));
    }

    private static MotionEvent.PointerCoords[] fingers(final float middle, final float y, final float span) {
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = middle + (i == 0 ? -span : span) / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return coords;
    }

    private static List<Object> entries(final Dialog menu) {
        assertNotNull("no action menu", menu);
        final ListView list = ((AlertDialog) menu).getListView();
        final List<Object> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i));
        }
        return entries;
    }

    /** Checks that the action menu shows all the given actions and picks the first. */
    private void pick(final MenuAction action, final MenuAction... others) {
        final Dialog menu = GameHarness.showingDialog();
        final List<Object> entries = entries(menu);
        assertTrue(action + " not in " + entries, entries.contains(action));
        for (final MenuAction other : others) {
            assertTrue(other + " not in " + entries, entries.contains(other));
        }
        final ListView list = ((AlertDialog) menu).getListView();
        list.performItemClick(null, entries.indexOf(action), entries.indexOf(action));
        menu.dismiss();
        GameHarness.idle();
    }

    private static View button(final LinearLayout bar, final MenuAction action) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (action.equals(bar.getChildAt(i).getTag())) {
                return bar.getChildAt(i);
            }
        }
        return null;
    }
}
