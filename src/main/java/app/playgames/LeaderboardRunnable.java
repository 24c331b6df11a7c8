/*
 * Runnable that requests a leaderboard's remote score again. Kind 0 reaches loadRemoteScore
 * through scheduleLoadRemoteScore, and other kinds through scheduleLoadRemoteScores.
 * onScoreLoadFailed posts kind 0 on the main looper to retry.
 */
package app.playgames;

public final class LeaderboardRunnable implements Runnable {

    public final int kind;
    public final LeaderboardManager manager;
    public final String leaderboardId;

    public LeaderboardRunnable(LeaderboardManager manager, String leaderboardId, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> manager.scheduleLoadRemoteScore(leaderboardId);
            default -> manager.scheduleLoadRemoteScores(leaderboardId);
        }
    }
}
