/*
 * Drives the town's global stash as a player would. openStash walks the hero to the chest and
 * starts the free stash activity, table switches tabs and returns their item tables, and potions
 * counts a hero's healing potions. The test stores a potion as one hero, switches to a second hero
 * through the menu and takes it back out. GameHarness keeps the game between steps, so tearDown
 * closes it after each test.
 */
package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.charactercreation.GlobalStashActivity;
import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import main.GameActivity;

/**
 * The global stash in the town, shared by all heroes.
 */
@RunWith(RobolectricTestRunner.class)
public class StashTest {

    /** Where the town level places the stash chest. */
    private static final Point2 STASH = new Point2(10, 14);

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** The hero walks to the chest and opens the stash. */
    private static GlobalStashActivity openStash(final DungeonCrawlGame game) {
        DungeonCrawlGame.queueGameActionFor(game, MenuAction.MOVE, STASH);
        // settle lets the move play out before the open action is queued.
        GameHarness.settle(game);
        DungeonCrawlGame.queueGameActionFor(game, MenuAction.OPEN_GLOBAL_STASH, STASH);
        // The open action only records an intent; the test builds the free stash activity from the
        // next started intent itself.
        final GlobalStashActivity stash = CharacterScreensTest.open(DungeonCrawlGlobalStashActivityFree.class,
                shadowOf(game.getContext()).getNextStartedActivity());

        GameHarness.idle();
        return stash;
    }

    /** The items table of a stash tab: 0 the hero's items, 1 the stash. */
    private static ViewGroup table(final GlobalStashActivity stash, final int tab) {
        // Repeats setCurrentItem and idling until the pager reports the wanted tab.
        while (stash.tabHost.getCurrentItem() != tab) {
            stash.tabHost.setCurrentItem(tab);
            GameHarness.idle();
        }
        // Each tabs entry is a pair whose second element is the page view that holds the items
        // table.
        return ((View) ((Pair) stash.tabs.get(tab)).second).findViewById(R.id.itemsTable);
    }

    private static long potions(final PlayerCharacter hero) {
        // Sums the stack counts of every item whose base name is Healing Potion, across all of the
        // hero's items.
        return hero.getAllItems().entrySet().stream().filter(e -> e.getKey().getBaseName().equals("Healing Potion")).mapToInt(e -> e.getValue()).sum();
    }

    /**
     * One hero puts a potion into the stash, another hero takes it out; equipped items are
     * not offered.
     */
    @Test
    public void stashSharedBetweenHeroes() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final PlayerCharacter ann = game.getHeroSprite().getCharacter();
        GlobalStashActivity stash = openStash(game);

        final ViewGroup annItems = table(stash, 0);
        final View potion = ShopTest.card(annItems, "Healing Potion");
        ShopTest.assertCards(1, CharacterScreensTest.settled(annItems));
        potion.performClick();
        // One click moves Ann's potion, so her count is 0 and the card passes from tab 0 to tab 1.
        assertEquals(0, potions(ann));
        ShopTest.assertCards(0, table(stash, 0));
        ShopTest.assertCards(1, table(stash, 1));
        stash.finish();

        final GameActivity activity = game.getContext();
        CharacterScreensTest.leaveGame(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(106));
        GameHarness.createHero(activity, "Bob");
        GameHarness.waitFor(activity::isGameRunning);
        GameHarness.answerDialogs();
        final PlayerCharacter bob = game.getHeroSprite().getCharacter();
        assertEquals("Bob", bob.getName());
        stash = openStash(game);

        ShopTest.card(table(stash, 1), "Healing Potion").performClick();
        assertEquals(2, potions(bob));
        ShopTest.assertCards(0, table(stash, 1));
        // The check reads the game state, so it shows the item left the shared store itself, not
        // only its table.
        assertFalse(game.getContext().gameState.getGlobalStash().getItems().iterator().hasNext());
    }
}
