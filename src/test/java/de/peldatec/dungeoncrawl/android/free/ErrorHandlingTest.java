/*
 * Drives the free app through GameHarness as a player would and checks three failure paths: a hero
 * whose save can't be read, a critical error, and a screen restored without a game. Each test ends
 * in tearDown, which closes whatever activity GameHarness last launched. The first test needs a
 * fixed order: play, leave for the title, close so the running game is auto-saved, edit that saved
 * state, then launch again on it.
 */
package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameStateSource;
import de.peldatec.dungeoncrawl.android.core.SavedGameState;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import main.GameActivity;

/**
 * Error handling and restart: a game that can't start sends the player back to the title,
 * a critical error is reported and ends the app, a screen without a game asks for a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingTest {

    @After
    public void tearDown() {
        // Safe to call after a test already closed: close does nothing once the controller is
        // null.
        GameHarness.close();
    }

    /** The saved game of the hero can't be read: Play shows the error and the title stays. */
    @Test
    public void gameThatCannotStartShowsTheErrorAndTheTitle() throws Exception {
        final GameActivity playing = GameHarness.play("Ari").getContext();
        // Back during play asks whether to leave the game.
        playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
        // The negative button (No) leaves for the title screen instead of ending the app.
        GameHarness.showingDialog().findViewById(android.R.id.button2).performClick();
        GameHarness.idle();
        // Saving instance state here auto-saves the game, which fills the "autosave" preference
        // read below.
        GameHarness.close();
        final SharedPreferences preferences = playing.getSettings().preferences;
        final GameStateHolder saved = new GameStateHolder();
        saved.load(SavedGameState.fromBytes(Base64.decode(preferences.getString("autosave", null), Base64.DEFAULT), GameStateSource.LOCAL));
        // Three bytes stand in for the selected hero's save game, which the next start can't read.
        saved.setSaveGameFor(saved.getSelectedCharacter(), new byte[] {1, 2, 3});
        // commit writes synchronously, so the relaunch below already sees the changed state.
        preferences.edit().putString("autosave", Base64.encodeToString(saved.save().bytes, Base64.DEFAULT)).commit();

        final GameActivity activity = GameHarness.launch();
        activity.startButton.performClick();
        GameHarness.idle();
        final Dialog error = GameHarness.showingDialog();
        assertTrue(MenuJobsTest.textOf(error.getWindow().getDecorView()).contains("The game could not be started"));
        assertFalse(activity.isGameRunning());
        // The title view still has a parent, so the title screen stayed in place.
        assertNotNull(activity.menuView.getParent());
    }

    /** A critical error is reported with the app version, shown, and ends the process once dismissed. */
    @Test
    public void criticalErrorIsReportedShownAndEndsTheApp() {
        final GameActivity activity = GameHarness.launch();

        activity.showCriticalError(new OutOfMemoryError("test"));
        GameHarness.idle();
        // The report goes to the ErrorReporter tag at ERROR level and names the activity, the app
        // version and the error's class and message.
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").stream().anyMatch(log -> log.type == Log.ERROR
                && log.msg.startsWith("Error in DungeonCrawlGameActivityFree (version 1.0)") && log.msg.contains("OutOfMemoryError: test")));
        final Dialog error = GameHarness.showingDialog();
        assertTrue(MenuJobsTest.textOf(error.getWindow().getDecorView()).contains("An unknown error occurred."));
        // The process must live while the dialog shows; only its dismissal ends it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        error.dismiss();
        GameHarness.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Android brings back a screen of the game after the app was ended: it asks for a restart and restarts the app. */
    @Test
    public void screenWithoutAGameRestartsTheApp() {
        // Removing the game from the service locator makes this look like a screen Android
        // restored after the process ended.
        final Object game = ServiceLocator.instance.services.remove(DungeonCrawlGame.class);
        try {
            final Activity screen = Robolectric.buildActivity(DungeonCrawlNewCharacterActivityFree.class).setup().get();
            final Dialog restart = GameHarness.showingDialog();
            assertTrue(MenuJobsTest.textOf(restart.getWindow().getDecorView()).contains("Restart required"));
            restart.findViewById(android.R.id.button1).performClick();
            GameHarness.idle();

            final Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(DungeonCrawlGameActivityFree.class.getName(), started.getComponent().getClassName());
            // Masking keeps only CLEAR_TASK, so other flags on the intent don't matter.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            assertTrue(screen.isFinishing());
        } finally {
            // The removed game goes back in the finally block even when an assertion fails, so
            // later tests find it; nothing is put back when there was no game.
            if (game != null) {
                ServiceLocator.instance.services.put(DungeonCrawlGame.class, game);
            }
        }
    }
}
