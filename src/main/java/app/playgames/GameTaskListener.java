/*
 * Routes Play Games task results back to PlayGamesActivity. onComplete hands the task to
 * onSignInComplete whatever the kind. onSuccess casts the result to an Intent and opens
 * leaderboards for kind 1, or achievements for any other kind.
 */
package app.playgames;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class GameTaskListener implements OnCompleteListener, OnSuccessListener {

    public final int kind;
    public final PlayGamesActivity activity;

    public GameTaskListener(PlayGamesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task task) {
        this.activity.onSignInComplete(task);
    }

    @Override
    public void onSuccess(Object object) {
        switch (kind) {
            case 1 -> activity.launchLeaderboardsIntent((Intent) object);
            // PlayGamesActivity passes kind 2 for achievements; kind 0 is only registered as a
            // completion listener, so it never reaches here.
            default -> activity.launchAchievementsIntent((Intent) object);
        }
    }
}
