package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.util.Point2;
import app.dialog.DialogHelper;
import app.ui.HtmlViewerActivity;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.screen.DungeonCrawlHTMLViewer;
import de.peldatec.dungeoncrawl.android.screen.PreferencesDialog;
import main.GameActivity;

/**
 * The jobs of the options menu and the app's life: preferences, help, about, tell a friend,
 * exit, key assignment, highscore, pause and resume, leaving the game and resetting a level.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** Pause in the menu halts the game and offers Resume, which lets it go on. */
    @Test
    public void pauseAndResumeFromTheMenu() {
        final DungeonCrawlGame game = GameHarness.play("Pia");
        final GameActivity activity = game.getContext();

        shadowOf(activity).clickMenuItem(3);
        assertTrue(game.isPaused());
        assertTrue(visibleInOverflow(activity, 4) && !visibleInOverflow(activity, 3));
        shadowOf(activity).clickMenuItem(4);
        assertFalse(game.isPaused());
        assertTrue(activity.isGameRunning());
    }

    /** Leaving the app pauses the game; coming back resumes it, unless the player had paused it. */
    @Test
    public void leavingTheAppPausesAndComingBackResumesUnlessPausedByThePlayer() {
        final DungeonCrawlGame game = GameHarness.play("Uma");

        GameHarness.controller().pause();
        assertTrue(game.isPaused());
        GameHarness.controller().resume();
        assertFalse(game.isPaused());

        shadowOf(game.getContext()).clickMenuItem(3);
        GameHarness.restart();
        assertTrue(game.isPaused());
    }

    /** Back during play pauses and asks; No leaves the game for the title screen. */
    @Test
    public void backDuringPlayAsksAndLeavesForTheTitle() {
        final DungeonCrawlGame game = GameHarness.play("Leo");
        final GameActivity activity = game.getContext();

        pressBack(activity);
        final Dialog dialog = GameHarness.showingDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains("Do you want to leave the game?"));
        assertTrue(game.isPaused());
        dialog.findViewById(android.R.id.button2).performClick();
        GameHarness.idle();
        assertFalse(activity.isGameRunning());
        assertNotNull(activity.menuView.getParent());
        assertFalse(activity.isFinishing());
    }

    /** Yes in the dialog on Back during play closes the app. */
    @Test
    public void backDuringPlayAndYesClosesTheApp() {
        final GameActivity activity = GameHarness.play("Ida").getContext();

        pressBack(activity);
        GameHarness.showingDialog().findViewById(android.R.id.button1).performClick();
        GameHarness.idle();
        assertTrue(activity.isFinishing());
    }

    /** The (hidden) reset item lists the stored levels other than the current one and forgets the chosen one. */
    @Test
    public void resetLevelForgetsTheStoredMap() {
        final DungeonCrawlGame game = GameHarness.play("Rex");
        final GameActivity activity = game.getContext();

        GameHarness.descend(game);
        assertEquals(1, game.getLevel());
        assertTrue(game.getSerializedMapLevels().containsKey(0));

        shadowOf(activity).clickMenuItem(114);
        final AlertDialog levels = (AlertDialog) GameHarness.showingDialog();
        assertEquals(1, levels.getListView().getCount());
        assertEquals("0", levels.getListView().getItemAtPosition(0));
        levels.getListView().performItemClick(null, 0, 0);
        GameHarness.idle();
        assertFalse(game.getSerializedMapLevels().containsKey(0));
        assertTrue(textOf(ShadowToast.getLatestToast().getView()).contains("Level 0 has been reset."));
    }

    /** Settings changed on the preferences screen are saved and applied when the player is back. */
    @Test
    public void preferencesAreSavedAndAppliedWhenBack() {
        final GameActivity activity = GameHarness.launch();
        final ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(5);
        final Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PreferencesDialog.class.getName(), intent.getComponent().getClassName());

        final PreferencesDialog settings = Robolectric.buildActivity(PreferencesDialog.class, intent).setup().get();
        clickRow(settings, "MusicActive", "Music");
        clickRow(settings, "FPS", "Frames per second");
        final ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        GameHarness.idle();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertFalse(activity.getSettings().preferences.getBoolean("MusicActive", true));

        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        GameHarness.idle();
        assertEquals(60, activity.getGame().getTargetFPS());
        assertEquals(0f, activity.musicPlayer.volume, 0f);
        assertFalse(activity.isDestroyed());
    }

    /** A new tile style takes effect through a restart of the game activity. */
    @Test
    public void tileStyleChangeRestartsTheGame() {
        final GameActivity activity = GameHarness.launch();

        shadowOf(activity).clickMenuItem(5);
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final PreferencesDialog settings = Robolectric.buildActivity(PreferencesDialog.class, intent).setup().get();
        clickRow(settings, "RetroStyleTiles", "Pixel art style");
        settings.onBackPressed();
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        GameHarness.idle();
        assertTrue(activity.isDestroyed() && activity.isChangingConfigurations());
    }

    /** The settings screen reads the game's own settings: the chosen font stays in force there. */
    @Test
    public void preferencesScreenKeepsTheChosenFont() {
        final GameActivity activity = GameHarness.launch();
        activity.getSettings().preferences.edit().putString("Font", "1").commit();

        shadowOf(activity).clickMenuItem(5);
        Robolectric.buildActivity(PreferencesDialog.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        assertEquals(Integer.valueOf(R.style.SystemFontDialog), DialogHelper.themeOverride);
    }

    /** The help menu item shows the help page in the HTML viewer. */
    @Test
    public void helpShowsTheHelpPage() {
        final Activity activity = GameHarness.launch();

        shadowOf(activity).clickMenuItem(8);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DungeonCrawlHTMLViewer.class.getName(), intent.getComponent().getClassName());

        final DungeonCrawlHTMLViewer viewer = Robolectric.buildActivity(DungeonCrawlHTMLViewer.class, intent).setup().get();
        final WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Daily bonus</h3>"));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    /** A help page that cannot be read cancels the viewer with the reason. */
    @Test
    public void helpViewerReportsAMissingPage() {
        final Intent intent = new Intent().putExtra(HtmlViewerActivity.EXTRA_RESOURCE, 0x7f0fffff);
        final DungeonCrawlHTMLViewer viewer = Robolectric.buildActivity(DungeonCrawlHTMLViewer.class, intent).setup().get();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getStringExtra(HtmlViewerActivity.EXTRA_EXCEPTION).contains("NotFoundException"));
    }

    /** About shows the version and, as this version shows ads, says so. */
    @Test
    public void aboutShowsVersionAndAdNote() {
        final Activity activity = GameHarness.launch();

        shadowOf(activity).clickMenuItem(7);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final String text = textOf(dialog.getWindow().getDecorView());
        assertTrue(dialog.isShowing());
        assertTrue(text, text.contains("version 1.0") && text.contains("This version shows ads."));
    }

    /** Tell a friend opens the share sheet with the Play Store link. */
    @Test
    public void tellAFriendSharesTheStoreLink() {
        final Activity activity = GameHarness.launch();

        shadowOf(activity).clickMenuItem(113);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    /** Exit in the menu of the title screen finishes the app. */
    @Test
    public void exitFinishesTheApp() {
        final Activity activity = GameHarness.launch();

        shadowOf(activity).clickMenuItem(99);
        assertTrue(activity.isFinishing());
    }

    /** Back on the title screen finishes the app too. */
    @Test
    public void backOnTheTitleFinishesTheApp() {
        final Activity activity = GameHarness.launch();

        GameHarness.answerDialogs();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** The gamepad's START button on the title screen starts a game, as Play does. */
    @Test
    public void startButtonOnTheTitleStartsAGame() {
        final Activity activity = GameHarness.launch();

        GameHarness.answerDialogs();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START));
        final Dialog controls = ShadowDialog.getLatestDialog();
        assertTrue(textOf(controls.getWindow().getDecorView()).contains("Controls"));
        controls.dismiss();
        GameHarness.idle();
        assertEquals(DungeonCrawlNewCharacterActivityFree.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The D-pad and the trackball reach the game view and move the hero one field. */
    @Test
    public void directionKeysAndTrackballMoveTheHero() {
        final DungeonCrawlGame game = GameHarness.play("Kim");
        final Activity activity = game.getContext();
        final Point2 start = game.getHeroSprite().getTileLocation();

        // the first D-pad press takes the window out of touch mode, which focuses its first
        // focusable view, the map (ViewRootImpl does this; Robolectric's key dispatch does not)
        activity.getWindow().getDecorView().restoreDefaultFocus();
        assertTrue(game.getScreen().isFocused());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        GameHarness.settle(game);
        assertEquals(start.plus(Point2.of(-1, 0)), game.getHeroSprite().getTileLocation());

        activity.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, -1f, 0));
        GameHarness.settle(game);
        assertEquals(start.plus(Point2.of(-1, -1)), game.getHeroSprite().getTileLocation());
    }

    /** The menu keeps hidden what the code hides, also with a keyboard; Highscore needs a sign-in. */
    @Test
    @Config(qualifiers = "qwerty")
    public void menuHidesKeyAssignmentAndLevelReset() {
        final GameActivity activity = GameHarness.launch();
        final Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();

        assertEquals(Configuration.KEYBOARD_QWERTY, activity.getResources().getConfiguration().keyboard);
        assertFalse(menu.findItem(6).isVisible());
        assertFalse(menu.findItem(114).isVisible());
        assertTrue(menu.findItem(2).isVisible());
        activity.signedInAccount = null;
        activity.invalidateOptionsMenuSafely();
        GameHarness.idle();
        assertFalse(menu.findItem(2).isVisible());
    }

    /** Signed in, Highscore opens the leaderboards. */
    @Test
    public void highscoreOpensTheLeaderboards() {
        final GameActivity activity = GameHarness.launch();

        assertNotNull(activity.signedInAccount);
        shadowOf(activity).clickMenuItem(2);
        GameHarness.idle();
        assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** Presses and releases the Back key, as the player does. */
    private static void pressBack(final Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
    }

    /** Opens the overflow menu of the action bar, as the player does, and tells whether the item shows. */
    private static boolean visibleInOverflow(final Activity activity, final int id) {
        final Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);

        bar.showOverflowMenu();
        GameHarness.idle();
        final boolean visible = bar.getMenu().findItem(id).isVisible();
        bar.hideOverflowMenu();
        return visible;
    }

    /** All the texts a view shows, one after the other. */
    static String textOf(final View view) {
        if (view instanceof ViewGroup) {
            final StringBuilder text = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
            return text.toString();
        }
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** Scrolls to the row of the preferences list with the given key and title and clicks it. */
    private static void clickRow(final PreferencesDialog activity, final String key, final String title) {
        activity.preferencesFragment.scrollToPreference(key);
        GameHarness.idle();
        final RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                list.getChildAt(i).performClick();
                GameHarness.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }
}
