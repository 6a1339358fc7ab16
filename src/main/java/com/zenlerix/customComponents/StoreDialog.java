/*
 * Offers coins two ways: a rewarded video requested through the CMS and a daily reward tracked by
 * DailyRewardManager. Between onStart and onStop the dialog listens to the reward manager, showing
 * a countdown on each tick and switching the footer to its collect state when the reward becomes
 * available. Collecting adds the reward to the stored coin total, schedules the next reward and
 * plays a sound. When the dialog stops, the optional listener hears that the shop closed.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseball.quiz.appgame.usa.R;
import com.drmanager.core.DailyRewardListener;
import com.drmanager.core.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsManager;
import com.zenlerix.MainActivity;
import com.zenlerix.managers.CmsHandler;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;

/**
 * The coin shop: the rewarded video and the daily coin reward, as OutOfCoinsDialog offers them
 * but without the game's pause bookkeeping. The video's coins arrive through the activity's
 * onVideoWatched.
 */
public class StoreDialog extends Dialog implements DailyRewardListener {

    /**
     * Called from onStop, after the dialog has stopped listening to the reward manager.
     */
    public interface Listener {
        void onShopClosed();
    }

    private LinearLayout footerLayout;
    private AutoResizeTextView timeLeftText;
    private AutoResizeTextView dailyRewardText;
    private Listener listener;

    public StoreDialog(Context context) {
        super(context, R.style.AnimatingDialog);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Uses the out-of-coins layout's views and wires the back button and the video tile; it must
     * run after setContentView, or every lookup returns null.
     */
    private void bindViews() {
        footerLayout = (LinearLayout) findViewById(R.id.footer);
        timeLeftText = (AutoResizeTextView) findViewById(R.id.timeLeft);
        dailyRewardText = (AutoResizeTextView) findViewById(R.id.coinsForDailyReward);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((RelativeLayout) findViewById(R.id.watchVideoContainer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result means no video could be shown, and only then is the error toast
                // raised.
                if (!CmsManager.showVideo(CmsHandler.getInstance(getContext()), getContext().getString(R.string.cms_video)))
                    Toast.makeText(getContext(), getContext().getString(R.string.videoError), Toast.LENGTH_SHORT).show();
            }
        });
        TextView videoRewardText = (TextView) findViewById(R.id.videoRewardCoinsTextView);
        videoRewardText.setTypeface(MainActivity.boldTypeface);
        // The config value is hex digits without the leading #, so it is prefixed before parsing;
        // a missing or malformed value makes parseColor throw.
        videoRewardText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("coinsQuizzColor")));
        videoRewardText.setText(getContext().getString(R.string.watchVideo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_out_of_coins);
        bindViews();
        dailyRewardText.setText(getContext().getString(R.string.dailyRewardCoins));
        timeLeftText.setTypeface(MainActivity.boldTypeface);
        dailyRewardText.setTypeface(MainActivity.boldTypeface);

        // The manager's callbacks start only in onStart, so a reward already available is shown
        // here up front.
        if (DailyRewardManager.getInstance().isRewardAvailable(getContext()))
            onRewardAvailable();

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at tap time, so tapping while no reward is available does nothing.
                if (DailyRewardManager.getInstance().isRewardAvailable(getContext())) {
                    // dailyRewardTime is in seconds.
                    int intervalInSecond = Integer.valueOf(GameConfig.getInstance().getValue("dailyRewardTime"));
                    // A dailyRewardTime of 86400 gives 86400000 ms, one day; the int product
                    // overflows for values above 2147483 seconds.
                    DailyRewardManager.getInstance().scheduleNextReward(getContext(), intervalInSecond * 1000);
                    // The drawable is found by name at run time; getIdentifier gives 0 when no
                    // such drawable exists.
                    footerLayout.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward", "drawable", getContext().getPackageName()));
                    PreferenceStore store = PreferenceStore.getInstance(getContext());
                    // The reward amount is the same string resource shown as the footer label,
                    // parsed as an integer, so it must hold digits only.
                    store.putInt("coinsEarnedValue", store.getInt("coinsEarnedValue", 0) + Integer.valueOf(getContext().getString(R.string.dailyRewardCoins)));
                    SoundPlayer.getInstance(getContext()).play(R.raw.add_coins);
                }
            }
        });
    }

    @Override
    public void onTick(long millisLeft) {
        // Each tick shows the remaining time and makes the countdown visible again, since
        // onRewardAvailable hides it.
        timeLeftText.setText(MainActivity.formatTime(millisLeft));
        timeLeftText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardAvailable() {
        footerLayout.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
        timeLeftText.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // Registered here and removed in onStop, so callbacks reach the views only while the
        // dialog is shown.
        DailyRewardManager.getInstance().addListener(this);
        super.onStart();
    }

    /**
     * A dialog stops only when it is dismissed, so this is where the shop reports its closing.
     */
    @Override
    protected void onStop() {
        DailyRewardManager.getInstance().removeListener(this);
        super.onStop();
        if (listener != null)
            listener.onShopClosed();
    }
}
