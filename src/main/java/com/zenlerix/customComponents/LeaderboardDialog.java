/*
 * Shows a leaderboard dialog with up to two mode tabs, each enabled by a GameConfig flag
 * ("timeMode", "endlessMode"). onCreate binds the views, which picks the starting discipline id
 * and tab images. It then registers this dialog as the listener on the shared LeaderboardManager
 * client and requests the all-time list. Results come back through onLeaderboardLoaded, which
 * fills the RecyclerView and scrolls to the current user. Tab clicks change disciplineId and
 * reload, and a username change reported by the client saves the name, reloads the same discipline
 * and notifies the owner's UsernameListener.
 */
package com.zenlerix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baseball.quiz.appgame.usa.R;
import com.leaderboard.LeaderboardClient;
import com.leaderboard.model.LeaderboardEntry;
import com.zenlerix.adapters.LeaderboardAdapter;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.LeaderboardManager;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class LeaderboardDialog extends Dialog implements LeaderboardClient.Listener {

    public static int leaderboardSize = 11;
    Activity activity;

    /**
     * View vars
     */
    AVLoadingIndicatorView progressBar;
    private RelativeLayout headLayout;
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private LinearLayout tabContainer;
    private ImageView timeModeTab;
    private ImageView endlessModeTab;
    /**
     * Discipline id sent with every load request; bindViews sets it first, tab clicks change it,
     * and a successful username change reloads with it.
     */
    String disciplineId;
    private RecyclerView usersList;
    private LeaderboardAdapter leaderboardAdapter;
    private ImageView changeUsernameButton;
    /**
     * Kept so onUsernameChanged can tell whether a change dialog is open and dismiss it.
     */
    LoadingDialog usernameDialog;
    UsernameListener listener;

    /**
     * Looks up views and wires the back, tab and change-name buttons. The order of the two flag
     * checks and the final both-on check decides the starting disciplineId and which tab image is
     * shown as selected.
     */
    private void bindViews() {
        progressBar = (AVLoadingIndicatorView)findViewById(com.google.android.gms.R.id.progressBar);
        headLayout = (RelativeLayout) findViewById(R.id.head);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tabContainer = (LinearLayout) findViewById(R.id.tabContainer);
        timeModeTab = (ImageView) findViewById(R.id.timeMode);
        endlessModeTab = (ImageView) findViewById(R.id.endlessMode);
        // With time mode off, its tab is hidden and endless mode becomes the discipline; with it
        // on, the time tab gets a click handler instead.
        if (!GameConfig.getInstance().getValue("timeMode").equals("YES")) {
            timeModeTab.setVisibility(View.INVISIBLE);
            disciplineId = getContext().getString(R.string.disciplineIDEndlessMode);
            endlessModeTab.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_on", "drawable", getContext().getPackageName()));
        } else {
            timeModeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPlayer.getInstance(getContext()).play(new int[]{R.raw.click});
                    timeModeTab.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_on", "drawable", getContext().getPackageName()));
                    endlessModeTab.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_off", "drawable", getContext().getPackageName()));
                    disciplineId = getContext().getString(R.string.disciplineIDTimeMode);
                    // The list is hidden and the spinner shown until onLeaderboardLoaded reverses
                    // both for the reloaded result.
                    usersList.setVisibility(View.INVISIBLE);
                    LeaderboardManager.getInstance(getContext()).getClient().loadLeaderboard(disciplineId, "alltime", LeaderboardManager.resultCount, new boolean[]{true});
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
        // Same pattern for endless mode. If both flags are off, this block runs after the one
        // above, so disciplineId ends as the time-mode id while both tabs are hidden.
        if (!GameConfig.getInstance().getValue("endlessMode").equals("YES")) {

            endlessModeTab.setVisibility(View.INVISIBLE);
            disciplineId = getContext().getString(R.string.disciplineIDTimeMode);
            timeModeTab.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_on", "drawable", getContext().getPackageName()));
        } else {
            endlessModeTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayer.getInstance(getContext()).play(new int[]{R.raw.click});

                    endlessModeTab.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_on", "drawable", getContext().getPackageName()));
                    timeModeTab.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_off", "drawable", getContext().getPackageName()));
                    disciplineId = getContext().getString(R.string.disciplineIDEndlessMode);
                    usersList.setVisibility(View.INVISIBLE);
                    LeaderboardManager.getInstance(getContext()).getClient().loadLeaderboard(disciplineId, "alltime", LeaderboardManager.resultCount, new boolean[]{true});
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        // Only with both modes on is the starting tab taken from gameMode: 2 selects endless, and
        // any other value selects time.
        if (GameConfig.getInstance().getValue("endlessMode").equals("YES") && GameConfig.getInstance().getValue("timeMode").equals("YES")) {
            disciplineId = GameConfig.getInstance().gameMode == 2 ? getContext().getString(R.string.disciplineIDEndlessMode) : getContext().getString(R.string.disciplineIDTimeMode);
            if (GameConfig.getInstance().gameMode == 2) {
                endlessModeTab.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_on", "drawable", getContext().getPackageName()));
                timeModeTab.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_off", "drawable", getContext().getPackageName()));
            } else {
                timeModeTab.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_on", "drawable", getContext().getPackageName()));
                endlessModeTab.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_off", "drawable", getContext().getPackageName()));
            }
        }

        // The tab handlers above read usersList, but they only run on a click, after this line has
        // bound it.
        usersList = (RecyclerView) findViewById(R.id.usersList);

        changeUsernameButton = (ImageView) findViewById(R.id.changeUsername);
        changeUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUsernameDialog();
            }
        });
        setChangeNameIcon();

    }

    private void setChangeNameIcon() {
        changeUsernameButton.setImageResource(getContext().getResources().getIdentifier("change_name", "drawable", getContext().getPackageName()));
    }

    /**
     * Builds a new LoadingDialog on each call and replaces the stored reference, so
     * onUsernameChanged only sees the latest one; its dismiss listener does nothing.
     */
    public void showUsernameDialog() {
        usernameDialog = new LoadingDialog(getContext());
        usernameDialog.show();
        usernameDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public LeaderboardDialog(Context context) {
        super(context, R.style.AnimatingDialog);
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_leaderboard);
        bindViews();
        // Registered before the first load so the client's result can reach onLeaderboardLoaded on
        // this dialog.
        LeaderboardManager.getInstance(getContext()).getClient().setListener(this);
        // Uses the disciplineId that bindViews just chose from the config flags and gameMode.
        LeaderboardManager.getInstance(getContext()).getClient().loadLeaderboard(disciplineId, "alltime", LeaderboardManager.resultCount, new boolean[]{true});
    }

    public void setListener(UsernameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestFinished(boolean success) {

    }

    @Override
    public void onLeaderboardLoaded(boolean success, ArrayList<LeaderboardEntry> entries) {
        Log.i("LeaderboardActivity", "vratio listu igraca");
        // A new list is made only when this flag is true. False shows a toast and reuses the
        // previous adapter, which is null on the first load. The spinner is hidden either way.
        usersList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // On success the first entry is removed before the list is shown; an empty list is passed
        // on as it is.
        if(success) {
            if(entries.size() > 0) {
                entries.remove(0);
            }
            leaderboardAdapter = new LeaderboardAdapter(getContext(), entries, R.layout.item_leaderboard);
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.loadingLeaderboardError), Toast.LENGTH_SHORT).show();
        }
        usersList.setAdapter(leaderboardAdapter);
        usersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        usersList.setHasFixedSize(true);
        // Exceptions thrown while searching for the current user are ignored, so a failed search
        // only skips the scroll.
        try {
            // After a successful load, index i matches the adapter position because the adapter
            // was built from this same list with its first entry already removed.
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).isCurrentUser()) {
                    usersList.scrollToPosition(i);
                    break;
                }
            }
        } catch (Exception e) { }
    }



    @Override
    public void onUsernameLoaded(boolean success, String username) {
        if(listener != null)
            listener.onUsernameReceived(username);
    }

    @Override
    public void onUsernameChanged(boolean success) {
        // Acts only while a change dialog is showing, so a change result that arrives with no open
        // dialog is ignored.
        if(usernameDialog != null && usernameDialog.isShowing()) {
            usernameDialog.dismiss();
            if (success) {
                // Stores the client's current name under "usernameValue", then reloads the current
                // discipline so the list shows the new name.
                PreferenceStore.getInstance(getContext()).putString("usernameValue", LeaderboardManager.getInstance(getContext()).getClient().getUsername());
                LeaderboardManager.getInstance(getContext()).getClient().loadLeaderboard(disciplineId, "alltime", LeaderboardManager.resultCount, new boolean[]{true});
                if(listener != null)
                    listener.onUsernameRegistered(LeaderboardManager.getInstance(getContext()).getClient().getUsername());
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.registerUserError), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Callbacks to the dialog's owner: onUsernameRegistered after a successful change,
     * onUsernameReceived whenever the client reports a loaded name.
     */
    public interface UsernameListener {
        public void onUsernameRegistered(String username);
        public void onUsernameReceived(String username);
    }
}
