package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.util.Point2;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import main.GameActivity;

/**
 * The local save (J63): the game is saved when the activity goes away and comes back on the next
 * start; a save that can't be read falls back to the backup of the last good load.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveStateTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** J63: the OS restarts the activity during a game; the new one continues it on the map. */
    @Test
    public void gameSurvivesARestartOfTheActivity() {
        final DungeonCrawlGame game = GameHarness.play("Bob");
        final GameActivity activity = game.getContext();
        final Point2 heroAt = game.getHeroSprite().getTileLocation();

        activity.recreate();
        GameHarness.idle();
        final GameActivity restarted = (GameActivity) ServiceLocator.instance.get(GameActivity.class);
        assertNotSame(activity, restarted);
        assertTrue(GameHarness.waitFor(restarted::isGameRunning));

        final DungeonCrawlGame continued = GameHarness.game(restarted);
        assertNotSame(game, continued);
        assertEquals("Bob", continued.getHeroSprite().getCharacter().getName());
        assertEquals(game.getLevel(), continued.getLevel());
        assertEquals(heroAt, continued.getHeroSprite().getTileLocation());
    }

    /** J63: a save that can't be read, or that lost every character, gives way to the backup. */
    @Test
    public void unreadableOrEmptySaveFallsBackToTheBackup() {
        final GameStateHolder saved = new GameStateHolder();
        saved.getPerishedCharacterIds().add(UUID.randomUUID());
        saved.setGems(42);
        final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("DungeonCrawlPreferences", 0);
        preferences.edit().putString("autosave", Base64.encodeToString(saved.save().bytes, Base64.DEFAULT)).commit();

        assertEquals(42, GameHarness.launch().gameState.getGems());
        GameHarness.close();
        assertNotNull(preferences.getString("backupSave", null));

        preferences.edit().putString("autosave", Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT)).commit();
        assertEquals(42, GameHarness.launch().gameState.getGems());
        GameHarness.close();

        preferences.edit().putString("autosave", Base64.encodeToString(new GameStateHolder().save().bytes, Base64.DEFAULT)).commit();
        final GameActivity activity = GameHarness.launch();
        assertEquals(42, activity.gameState.getGems());
        assertFalse(activity.gameState.isEmpty());
    }
}
