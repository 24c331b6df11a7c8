package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' leaderboard variant constants (not served).
 */
public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;

    private LeaderboardVariant() {
    }
}
