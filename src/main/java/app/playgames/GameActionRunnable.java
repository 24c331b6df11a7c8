/*
 * Runs a PlayGamesActivity action chosen by kind: 0 launches achievements, and any other value
 * launches leaderboards.
 */
package app.playgames;

public final class GameActionRunnable implements Runnable {

    public final int kind;
    public final PlayGamesActivity activity;

    public GameActionRunnable(PlayGamesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> activity.launchAchievements();
            default -> activity.launchLeaderboards();
        }
    }
}
