package com.leaderboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.leaderboard.model.LeaderboardEntry;
import com.leaderboard.model.RewardItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the client of the game's leaderboard server, which can't be had here: it keeps the
 * board on this device (its own SharedPreferences file, as JSON) and answers the one listener set
 * at once, on the caller's thread. Only a loaded board comes later, on the main thread, as a
 * server's reply would, so the screen asking for it can show its spinner first.
 */
public class LeaderboardClient {

    public interface Listener {
        default void onLoginResult(boolean success) {
        }

        default void onRegisterResult(boolean success) {
        }

        default void onRequestFinished(boolean success) {
        }

        default void onRewardsListReceived(boolean success, ArrayList<RewardItem> rewards) {
        }

        default void onLeaderboardLoaded(boolean success, ArrayList<LeaderboardEntry> entries) {
        }

        default void onStringResult(boolean success, String result) {
        }

        default void onUsernameLoaded(boolean success, String username) {
        }

        default void onUsernameChanged(boolean success) {
        }

        default void onPlayerPositionLoaded(boolean success, String position) {
        }

        default void onPositionChanged(String position) {
        }
    }

    /** Stored: "user" the player's name, "users" the names known here, "board" discipline -> [[name, score, order]]. */
    private final SharedPreferences prefs;
    private Listener listener;
    private String lastDiscipline;

    public LeaderboardClient(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("leaderboard_board", Context.MODE_PRIVATE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The player's name, or null before register/login. */
    public String getUsername() {
        return prefs.getString("user", null);
    }

    /** A new name registers the player; a name already known on this device logs in as it. */
    public void register(String username) {
        String name = username == null ? "" : username.trim();
        if (name.isEmpty() || name.equals("Guest")) {
            if (listener != null) listener.onRegisterResult(false);
            return;
        }
        JSONArray users = users();
        boolean known = indexOf(users, name) >= 0;
        if (!known) users.put(name);
        prefs.edit().putString("user", name).putString("users", users.toString()).apply();
        if (listener == null) return;
        if (known) listener.onLoginResult(true);
        else listener.onRegisterResult(true);
    }

    /** Renames the player, on the board too; fails for an empty name or one another player here has. */
    public void rename(String username) {
        String name = username == null ? "" : username.trim();
        String old = getUsername();
        JSONArray users = users();
        if (name.isEmpty() || name.equals("Guest") || (!name.equals(old) && indexOf(users, name) >= 0)) {
            if (listener != null) listener.onUsernameChanged(false);
            return;
        }
        int at = indexOf(users, old);
        JSONObject board = board();
        try {
            users.put(at >= 0 ? at : users.length(), name);
            JSONArray disciplines = board.names();
            for (int d = 0; disciplines != null && d < disciplines.length(); d++) {
                JSONArray rows = board.getJSONArray(disciplines.getString(d));
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONArray(i).getString(0).equals(old)) rows.getJSONArray(i).put(0, name);
                }
            }
        } catch (JSONException e) {
            if (listener != null) listener.onUsernameChanged(false);
            return;
        }
        prefs.edit().putString("user", name).putString("users", users.toString()).putString("board", board.toString()).apply();
        if (listener == null) return;
        listener.onUsernameChanged(true);
        int rank = lastDiscipline == null ? -1 : rankOf(sorted(lastDiscipline), name);
        if (rank > 0) listener.onPositionChanged(String.valueOf(rank));
    }

    /** Keeps the player's best score per discipline, then reports the player's rank ("-1" when none). */
    public void submitScore(String disciplineId, String score, boolean showPosition, String key) {
        String name = getUsername();
        int rank = -1;
        if (name != null) {
            try {
                int points = Integer.parseInt(score.trim());
                JSONObject board = board();
                JSONArray rows = board.optJSONArray(disciplineId);
                if (rows == null) rows = new JSONArray();
                JSONArray mine = null;
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONArray(i).getString(0).equals(name)) mine = rows.getJSONArray(i);
                }
                long order = prefs.getLong("order", 0) + 1;
                if (mine == null) {
                    rows.put(new JSONArray().put(name).put(points).put(order));
                } else if (points > mine.getInt(1)) {
                    mine.put(1, points).put(2, order);
                }
                board.put(disciplineId, rows);
                prefs.edit().putString("board", board.toString()).putLong("order", order).apply();
                lastDiscipline = disciplineId;
                rank = rankOf(sorted(disciplineId), name);
            } catch (JSONException | NumberFormatException e) {
                rank = -1;
            }
        }
        if (listener != null) listener.onPlayerPositionLoaded(rank > 0, String.valueOf(rank));
    }

    /**
     * Answers the player's own entry (rank -1, score 0 when not on the board), then the top count
     * entries by score; equal scores keep the one reached first ahead. The period and flags do not
     * apply to a board kept on one device.
     */
    public void loadLeaderboard(String disciplineId, String period, int count, boolean... flags) {
        String name = getUsername();
        List<JSONArray> rows = sorted(disciplineId);
        ArrayList<LeaderboardEntry> entries = new ArrayList<>();
        int rank = rankOf(rows, name);
        entries.add(new LeaderboardEntry(rank, name, rank > 0 ? rows.get(rank - 1).optInt(1) : 0, true));
        for (int i = 0; i < rows.size() && i < count; i++) {
            String rowName = rows.get(i).optString(0);
            entries.add(new LeaderboardEntry(i + 1, rowName, rows.get(i).optInt(1), rowName.equals(name)));
        }
        final Listener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onLeaderboardLoaded(true, entries);
            }
        });
    }

    private List<JSONArray> sorted(String disciplineId) {
        List<JSONArray> list = new ArrayList<>();
        JSONArray rows = board().optJSONArray(disciplineId);
        for (int i = 0; rows != null && i < rows.length(); i++) list.add(rows.optJSONArray(i));
        Collections.sort(list, new Comparator<JSONArray>() {
            @Override
            public int compare(JSONArray a, JSONArray b) {
                int byScore = Integer.compare(b.optInt(1), a.optInt(1));
                return byScore != 0 ? byScore : Long.compare(a.optLong(2), b.optLong(2));
            }
        });
        return list;
    }

    private static int rankOf(List<JSONArray> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).optString(0).equals(name)) return i + 1;
        }
        return -1;
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) return i;
        }
        return -1;
    }

    private JSONArray users() {
        try {
            return new JSONArray(prefs.getString("users", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONObject board() {
        try {
            return new JSONObject(prefs.getString("board", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
