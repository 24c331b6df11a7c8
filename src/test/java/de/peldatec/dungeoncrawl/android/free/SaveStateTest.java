package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;
import android.view.KeyEvent;

import androidx.preference.Preference;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.analytics.AnalyticsLogger;
import app.common.util.Point2;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameStateSource;
import de.peldatec.dungeoncrawl.android.core.SavedGameState;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.screen.PreferencesDialog;
import main.GameActivity;

/**
 * The local save: the game is saved when the activity goes away and comes back on the next
 * start, a save that can't be read falls back to the backup of the last good load; the settings
 * backup; the save-integrity check on spending gems.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveStateTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** The OS restarts the activity during a game; the new one continues it on the map. */
    @Test
    public void gameSurvivesARestartOfTheActivity() {
        final DungeonCrawlGame game = GameHarness.play("Bob");
        final Point2 heroAt = game.getHeroSprite().getTileLocation();

        final GameActivity restarted = restart(game.getContext());
        final DungeonCrawlGame continued = GameHarness.game(restarted);
        assertNotSame(game, continued);
        assertEquals("Bob", continued.getHeroSprite().getCharacter().getName());
        assertEquals(game.getLevel(), continued.getLevel());
        assertEquals(heroAt, continued.getHeroSprite().getTileLocation());
    }

    /** A map cell without a tile, which the map builder leaves for a type it has no image for, is saved and comes back empty. */
    @Test
    public void emptyMapCellSurvivesTheSave() {
        final DungeonCrawlGame game = GameHarness.play("Bob");
        game.getOrLoadMap().setTile((AndroidTile) null, 0, 0);

        final DungeonCrawlGame continued = GameHarness.game(restart(game.getContext()));
        assertEquals("Bob", continued.getHeroSprite().getCharacter().getName());
        assertNull(continued.getOrLoadMap().getTile(0, 0));
    }

    /** The next start opens the map if the player left the app during the game, the title if he left the game first. */
    @Test
    public void nextStartOpensTheMapOnlyIfTheGameRanWhenLeft() {
        GameHarness.play("Cid");
        pressBackAndAnswer(android.R.id.button1);
        GameHarness.close();
        GameActivity next = GameHarness.launch();
        assertTrue(GameHarness.waitFor(next::isGameRunning));
        assertEquals("Cid", GameHarness.game(next).getHeroSprite().getCharacter().getName());

        pressBackAndAnswer(android.R.id.button2);
        GameHarness.close();
        next = GameHarness.launch();
        GameHarness.idle();
        assertEquals("Cid", next.gameState.getSelectedCharacter().getName());
        assertFalse(next.isGameRunning());
        assertNotNull(next.menuView.getParent());
    }

    /** Gems earned are saved at once, not only when the activity goes away. */
    @Test
    public void earnedGemsAreSavedRightAway() throws Exception {
        final GameActivity activity = GameHarness.play("Fay").getContext();

        earnGems(12);
        final GameStateHolder saved = new GameStateHolder();
        saved.load(SavedGameState.fromBytes(Base64.decode(activity.getSettings().preferences.getString("autosave", null), Base64.DEFAULT), GameStateSource.LOCAL));
        assertEquals(12, saved.getGems());
    }

    /** A save that can't be read, or that lost every character, gives way to the backup. */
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

    /** A setting changed on the preferences screen tells the backup service. */
    @Test
    public void changedSettingIsBackedUp() {
        final GameActivity activity = GameHarness.launch();
        final BackupManager backup = new BackupManager(activity);
        final int changes = shadowOf(backup).getDataChangedCount();

        shadowOf(activity).clickMenuItem(5);
        final PreferencesDialog settings = Robolectric.buildActivity(PreferencesDialog.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        final Preference music = settings.preferencesFragment.findPreference("MusicActive");
        music.performClick();
        assertFalse(activity.getSettings().preferences.getBoolean("MusicActive", true));
        assertTrue(shadowOf(backup).getDataChangedCount() > changes);
    }

    /**
     * Gems are spent freely in a new game; in a game restored from a save that the integrity
     * check did not pass (it fails here, as on any install not made by the Play Store), spending
     * them ends the process.
     */
    @Test
    public void spendingGemsOfAGameFromAnInvalidSaveEndsTheProcess() {
        final DungeonCrawlGame game = GameHarness.play("Dan");
        earnGems(5);
        shadowOf(game.getContext()).clickMenuItem(109);
        assertEquals(2, game.getContext().gameState.getGems());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(game.getContext()).clickMenuItem(110);

        final GameActivity restarted = restart(game.getContext());
        assertFalse(GameHarness.game(restarted).isFromValidSaveGame());
        earnGems(1);
        shadowOf(restarted).clickMenuItem(109);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Without enough gems auto-play is refused and nothing is spent. */
    @Test
    public void autoPlayWithoutEnoughGemsIsRefused() {
        final DungeonCrawlGame game = GameHarness.play("Eli");
        earnGems(2);
        shadowOf(game.getContext()).clickMenuItem(109);
        assertTrue(MenuJobsTest.textOf(GameHarness.showingDialog().getWindow().getDecorView()).contains("Auto-play costs 3 gems."));
        assertEquals(2, game.getContext().gameState.getGems());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Back during the game, answered Yes (leave the app) or No (leave the game for the title). */
    private static void pressBackAndAnswer(final int button) {
        final GameActivity activity = (GameActivity) GameHarness.controller().get();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
        GameHarness.showingDialog().findViewById(button).performClick();
        GameHarness.idle();
    }

    /** Gems arrive as the reward of an ad does: the game adds them and saves. */
    private static void earnGems(final int gems) {
        final Bundle reward = new Bundle();
        reward.putInt("GEMS_EARNED", gems);
        AnalyticsLogger.getInstance().logEvent(reward);
        GameHarness.idle();
    }

    /** The OS recreates the activity; returns the new one once its saved game runs again. */
    private static GameActivity restart(final GameActivity activity) {
        GameHarness.controller().recreate();
        final GameActivity restarted = (GameActivity) GameHarness.controller().get();
        assertNotSame(activity, restarted);
        assertTrue(GameHarness.waitFor(restarted::isGameRunning));
        return restarted;
    }
}
