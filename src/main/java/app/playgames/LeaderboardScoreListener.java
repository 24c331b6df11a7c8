/*
 * The same class listens for both success and failure of one leaderboard score request. It keeps
 * the leaderboardId so that onScoreLoaded or onScoreLoadFailed knows which stored keys and which
 * retry belong to it.
 */
package app.playgames;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LeaderboardScoreListener implements OnSuccessListener, OnFailureListener {

    public final String leaderboardId;
    public final LeaderboardManager manager;

    public LeaderboardScoreListener(LeaderboardManager manager, String leaderboardId) {
        this.manager = manager;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onFailure(Exception e) {
        manager.onScoreLoadFailed(leaderboardId, e);
    }

    @Override
    public void onSuccess(Object object) {
        // The success result is cast to AnnotatedData, whose value the manager reads as a
        // LeaderboardScore.
        manager.onScoreLoaded(this.leaderboardId, (AnnotatedData) object);
    }
}
