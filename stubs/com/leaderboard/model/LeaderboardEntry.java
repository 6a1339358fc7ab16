package com.leaderboard.model;

/**
 * Stand-in for the leaderboard library's board row, which can't be had here. A rank of -1 means the
 * player has no score on the board.
 */
public class LeaderboardEntry {

    private final int rank;
    private final String name;
    private final int score;
    private final boolean currentUser;

    public LeaderboardEntry(int rank, String name, int score, boolean currentUser) {
        this.rank = rank;
        this.name = name;
        this.score = score;
        this.currentUser = currentUser;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }
}
