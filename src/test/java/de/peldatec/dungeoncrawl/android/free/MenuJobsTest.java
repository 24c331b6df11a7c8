package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.DialogHelper;
import app.ui.HtmlViewerActivity;
import de.peldatec.dungeoncrawl.android.screen.DungeonCrawlHTMLViewer;
import de.peldatec.dungeoncrawl.android.screen.PreferencesDialog;
import main.GameActivity;

/**
 * The jobs of the options menu and the app's life: preferences, help, about, tell a friend,
 * exit, key assignment, highscore, pause and resume, leaving the game and resetting a level.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** J52: settings changed on the preferences screen are saved and applied when the player is back. */
    @Test
    public void preferencesAreSavedAndAppliedWhenBack() throws Exception {
        final GameActivity activity = (GameActivity) LaunchApp.start();
        final ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(5);
        final Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PreferencesDialog.class.getName(), intent.getComponent().getClassName());

        final ActivityController<PreferencesDialog> controller = Robolectric.buildActivity(PreferencesDialog.class, intent).setup();
        final PreferencesDialog settings = controller.get();
        clickRow(settings, "MusicActive", "Music");
        clickRow(settings, "FPS", "Frames per second");
        final ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        LaunchApp.idle();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertFalse(activity.getSettings().preferences.getBoolean("MusicActive", true));

        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(60, activity.getGame().getTargetFPS());
        assertEquals(0f, activity.musicPlayer.volume, 0f);
    }

    /** J52: the settings screen reads the game's own settings: the chosen font stays in force there. */
    @Test
    public void preferencesScreenKeepsTheChosenFont() throws Exception {
        final GameActivity activity = (GameActivity) LaunchApp.start();
        activity.getSettings().preferences.edit().putString("Font", "1").commit();

        shadowOf(activity).clickMenuItem(5);
        Robolectric.buildActivity(PreferencesDialog.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        assertEquals(Integer.valueOf(R.style.SystemFontDialog), DialogHelper.themeOverride);
    }

    /** J53: the help menu item shows the help page in the HTML viewer. */
    @Test
    public void helpShowsTheHelpPage() throws Exception {
        final Activity activity = LaunchApp.start();

        shadowOf(activity).clickMenuItem(8);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DungeonCrawlHTMLViewer.class.getName(), intent.getComponent().getClassName());

        final DungeonCrawlHTMLViewer viewer = Robolectric.buildActivity(DungeonCrawlHTMLViewer.class, intent).setup().get();
        final WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Daily bonus</h3>"));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    /** J53: a help page that cannot be read cancels the viewer with the reason. */
    @Test
    public void helpViewerReportsAMissingPage() {
        final Intent intent = new Intent().putExtra(HtmlViewerActivity.EXTRA_RESOURCE, 0x7f0fffff);
        final DungeonCrawlHTMLViewer viewer = Robolectric.buildActivity(DungeonCrawlHTMLViewer.class, intent).setup().get();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getStringExtra(HtmlViewerActivity.EXTRA_EXCEPTION).contains("NotFoundException"));
    }

    /** J54: About shows the version and, as this version shows ads, says so. */
    @Test
    public void aboutShowsVersionAndAdNote() throws Exception {
        final Activity activity = LaunchApp.start();

        shadowOf(activity).clickMenuItem(7);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final String text = textOf(dialog.getWindow().getDecorView());
        assertTrue(dialog.isShowing());
        assertTrue(text, text.contains("version 1.0") && text.contains("This version shows ads."));
    }

    /** J55: tell a friend opens the share sheet with the Play Store link. */
    @Test
    public void tellAFriendSharesTheStoreLink() throws Exception {
        final Activity activity = LaunchApp.start();

        shadowOf(activity).clickMenuItem(113);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    /** J56: Exit in the menu of the title screen finishes the app. */
    @Test
    public void exitFinishesTheApp() throws Exception {
        final Activity activity = LaunchApp.start();

        shadowOf(activity).clickMenuItem(99);
        assertTrue(activity.isFinishing());
    }

    /** J58: signed in, Highscore opens the leaderboards. */
    @Test
    public void highscoreOpensTheLeaderboards() throws Exception {
        final GameActivity activity = (GameActivity) LaunchApp.start();

        assertNotNull(activity.signedInAccount);
        shadowOf(activity).clickMenuItem(2);
        LaunchApp.idle();
        assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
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
    private static void clickRow(final PreferencesDialog activity, final String key, final String title) throws Exception {
        activity.preferencesFragment.scrollToPreference(key);
        LaunchApp.idle();
        final RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                list.getChildAt(i).performClick();
                LaunchApp.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }
}
