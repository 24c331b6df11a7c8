package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import main.GameActivity;

/**
 * Google Play services on their stand-ins, from the title screen: the silent sign-in at start,
 * the leaderboards and achievements buttons and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /**
     * The game signs the player in silently at start; signed in, the menu offers the
     * achievements.
     */
    @Test
    public void signsInSilentlyAtStart() {
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();

        assertTrue(activity.isSignedIn());
        assertEquals("local-player", activity.signedInAccount.getId());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(103).isVisible());
    }

    /**
     * The title's leaderboards button opens the leaderboards screen of Play Games.
     */
    @Test
    public void leaderboardsButtonOpensLeaderboards() {
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();

        titleButton(activity, "Leaderboards").performClick();
        GameHarness.idle();

        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", started.intent.getAction());
        assertEquals(9004, started.requestCode);
    }

    /**
     * The title's achievements button opens the achievements screen of Play Games.
     */
    @Test
    public void achievementsButtonOpensAchievements() {
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();

        titleButton(activity, "Achievements").performClick();
        GameHarness.idle();

        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
        assertEquals(9005, started.requestCode);
    }

    /**
     * Error path: without a network the silent sign-in fails; the leaderboards asked for
     * wait and open after the next start signs in.
     */
    @Test
    public void failedSignInKeepsRequestsUntilTheNextSignIn() {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();

        assertFalse(activity.isSignedIn());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(103).isVisible());
        titleButton(activity, "Leaderboards").performClick();
        GameHarness.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        GameHarness.restart();

        assertTrue(activity.isSignedIn());
        assertEquals(9004, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /**
     * On the 13th start with the Play Store installed the game asks for a rating; with no
     * review service the in-app review fails and the game opens the store page instead. The
     * prompt is not shown again.
     */
    @Test
    public void ratePromptFallsBackToTheStorePageAndIsNotShownAgain() throws Exception {
        BillingAndAdsTest.installPlayStore();
        // not the first start of this version, the 13th start of the app
        settings().edit().putInt("FirstStart2", RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode)
                .putInt("numAppUsages", 12).commit();
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();

        dialogSaying(activity.getString(R.string.msg_rateApp)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHarness.idle();

        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
        assertTrue(settings().getBoolean("ratingAppUserDontAsk", false));

        settings().edit().putInt("numAppUsages", 25).commit();
        GameHarness.close();
        GameHarness.launch();
        assertNull(dialogSaying(activity.getString(R.string.msg_rateApp)));
    }

    /**
     * Reaching a new deepest level goes to its leaderboard and unlocks the achievement for
     * it; the player, before on rank 3 of that leaderboard, is told of the new rank.
     */
    @Test
    public void progressGoesToLeaderboardsAndAchievements() {
        settings().edit().putInt("LbRankCgkIgIuT3pICEAIQAg", 3).commit();
        final DungeonCrawlGame game = GameHarness.play("Ada");
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) game.getContext();

        GameHarness.descend(game);
        GameHarness.idle();
        // the new rank is told after 10 s
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        final LeaderboardScore score = Games.getLeaderboardsClient(activity, activity.signedInAccount)
                .loadCurrentPlayerLeaderboardScore("CgkIgIuT3pICEAIQAg", LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).getResult().get();
        assertEquals(1, score.getRawScore());
        assertEquals(1, score.getRank());
        final String[] unlocked = Games.getAchievementsClient(activity, activity.signedInAccount).getAchievementsIntent().getResult().getStringArrayExtra("unlocked");
        assertTrue(Arrays.asList(unlocked).contains(app.menu.AppUtils.getEncodedIdSetA(1)));
        assertTrue(ShadowToast.showedToast("Best dungeon level: you are now on rank 1."));
        assertEquals(1, settings().getInt("LbRankCgkIgIuT3pICEAIQAg", 0));
    }

    /**
     * Error path: signed out, the game keeps progress and saves on the device only;
     * nothing of it reaches Play Games when the player signs in later.
     */
    @Test
    public void signedOutProgressAndSavesStayOnTheDevice() {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final DungeonCrawlGame game = GameHarness.play("Ada");
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) game.getContext();

        GameHarness.descend(game);
        leaveToTitle(activity);

        assertEquals(1, settings().getInt("LbScoreCgkIgIuT3pICEAIQAg", 0));
        assertTrue(settings().getString("autosave", null) != null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        GameHarness.restart();
        assertTrue(activity.isSignedIn());
        assertNull(Games.getLeaderboardsClient(activity, activity.signedInAccount)
                .loadCurrentPlayerLeaderboardScore("CgkIgIuT3pICEAIQAg", LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).getResult().get());
        assertFalse(Games.getSnapshotsClient(activity, activity.signedInAccount).open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_MANUAL).isSuccessful());
    }

    /**
     * Leaving a game saves it to the cloud; on a device without the local save the game
     * loads it back from there.
     */
    @Test
    public void gameIsSavedToTheCloudAndLoadedBack() throws Exception {
        final DungeonCrawlGame game = GameHarness.play("Ada");
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) game.getContext();

        leaveToTitle(activity);
        assertEquals(List.of("Ada"), heroes(cloudState(activity)));

        GameHarness.close();
        settings().edit().clear().commit();
        final GameActivity loaded = GameHarness.launch();

        assertEquals(List.of("Ada"), heroes(loaded.gameState));
    }

    /**
     * Error path: another device committed the cloud save after the game had read it; the
     * game resolves the conflict by merging both, so the gems earned there are kept.
     */
    @Test
    public void conflictingCloudSavesAreMerged() throws Exception {
        final DungeonCrawlGame game = GameHarness.play("Ada");
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) game.getContext();
        final SnapshotsClient client = Games.getSnapshotsClient(activity, activity.signedInAccount);
        final int gems = commitFromOtherDeviceBetweenUploads(activity, client);

        final SnapshotsClient.DataOrConflict<Snapshot> conflict = client.open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_MANUAL).getResult();
        assertTrue(conflict.isConflict());
        final Task<Snapshot> resolved = activity.saveManager.resolveSnapshotConflicts(client, conflict, 0);
        GameHarness.idle();

        assertTrue(resolved.isSuccessful());
        final GameStateHolder merged = cloudState(activity);
        assertEquals(gems + 100, merged.getGems());
        assertEquals(List.of("Ada"), heroes(merged));
        assertFalse(client.open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_MANUAL).getResult().isConflict());
    }

    /**
     * Error path: another device committed the cloud save after this game's upload; the next
     * save resolves the conflict and still stores the gems earned here since.
     */
    @Test
    public void saveAfterAConflictKeepsTheLaterLocalProgress() throws Exception {
        final DungeonCrawlGame game = GameHarness.play("Ada");
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) game.getContext();
        final SnapshotsClient client = Games.getSnapshotsClient(activity, activity.signedInAccount);
        final int gems = commitFromOtherDeviceBetweenUploads(activity, client);

        activity.gameState.modifyGems(7);
        activity.autoSave(2);
        GameHarness.idle();

        assertEquals(gems + 100 + 7, cloudState(activity).getGems());
        assertFalse(client.open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_MANUAL).getResult().isConflict());
    }

    /**
     * Uploads the game, lets another device open the cloud save, uploads again and lets the other
     * device commit its copy with 100 more gems, which makes a conflict; returns the gems of the
     * second upload.
     */
    private static int commitFromOtherDeviceBetweenUploads(final DungeonCrawlGameActivityFree activity, final SnapshotsClient client) throws Exception {
        activity.autoSave(2);
        GameHarness.idle();
        final Snapshot otherDevice = client.open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_MANUAL).getResult().getData();
        activity.autoSave(2);
        GameHarness.idle();
        final int gems = activity.gameState.getGems();

        final GameStateHolder otherState = new GameStateHolder();
        AppUtils.deserializeGzipInto(otherDevice.getSnapshotContents().readFully(), otherState);
        otherState.modifyGems(100);
        otherDevice.getSnapshotContents().writeBytes(AppUtils.serializeGzip(otherState));
        client.commitAndClose(otherDevice, new SnapshotMetadataChange.Builder().build());
        return gems;
    }

    /** Leaves the running game for the title screen, as the exit dialog's "No" does. */
    private static void leaveToTitle(final DungeonCrawlGameActivityFree activity) {
        activity.onBackPressed();
        GameHarness.idle();
        ((AlertDialog) GameHarness.showingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHarness.idle();
    }

    /** The game state in the cloud save. */
    public static GameStateHolder cloudState(final GameActivity activity) throws Exception {
        final GameStateHolder state = new GameStateHolder();

        AppUtils.deserializeGzipInto(Games.getSnapshotsClient(activity, activity.signedInAccount)
                .open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_MANUAL).getResult().getData().getSnapshotContents().readFully(), state);
        return state;
    }

    private static List<String> heroes(final GameStateHolder state) {
        return state.getPlayerCharacters().stream().map(PlayerCharacter::getName).collect(Collectors.toList());
    }

    private static android.content.SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DungeonCrawlPreferences", Context.MODE_PRIVATE);
    }

    /** The shown dialog with this message, or null. */
    private static AlertDialog dialogSaying(final String message) {
        AlertDialog found = null;
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && text(dialog.getWindow().getDecorView(), message) != null) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** The title screen's button with this label, or null. */
    private static View titleButton(final Activity activity, final String label) {
        return (View) text(activity.getWindow().getDecorView(), label).getParent();
    }

    /** The text view showing this text within the view, or null. */
    public static TextView text(final View view, final String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
