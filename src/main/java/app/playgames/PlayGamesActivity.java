/*
 * Base activity that signs in silently to Google Play Games on each start, then serves
 * achievements and leaderboards. If Play services report SUCCESS, onStart requests a silent
 * sign-in with the games options plus Drive app-folder scope. The completion reaches
 * onSignInComplete through GameTaskListener kind 0. On success, signedInAccount is stored, the
 * pendingActions queue is run and cleared, and the Games popup placement is set. The launch
 * methods fetch an Intent from a Games client and start it for a result through GameTaskListener
 * kinds 1 and 2.
 */
package app.playgames;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.Task;

import de.peldatec.common.game.android.GameActivity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Provides access to the Google Play game services
 */
public abstract class PlayGamesActivity extends GameActivity {

    /**
     * Null until a successful sign-in; LeaderboardManager checks it before submitting or loading
     * scores, and the launch methods pass it to the Games clients.
     */
    public GoogleSignInAccount signedInAccount = null;
    /**
     * Holds actions to run once sign-in succeeds, in insertion order; adding an action already
     * present has no effect, and the synchronized wrapper guards each single call.
     */
    public final Set<Runnable> pendingActions = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Built during field initialization, so the manager receives this activity before the subclass
     * constructor body runs; the manager only stores the reference.
     */
    public final LeaderboardManager leaderboards = new LeaderboardManager(this);

    /**
     * launch achievement intent after sign-in
     */
    final void launchAchievementsIntent(final Intent intent) {
        // Request code 9005 marks the result of this launch, apart from the leaderboards launch,
        // which uses 9004.
        startActivityForResult(intent, 9005);
    }

    /**
     * launch achievements after sign-in
     */
    final void launchAchievements() {
        final Task<Intent> achievementsTask = Games.getAchievementsClient(this, this.signedInAccount).getAchievementsIntent();
        // Kind 2 makes onSuccess take its default branch and launch the achievements intent.
        achievementsTask.addOnSuccessListener(new GameTaskListener(this, 2));
    }

    /**
     * launch leaderboard intent after sign-in
     */
    final void launchLeaderboardsIntent(final Intent intent) {
        startActivityForResult(intent, 9004);
    }

    /**
     * launch leaderboards after sign-in
     */
    final void launchLeaderboards() {
        final Task<Intent> leaderboardsTask = Games.getLeaderboardsClient(this, this.signedInAccount).getAllLeaderboardsIntent();
        // Kind 1 routes the returned intent to launchLeaderboardsIntent.
        leaderboardsTask.addOnSuccessListener(new GameTaskListener(this, 1));
    }

    /**
     * Call back after a sign-in attempt
     *
     * @param task sign-in task
     */
    final void onSignInComplete(final Task<GoogleSignInAccount> task) {
        // A failed task leaves signedInAccount as it was and keeps all pending actions queued.
        if (task.isSuccessful()) {
            final GoogleSignInAccount signedInAccount = task.getResult();
            this.signedInAccount = signedInAccount;
            // A successful task with a null result clears the stored account but keeps the queued
            // actions.
            if (signedInAccount != null) {

                // Iterating a synchronized set requires holding its lock; it also stops other
                // threads from adding actions that clear() would then discard without running.
                synchronized (this.pendingActions) {
                    for (final Runnable action : this.pendingActions) {
                        action.run();
                    }

                    this.pendingActions.clear();
                }

                final GamesClient gamesClient = Games.getGamesClient(this, signedInAccount);

                // set the gravity of the achievement popups to Gravity.TOP | Gravity.CENTER_HORIZONTAL
                gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // Popups are anchored to the content view of this window, at the top centre given
                // by the gravity set above.
                gamesClient.setViewForPopups(this.getWindow().getDecorView().findViewById(android.R.id.content));
            }
        } else {
            Log.w("c", "Could not start sign in process because the activity result launcher is not set. Was the game correctly configured?");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // try to sign in silently
        if (isPlayServicesAvailable()) {
            try {
                // Asks for Drive app-folder scope on top of the default games sign-in; a silent
                // sign-in shows no UI.
                final Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER).build()).silentSignIn();
                // Registering with this activity detaches the listener when the activity stops;
                // onComplete ignores kind.
                signInAccountTask.addOnCompleteListener(this, new GameTaskListener(this, 0));
            } catch (Exception e) {
                // Exceptions are logged so that a failed sign-in attempt does not stop onStart.
                Log.w("c", "Problem during sign in to Google Play", e);
            }
        }
    }

    public final boolean isPlayServicesAvailable() {
        // Any status other than SUCCESS makes onStart skip the sign-in.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
}
