/*
 * Launches the title activity through GameHarness and checks what each start shows, with state
 * prepared beforehand in the game's SharedPreferences file or the device's automatic-time setting.
 * Dialogs are found through Robolectric's ShadowDialog record: bonusDialog picks the showing one
 * that has a collect button, and text flattens a dialog's view tree so tests can match words in
 * it. button walks the title view tree to the ImageButtonExt with a given label. Tests call
 * GameHarness.close between launches, so each later launch acts as a new app start that reads the
 * stored state again.
 */
package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.common.util.ServiceLocator;
import app.ui.HtmlViewerActivity;
import de.peldatec.common.game.android.ColorQuantizer;
import de.peldatec.common.android.ui.ImageButtonExt;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.screen.DungeonCrawlHTMLViewer;
import main.GameActivity;

/**
 * The title screen and what the player meets on starting the app: its buttons, the first-start
 * dialogs, the recommend prompt, the daily login bonus, the controls explanation and Play.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @After
    public void close() {
        GameHarness.close();
    }

    /** Help opens the help page, the Play Games buttons their screens, gamepad START plays. */
    @Test
    public void titleButtonsOpenTheirScreens() {
        final GameActivity activity = GameHarness.launch();

        // The first-start dialogs are answered before the title buttons are pressed.
        GameHarness.answerDialogs();
        button(activity.menuView, "Help").performClick();
        // Help starts an activity rather than a dialog, so its intent is read from Robolectric's
        // record of started activities.
        final Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(DungeonCrawlHTMLViewer.class.getName(), help.getComponent().getClassName());
        assertEquals(R.raw.help, help.getIntExtra(HtmlViewerActivity.EXTRA_RESOURCE, 0));

        button(activity.menuView, "Leaderboards").performClick();
        GameHarness.idle();
        // Leaderboards and Achievements both start for a result; only their request codes tell
        // them apart here.
        assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        button(activity.menuView, "Achievements").performClick();
        GameHarness.idle();
        assertEquals(9005, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // START reaches the title view as a key-up event; the first Play shows the controls dialog
        // rather than starting the game.
        activity.menuView.onKeyUp(KeyEvent.KEYCODE_BUTTON_START, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START));
        assertTrue(text(GameHarness.showingDialog()).contains("Controls"));
    }

    /**
     * A fresh install shows "new in this version" and the art-style welcome, which cannot be
     * dismissed; picking pixel art saves RetroStyleTiles and restarts with pixel-art tiles; the
     * next start of the same version shows neither.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void welcomeDialogSavesTheOtherArtStyleAndRestarts() {
        final GameActivity activity = GameHarness.launch();
        // The texts of all dialogs in the order they were shown: the news first, the welcome
        // second.
        final List<String> shown = ShadowDialog.getShownDialogs().stream().map(TitleScreenTest::text).collect(Collectors.toList());

        assertEquals(2, shown.size());
        assertTrue(shown.get(0).contains("New in this version"));
        final Dialog welcome = GameHarness.showingDialog();
        assertTrue(text(welcome).contains("Welcome") && text(welcome).contains("Pixel art"));
        welcome.onBackPressed();
        assertTrue(welcome.isShowing());

        welcome.findViewById(R.id.pixelArt).performClick();
        // button1 is the dialog's positive button; the pixel-art choice is a separate view in the
        // dialog's layout.
        welcome.findViewById(android.R.id.button1).performClick();
        GameHarness.idle();

        assertTrue(settings().getBoolean("RetroStyleTiles", false));
        // The service locator holds the current GameActivity, so after the restart it returns the
        // new instance.
        final GameActivity restarted = (GameActivity) ServiceLocator.instance.get(GameActivity.class);
        assertNotSame(activity, restarted);
        assertTrue(activity.isDestroyed());
        // waitFor returns whether the condition came true, so a load that never finishes fails
        // here.
        assertTrue(GameHarness.waitFor(() -> restarted.stateLoaded));
        assertTrue(GameHarness.game(restarted).getResourceManager().retroStyleTiles);
        // Still 2 shown dialogs: the restarted activity shows neither the news nor the welcome
        // again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** Confirming the preselected regular style keeps the running activity. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void confirmingTheCurrentArtStyleDoesNotRestart() {
        final GameActivity activity = GameHarness.launch();

        // Only the positive button is pressed, so the preselected regular style is confirmed.
        GameHarness.showingDialog().findViewById(android.R.id.button1).performClick();
        GameHarness.idle();

        // The default passed is true, so false can only come from a stored false: the choice is
        // saved even when it changes nothing.
        assertFalse(settings().getBoolean("RetroStyleTiles", true));
        assertSame(activity, ServiceLocator.instance.get(GameActivity.class));
        assertFalse(activity.isDestroyed());
    }

    /** The pixel-art style reduces a one-coloured image to that colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pixelArtPaletteOfAOneColouredImage() {
        final Bitmap plain = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        plain.eraseColor(Color.rgb(200, 40, 40));
        // Red 200 comes back as 204 and 40 as 44: the palette holds the quantized colour, not the
        // exact input.
        assertEquals(List.of(Color.rgb(204, 44, 44)), ColorQuantizer.extractPalette(plain));
    }

    /** On the 19th start the game asks for a recommendation; Share opens the share sheet. */
    @Test
    public void recommendPromptSharesTheGame() {
        // 18 stored usages make this launch the 19th start, on which the prompt is due.
        settings().edit().putInt("FirstStart2", 1).putInt("numAppUsages", 18).commit();
        final GameActivity activity = GameHarness.launch();

        assertTrue(text(activity.startupDialog).contains("Recommend the game"));
        activity.startupDialog.findViewById(android.R.id.button1).performClick();
        GameHarness.idle();

        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text links the store page of this very package, so a build with another
        // application id shares its own link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // Sharing also sets the don't-ask flag, so the prompt does not come back.
        assertTrue(settings().getBoolean("recommandAppUserDontAsk", false));
    }

    /** Only every 19th start asks; Later asks again next time, Never stops asking. */
    @Test
    public void recommendPromptLaterAndNever() {
        settings().edit().putInt("FirstStart2", 1).putInt("numAppUsages", 17).commit();
        // 17 stored usages make this the 18th start, so no startup dialog is made.
        assertNull(GameHarness.launch().startupDialog);
        GameHarness.close();

        // The previous launch raised the count to 18, so this 19th start asks; button3 leaves the
        // don't-ask flag unset, so it is the Later choice.
        GameActivity activity = GameHarness.launch();
        activity.startupDialog.findViewById(android.R.id.button3).performClick();
        GameHarness.idle();
        assertFalse(settings().getBoolean("recommandAppUserDontAsk", false));
        GameHarness.close();

        // 37 stored usages make this the 38th start, 2 × 19, so it asks again; button2 sets the
        // flag.
        settings().edit().putInt("numAppUsages", 37).commit();
        activity = GameHarness.launch();
        activity.startupDialog.findViewById(android.R.id.button2).performClick();
        GameHarness.idle();
        assertTrue(settings().getBoolean("recommandAppUserDontAsk", false));
        GameHarness.close();

        // The 57th start, 3 × 19, would ask, but the stored don't-ask flag keeps the dialog away.
        settings().edit().putInt("numAppUsages", 56).commit();
        assertNull(GameHarness.launch().startupDialog);
    }

    /**
     * With the device's automatic time, the first start of a day after playing yesterday
     * offers the daily bonus; Collect adds the gems of day 1; a second start that day offers none.
     */
    @Test
    public void dailyBonusAddsGemsOncePerDay() {
        // AUTO_TIME = 1 marks the device clock as set automatically; without it there is no bonus,
        // as the streak test checks at its end.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        GameActivity activity = GameHarness.play("Dora").getContext();
        assertEquals(LocalDate.now(), activity.gameState.getLastLogin());
        // The first login only records today's date; no bonus is offered.
        assertNull(bonusDialog());

        // Moving the last login back one day makes the next launch the first start of a new day.
        activity.gameState.setLastLogin(LocalDate.now().minusDays(1));
        GameHarness.close();
        activity = GameHarness.launch();
        final int gems = activity.gameState.getGems();
        final Dialog bonus = bonusDialog();
        assertTrue(text(bonus).contains("Day 1") && text(bonus).contains("Day 7"));
        bonus.findViewById(R.id.collectButton).performClick();

        assertFalse(bonus.isShowing());
        // Day 1 is worth one gem: gems rise from the value read after launch by exactly 1.
        assertEquals(gems + 1, activity.gameState.getGems());
        assertEquals(LocalDate.now(), activity.gameState.getLastLogin());
        GameHarness.close();
        activity = GameHarness.launch();
        // Collecting stored today as the last login, so a further launch that day offers nothing
        // and the gems stay.
        assertNull(bonusDialog());
        assertEquals(gems + 1, activity.gameState.getGems());
    }

    /**
     * Rules, the streak day across dates: a login yesterday continues the streak and wraps
     * after day 7, an older one restarts it at day 1; without automatic time there is no bonus.
     */
    @Test
    public void dailyBonusStreakAcrossDates() {
        final Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        GameActivity activity = GameHarness.play("Stan").getContext();

        // Each case is {days since last login, streak day before, expected day after}: {1, 3, 4}
        // continues from 3 to 4, {1, 7, 1} wraps after day 7, and {3, 4, 1} restarts because the
        // last login was three days ago.
        final int[][] cases = {{1, 3, 4}, {1, 7, 1}, {3, 4, 1}};
        for (final int[] c : cases) {
            activity.gameState.setLastLogin(LocalDate.now().minusDays(c[0]));
            activity.gameState.setDailyBonusDay(c[1]);
            GameHarness.close();
            activity = GameHarness.launch();
            // The case state is set before close, so the next launch reads it and offers the
            // bonus; collecting moves the streak day.
            bonusDialog().findViewById(R.id.collectButton).performClick();
            assertEquals("last login " + c[0] + " days ago after day " + c[1], c[2], activity.gameState.getDailyBonusDay());
        }

        // With automatic time off, a login from yesterday brings no dialog and the last-login date
        // is left as it was.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        activity.gameState.setLastLogin(LocalDate.now().minusDays(1));
        GameHarness.close();
        activity = GameHarness.launch();
        assertNull(bonusDialog());
        assertEquals(LocalDate.now().minusDays(1), activity.gameState.getLastLogin());
    }

    /**
     * The first Play explains the controls and starts the game once the dialog is closed;
     * later Plays start at once.
     */
    @Test
    public void controlsAreExplainedBeforeTheFirstGameOnly() {
        final GameActivity activity = GameHarness.launch();

        GameHarness.answerDialogs();
        activity.startButton.performClick();
        final Dialog controls = GameHarness.showingDialog();
        assertTrue(text(controls).contains("Tap a field to move or act there."));
        // No activity has been started for a result yet: Play waits until the controls dialog is
        // closed.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        controls.findViewById(android.R.id.button1).performClick();
        GameHarness.createHero(activity, "Cleo");
        assertTrue(GameHarness.waitFor(activity::isGameRunning));

        activity.onBackPressed();
        // Back during play asks first; button2 returns to the title screen, which isGameRunning
        // being false confirms.
        GameHarness.showingDialog().findViewById(android.R.id.button2).performClick();
        GameHarness.idle();
        assertFalse(activity.isGameRunning());
        // The dialog count is taken before the second Play, so an equal count afterwards shows the
        // controls were not explained again.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        activity.startButton.performClick();
        assertTrue(GameHarness.waitFor(activity::isGameRunning));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** After a restart the game opens the hero's saved game on the level where it was left. */
    @Test
    public void playContinuesTheSavedGameAfterARestart() {
        final DungeonCrawlGame game = GameHarness.play("Nora");
        // descend takes the hero down one level, from the town at 0 to level 1.
        GameHarness.descend(game);
        assertEquals(1, game.getLevel());
        GameHarness.close();

        final GameActivity activity = GameHarness.launch();
        // No button is pressed: the new launch goes straight into the saved game.
        assertTrue(GameHarness.waitFor(activity::isGameRunning));
        final DungeonCrawlGame continued = GameHarness.game(activity);
        assertEquals(1, continued.getLevel());
        assertEquals("Nora", continued.getHeroSprite().getCharacter().getName());
        assertNotNull(activity.findViewById(R.id.gameMapView));
    }

    /** A hero whose saved game cannot be read gets an error and the title screen. */
    @Test
    public void unreadableSavedGameShowsAnErrorAndTheTitle() {
        GameActivity activity = GameHarness.play("Otto").getContext();
        // Leaving the game before closing keeps the next launch on the title screen, where Play
        // can be pressed.
        activity.onBackPressed();
        GameHarness.showingDialog().findViewById(android.R.id.button2).performClick();
        GameHarness.idle();
        GameHarness.close();

        activity = GameHarness.launch();
        // Three arbitrary bytes replace the selected hero's saved game, so reading it fails on
        // Play.
        activity.gameState.setSaveGameFor(activity.gameState.getSelectedCharacter(), new byte[] {1, 2, 3});
        activity.startButton.performClick();
        GameHarness.idle();

        assertFalse(activity.isGameRunning());
        assertTrue(text(GameHarness.showingDialog()).contains("Error"));
        assertTrue(activity.menuView.isShown());
    }

    /** The game's settings file. */
    private static SharedPreferences settings() {
        // The name and private mode must match the file the game uses, or the tests would read and
        // write another store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DungeonCrawlPreferences", Context.MODE_PRIVATE);
    }

    /** The showing daily bonus dialog, or null. */
    private static Dialog bonusDialog() {
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow record keeps dismissed dialogs too, so only a showing dialog with a
            // collect button counts.
            if (dialog.isShowing() && dialog.findViewById(R.id.collectButton) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The title screen button with the given label. */
    private static View button(final View view, final String label) {
        if (view instanceof ImageButtonExt) {
            // A labelled button matches on its label text only; a non-matching one ends its branch
            // with null.
            return ((ImageButtonExt) view).label.getText().toString().equals(label) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first: the first match in child order wins.
                final View found = button(((ViewGroup) view).getChildAt(i), label);

                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All text a dialog shows. */
    static String text(final Dialog dialog) {
        // Starts from the window's decor view, so every view in the dialog's window is searched.
        return text(dialog.getWindow().getDecorView());
    }

    private static String text(final View view) {
        // Each TextView, buttons included as its subclass, adds its text and a newline; a group
        // adds its children's text after its own.
        final StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
