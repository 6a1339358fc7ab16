/*
 * Binds a list of leaderboard entries to rows of a RecyclerView, each row showing rank, name and
 * score. The current player's row gets a highlight color, and every other row is set transparent.
 * The adapter reads the list it was given on every bind and count, so it shows whatever that list
 * holds at the time. The caller supplies the row layout, which must contain the three text views
 * the holder looks up.
 */
package com.zenlerix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.leaderboard.model.LeaderboardEntry;

import java.util.ArrayList;

/**
 * Rows of the leaderboard: rank, name and score, with the player's own row highlighted.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.RowHolder> {

    private final Context context;
    private final ArrayList<LeaderboardEntry> entries;
    /**
     * Inflated for every row; without rankText, nameText and scoreText the holder's lookups return
     * null.
     */
    private final int layoutRes;

    public LeaderboardAdapter(Context context, ArrayList<LeaderboardEntry> entries, int layoutRes) {
        this.context = context;
        this.entries = entries;
        this.layoutRes = layoutRes;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        LeaderboardEntry entry = entries.get(position);
        holder.rank.setText(String.valueOf(entry.getRank()));
        holder.name.setText(entry.getName());
        holder.score.setText(String.valueOf(entry.getScore()));
        // Rows are recycled, so the background is set in both cases; without the transparent
        // branch a reused view could carry the player's highlight onto another row.
        holder.itemView.setBackgroundColor(entry.isCurrentUser() ? context.getResources().getColor(R.color.leaderboardRowPlayer) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView name;
        final TextView score;

        RowHolder(View itemView) {
            super(itemView);
            rank = (TextView) itemView.findViewById(R.id.rankText);
            name = (TextView) itemView.findViewById(R.id.nameText);
            score = (TextView) itemView.findViewById(R.id.scoreText);
        }
    }
}
