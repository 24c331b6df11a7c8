package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' leaderboard score (not served): a player's score and rank.
 */
public final class LeaderboardScore {
    private final long rawScore;
    private final long rank;

    public LeaderboardScore(final long rawScore, final long rank) {
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return this.rawScore;
    }

    public long getRank() {
        return this.rank;
    }
}
