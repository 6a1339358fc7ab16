package com.zenlerix.managers;

import android.content.Context;

import com.leaderboard.LeaderboardClient;

/**
 * Holds the app's one leaderboard client.
 */
public class LeaderboardManager {
    /** Top entries asked for per board; with the player's own entry first that makes
     * LeaderboardDialog.leaderboardSize entries. */
    public static int resultCount = 10;
    /** The game's key on the leaderboard server, sent with every score. */
    public static String leaderboardKey = "baseballQuizUsa";

    private static LeaderboardManager instance;

    private final Context context;
    private final LeaderboardClient client;

    private LeaderboardManager(Context context) {
        this.context = context;
        client = new LeaderboardClient(context);
    }

    public static synchronized LeaderboardManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new LeaderboardManager(appContext);
        return instance;
    }

    public LeaderboardClient getClient() {
        return client;
    }
}
