package de.peldatec.dungeoncrawl.android.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.map.TileType;
import main.GameActivity;

/**
 * Test helper: drives the game the way a player does, from the launcher activity of a fresh
 * install to a running game on a generated dungeon level. Call {@link #close()} in @After.
 */
public final class GameHarness {

    /** Milliseconds to wait for background work (loading, game rounds) before giving up. */
    public static final long TIMEOUT = 60000L;

    /** The controller of the last launched game activity, for {@link #close()}. */
    private static ActivityController<? extends Activity> controller;

    private GameHarness() {
    }

    /**
     * Finds the MAIN/LAUNCHER activity, creates, starts and resumes it as Android would and waits
     * until its background loading of data, sounds, images and saved state has finished. The
     * first-start dialogs are left showing.
     */
    public static GameActivity launch() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        final List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);

        // the device's media player can decode the game's music (about a minute each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            controller = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup();
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final GameActivity activity = (GameActivity) controller.get();

        waitFor(() -> activity.stateLoaded && activity.startButton != null && activity.startButton.isEnabled());
        return activity;
    }

    /**
     * Launches the game, answers the first-start dialogs, presses Play, answers the controls
     * explanation, creates a hero with the given name on the character creation screen and waits
     * until the game runs on the town level. Tutorial hints are switched off first, so that no
     * tutorial dialog covers the game.
     */
    public static DungeonCrawlGame play(final String heroName) {
        return play(heroName, null);
    }

    /** As {@link #play(String)}, with the named profession chosen on the creation screen if not null. */
    public static DungeonCrawlGame play(final String heroName, final String profession) {
        final GameActivity activity = launch();

        answerDialogs();
        activity.getSettings().preferences.edit().putBoolean("UseTutorial", false).commit();
        activity.startButton.performClick();
        idle();
        answerDialogs();
        createHero(activity, heroName, profession);
        waitFor(activity::isGameRunning);
        answerDialogs();
        return game(activity);
    }

    /**
     * Drives the character creation screen that the game has just started for a result: types the
     * name, keeps the preselected class, race, gender and dungeon, presses Save and hands the
     * screen's result back to the game.
     */
    public static void createHero(final GameActivity activity, final String heroName) {
        createHero(activity, heroName, null);
    }

    /** As {@link #createHero(GameActivity, String)}, tapping the named profession's card first if not null. */
    public static void createHero(final GameActivity activity, final String heroName, final String profession) {
        idle();
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final Activity creation = Robolectric.buildActivity(DungeonCrawlNewCharacterActivityFree.class, started.intent).setup().get();

        ((TextView) creation.findViewById(R.id.nameTextView)).setText(heroName);
        final LinearLayout professions = creation.findViewById(R.id.professions_list);
        for (int i = 0; profession != null && i < professions.getChildCount(); i++) {
            if (profession.equals(((TextView) professions.getChildAt(i).findViewById(R.id.profession_name)).getText().toString())) {
                professions.getChildAt(i).performClick();
                answerDialogs();
            }
        }
        creation.findViewById(R.id.saveButton).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(creation).getResultCode(), shadowOf(creation).getResultIntent());
        idle();
    }

    /**
     * Takes the stairs down from the current level, as a player who taps "climb stairs" on the
     * stairs again whenever the hero has stopped, waits until the hero stands on the next level's
     * stairs up and closes the dialogs met on the way.
     */
    public static void descend(final DungeonCrawlGame game) {
        final int level = game.getLevel();
        final Point2 stairs = game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).iterator().next();

        waitFor(() -> {
            if (game.getLevel() == level && !game.getHeroSprite().hasQueuedAction()) {
                DungeonCrawlGame.queueGameActionFor(game, MenuAction.CLIMB_STAIRS, stairs);
            }
            return game.getLevel() != level;
        });
        // the level changes before the hero is placed on the new level's stairs up
        waitFor(() -> game.getOrLoadMap().getMapDefinition().getTile(game.getHeroSprite().getTileLocation()) == TileType.STAIRS_UP);
        settle(game);
        // e.g. the town's message that stopped the walk
        answerDialogs();
    }

    /**
     * Waits until the game loop has run the hero's queued actions and its animations.
     */
    public static boolean settle(final DungeonCrawlGame game) {
        // the last step of a route leaves the queue before its animation starts: the round's end
        // is checked last
        return waitFor(() -> !game.getHeroSprite().hasQueuedAction() && !game.getHeroSprite().hasRunningAnimation()
                && game.getGameRoundHandler().roundFinished);
    }

    /** The controller of the last launched activity, to drive its life cycle as Android does. */
    public static ActivityController<? extends Activity> controller() {
        return controller;
    }

    /**
     * The player leaves the app and comes back: pause, stop, restart (which starts it again) and
     * resume the last launched activity.
     */
    public static void restart() {
        controller.pause().stop().restart().resume();
        idle();
    }

    /** The game of the activity. */
    public static DungeonCrawlGame game(final GameActivity activity) {
        return (DungeonCrawlGame) activity.getGame();
    }

    /** Presses the positive button of every dialog that is showing, newest first. */
    public static void answerDialogs() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            final Dialog dialog = ShadowDialog.getShownDialogs().get(i);

            if (dialog.isShowing()) {
                final Button ok = dialog.findViewById(android.R.id.button1);

                if (ok != null) {
                    ok.performClick();
                } else {
                    dialog.dismiss();
                }
                idle();
            }
        }
    }

    /** The newest dialog that is showing, or null. */
    public static Dialog showingDialog() {
        final Dialog dialog = ShadowDialog.getLatestDialog();

        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper while background threads post their results, for about 200 ms. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds or {@link #TIMEOUT} has passed.
     *
     * @return whether the condition holds
     */
    public static boolean waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + TIMEOUT;

        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep();
            ShadowLooper.idleMainLooper();
        }
        return true;
    }

    /**
     * Sends the last launched activity to the background as Android does (pause, save instance
     * state, which auto-saves a running game, stop) and destroys it; its game loop ends. A later
     * {@link #launch()} in the same test starts the app again on the saved state.
     */
    public static void close() {
        if (controller != null) {
            final GameActivity activity = (GameActivity) controller.get();
            final Thread loop = activity.gameThread;

            controller.pause().saveInstanceState(new Bundle()).stop().destroy();
            controller = null;
            if (loop != null) {
                try {
                    loop.join(5000L);
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20L);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
