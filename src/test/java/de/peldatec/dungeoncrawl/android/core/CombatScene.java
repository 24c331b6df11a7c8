package de.peldatec.dungeoncrawl.android.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.common.util.Point2;
import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import popup.PopupEntry;

/**
 * Test helper for fights on a running generated level: places monsters the way the summoning
 * spells do and picks entries of the game's popup menus as a player does.
 */
public final class CombatScene {

    private CombatScene() {
    }

    /**
     * Pauses the game loop, removes the level's own monsters and finds a direction in which the
     * hero has the given number of free tiles in a row; where he stands has no such room, he is
     * teleported to the nearest tile that has it, as the Teleport spell moves him.
     */
    public static Direction quietLevel(final DungeonCrawlGame game, final int freeTiles) {
        GameHarness.settle(game);
        game.pause();
        final DungeonCrawlTileMap map = game.getOrLoadMap();
        final Point2 start = game.getHeroSprite().getTileLocation();
        final List<Point2> places = new ArrayList<>(map.getMapDefinition().bounds.points());

        for (final MonsterSprite monster : new ArrayList<>(map.getMonsterSprites())) {
            map.removeSprite(monster);
        }
        places.sort(Comparator.comparingDouble(tile -> tile.distanceTo(start)));
        for (final Point2 place : places) {
            for (final Direction direction : Direction.MAIN_DIRECTIONS) {
                boolean free = place.equals(start) || map.isFreePosition(place);

                for (int i = 1; i <= freeTiles; i++) {
                    free &= map.isFreePosition(place.plus(direction.offset.scale(i)));
                }
                if (free) {
                    game.getHeroSprite().moveTo(place, MovementType.TELEPORT);
                    return direction;
                }
            }
        }
        throw new AssertionError("no room on the level");
    }

    /** The tile the given number of steps from the hero in the direction. */
    public static Point2 tileAt(final DungeonCrawlGame game, final Direction direction, final int steps) {
        return game.getHeroSprite().getTileLocation().plus(direction.offset.scale(steps));
    }

    /** A free tile the hero sees, at a distance from the hero between the given bounds. */
    public static Point2 tileInSight(final DungeonCrawlGame game, final double min, final double max) {
        final DungeonCrawlTileMap map = game.getOrLoadMap();
        final Point2 from = game.getHeroSprite().getTileLocation();

        for (final Point2 tile : map.getMapDefinition().bounds.points()) {
            final double distance = tile.distanceTo(from);

            if (distance >= min && distance <= max && map.isFreePosition(tile) && game.getHeroSprite().canSee(tile)
                    && map.isLineOfSightBetween(from, tile)) {
                return tile;
            }
        }
        throw new AssertionError("no free tile in sight between " + min + " and " + max + " from " + from);
    }

    /** Places a monster of the given name on the tile, as DecoySpell places its decoy. */
    public static MonsterSprite place(final DungeonCrawlGame game, final String name, final Point2 tile) {
        final MonsterCharacter character = MonsterCharacter.createForGameWithMonsterData(game, MonsterData.forName(name));
        final MonsterSprite template = MonsterSprite.createWith(game, game.getResourceManager().getTile(character.getMonsterData().getImageName()).getLoadedImage());
        final MonsterSprite monster = GameSprite.cloneSprite(template, tile.x, tile.y);

        monster.setCharacter(character);
        game.getOrLoadMap().addGameSprite(monster);
        monster.setVisibilityState(VisibilityState.VISIBLE);
        return monster;
    }

    /** Whether a line of the game log shows the text (lines may carry their style's markup). */
    public static boolean logged(final DungeonCrawlGame game, final String text) {
        return game.getGameLog().getEntries().stream().anyMatch(line -> line.contains(text));
    }

    /** Long-presses the tile on the game screen and returns the names the popup menu offers. */
    public static List<String> longPress(final DungeonCrawlGame game, final Point2 tile) {
        game.showPopupMenuAt(game.getScreenPositionFor(tile));
        GameHarness.idle();
        return entries();
    }

    /** The names of the entries of the popup menu that is showing, none without one. */
    public static List<String> entries() {
        final List<String> names = new ArrayList<>();

        if (GameHarness.showingDialog() instanceof AlertDialog) {
            final ListView list = ((AlertDialog) GameHarness.showingDialog()).getListView();

            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                names.add(((PopupEntry) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** Picks the entry of the given name in the popup menu that is showing. */
    public static void choose(final String name) {
        final int position = entries().indexOf(name);

        assertTrue(name + " offered in " + entries(), position >= 0);
        final ListView list = ((AlertDialog) GameHarness.showingDialog()).getListView();
        assertNotNull(list);
        list.performItemClick(null, position, position);
        GameHarness.idle();
    }
}
