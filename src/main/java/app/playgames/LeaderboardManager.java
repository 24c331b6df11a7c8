package app.playgames;

import java.util.Arrays;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.charactercreation.BestScoreCategory;
import main.GameActivity;
import app.charactercreation.ShopHolder;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import de.peldatec.dungeoncrawl.android.core.DispatchingPredicate;
import de.peldatec.dungeoncrawl.android.free.R;

import app.dispatch.DispatchRunnable;


import java.util.HashSet;

import app.menu.AppUtils;

import app.common.util.ServiceLocator;

/**
 * Manager for the Google play leaderboards
 */
public final class LeaderboardManager {

    /**
     * Each holder's context shows rank messages. A HashSet keeps one entry per holder.
     */
    public final HashSet<ShopHolder> listeners = new HashSet<>();
    public final PlayGamesActivity activity;

    public LeaderboardManager(final PlayGamesActivity gameActivity) {
        if (gameActivity == null) {
            throw new NullPointerException("gameActivity is marked non-null but is null");
        } else {
            this.activity = gameActivity;
        }
    }

    /**
     * The reading of the remote score was successful
     *
     * @param leaderboardId ID of the leaderboard the score was read from
     * @param annotatedData leaderboard score
     */
    final void onScoreLoaded(final String leaderboardId, final AnnotatedData annotatedData) {
        // A null score leaves stored values untouched; only the log line below runs.
        final LeaderboardScore lm = (LeaderboardScore) annotatedData.get();
        if (lm != null) {
            // store score locally in the in-app preferences
            final long rawScore = lm.getRawScore();
            // Only positive scores are stored, and the long is narrowed to int.
            if (rawScore > 0) {
                this.activity.getSettings().setInt((int) rawScore, AppUtils.concat2("LbScore", leaderboardId));
            }

            // store rank locally and notify about an improved rank where necessary
            final long rawRank = lm.getRank();
            // A rank of 0 or less means no rank. Nothing is stored or announced in that case.
            if (rawRank > 0) {
                final int rank = (int) rawRank;
                final int previousRank = this.activity.getSettings().getInt(AppUtils.concat2("LbRank", leaderboardId), 0);
                // A lower number is a better rank. Listeners are consulted only for a first rank
                // or an improvement.
                if (previousRank == 0 || (rank < previousRank)) {
                    for (ShopHolder shopHolder : this.listeners) {
                        final Context context = shopHolder.shop;
                        // A first rank (previousRank 0) is stored silently; a message appears only
                        // when a known rank improves.
                        if (previousRank != 0 && rank <= previousRank) {
                            // Only a category matching this leaderboard with classCategory set
                            // yields a message; other ids stay silent.
                            final BestScoreCategory category = Arrays.stream(BestScoreCategory.values()).filter(new DispatchingPredicate(leaderboardId, 12)).findAny().orElse(null);
                            if (category != null && category.classCategory) {
                                final String message = context.getString(R.string.msg_yourAreNowOnRankInLeaderboard, ((GameActivity) ServiceLocator.instance.services.get(GameActivity.class)).getLocalizedString(category.description, "leaderboard_"), rank);

                                // no delay for this leaderboard, a delay of 10 seconds for all others
                                int delay = "YOUR_LEADERBOARD_ID".equals(leaderboardId) ? 0 : 10000;

                                // Handler() uses the calling thread's looper. Task success
                                // listeners without an executor run on the main thread, which has
                                // one.
                                new Handler().postDelayed(new DispatchRunnable(23, context, message), delay);
                            }
                        }
                    }
                }

                // The latest rank is saved even when it is worse, so a later improvement is
                // measured against the last rank, not the best.
                this.activity.getSettings().setInt(rank, AppUtils.concat2("LbRank", leaderboardId));
            }
        }
        Log.d("f", "Retrieved score for leaderboard " + leaderboardId);
    }

    /**
     * The reading of the remote score failed
     *
     * @param leaderboardId ID of the leaderboard the score was to be read from
     * @param e             exception
     */
    final void onScoreLoadFailed(final String leaderboardId, final Exception e) {
        // reschedule retrieval of remote score after a random delay of 500 to 1000 seconds
        new Handler(Looper.getMainLooper()).postDelayed(new LeaderboardRunnable(this, leaderboardId, 0), (int) (Math.random() * 500000.0) + 500000);
    }

    /**
     * Load the remote score for a leaderboard
     *
     * @param leaderboardId identification of the leaderboard to read the score from
     */
    final void scheduleLoadRemoteScores(final String leaderboardId) {
        // Same effect as scheduleLoadRemoteScore; the two only differ in which LeaderboardRunnable
        // kind calls them.
        loadRemoteScore(leaderboardId);
    }

    /**
     * Load the remote score for a leaderboard
     *
     * @param leaderboardId identification of the leaderboard to read the score from
     */
    final void scheduleLoadRemoteScore(final String leaderboardId) {
        loadRemoteScore(leaderboardId);
    }

    /**
     * Get the locally stored score for a leaderboard id
     *
     * @param leaderboardId ID of the leaderboard
     * @return saved score; 0 if none has been saved before
     */
    public final int getSavedScore(final String leaderboardId) {
        // Returns 0 when nothing was saved. A null id throws in concat.
        return this.activity.getSettings().getInt("LbScore".concat(leaderboardId), 0);
    }

    /**
     * Submit a highscore to the leaderboard
     *
     * @param score         score to submit
     * @param leaderboardId ID of the leaderboard to submit the score to
     */
    public final void submitHighscore(final int score, final String leaderboardId) {
        // store the highscore locally in the in-app preferences
        this.activity.getSettings().setInt(score, "LbScore".concat(leaderboardId));

        // submit the highscore to Google Play, if we are signed in
        if (this.activity.signedInAccount != null) {
            Log.d("f", "Submitting highscore " + score + " for leaderboard " + leaderboardId);
            // The local copy is saved first, so it survives when not signed in. The submit task
            // gets no listener.
            Games.getLeaderboardsClient(this.activity, this.activity.signedInAccount).submitScore(leaderboardId, score);
        }
    }

    /**
     * Read the remote score asynchronously, if signed in to Google Play
     *
     * @param leaderboardId ID of the leaderboard to read the score from
     */
    public final synchronized void loadRemoteScore(final String leaderboardId) {
        // When not signed in, this returns with nothing loaded and no retry queued.
        if (this.activity.signedInAccount == null) {
            return;
        }

        // Synchronized on the manager. Success and failure each get their own listener instance
        // for the same id.
        Games.getLeaderboardsClient(this.activity, this.activity.signedInAccount).loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(new LeaderboardScoreListener(this, leaderboardId)).addOnFailureListener(new LeaderboardScoreListener(this, leaderboardId));
    }
}
