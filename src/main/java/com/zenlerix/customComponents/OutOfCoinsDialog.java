/*
 * Offers two ways to get past running out of coins: a rewarded video and a daily coin reward.
 * Building the views marks the PlayActivity pause as used and adds one to its usage count, and the
 * first successful video request in this dialog reverses that. The footer credits daily-reward
 * coins to PreferenceStore and schedules the next reward. While the dialog is started, it listens
 * to DailyRewardManager for countdown ticks and reward availability, swapping the footer image and
 * showing or hiding the time label.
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
import com.zenlerix.PlayActivity;
import com.zenlerix.managers.CmsHandler;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.managers.SoundPlayer;

public class OutOfCoinsDialog extends Dialog implements DailyRewardListener {

    /**
     * View vars
     */
    private ImageView backButton;
    private RelativeLayout watchVideoLayout;
    private AutoResizeTextView dailyRewardText;
    private LinearLayout footerLayout;
    private AutoResizeTextView timeLeftText;
    private TextView videoRewardText;

    /**
     * Ensures the pause is given back only once per dialog, even if the video is watched several
     * times.
     */
    boolean videoRewarded = false;
    PlayActivity playActivity;

    private void bindViews() {
        footerLayout = (LinearLayout) findViewById(R.id.footer);
        timeLeftText = (AutoResizeTextView) findViewById(R.id.timeLeft);
        dailyRewardText = (AutoResizeTextView) findViewById(R.id.coinsForDailyReward);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        watchVideoLayout = (RelativeLayout) findViewById(R.id.watchVideoContainer);
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean from showVideo decides between the reward path and the error toast.
                if (CmsManager.showVideo(CmsHandler.getInstance(getContext()), getContext().getString(R.string.cms_video))) {
                    if (!videoRewarded) {
                        playActivity.pauseUsed = false;
                        playActivity.pauseUsageCount -= 1.0;
                    }
                    videoRewarded = true;
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.videoError), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on every bindViews, so each onCreate uses up one pause: for example a count of 2.0
        // becomes 3.0, then returns to 2.0 after the first video.
        playActivity.pauseUsed = true;
        playActivity.pauseUsageCount += 1.0;

        videoRewardText = (TextView) findViewById(R.id.videoRewardCoinsTextView);
        videoRewardText.setTypeface(MainActivity.boldTypeface);
        videoRewardText.setTextColor(Color.parseColor("#" + GameConfig.getInstance().getValue("coinsQuizzColor")));
        videoRewardText.setText(getContext().getString(R.string.watchVideo));
    }

    /**
     * playActivity must not be null, because bindViews writes its pause fields.
     */
    public OutOfCoinsDialog(Context context, PlayActivity playActivity) {
        super(context, R.style.AnimatingDialog);
        this.playActivity = playActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_out_of_coins);
        bindViews();
        dailyRewardText.setText(getContext().getString(R.string.dailyRewardCoins));
        timeLeftText.setTypeface(MainActivity.boldTypeface);
        dailyRewardText.setTypeface(MainActivity.boldTypeface);

        // If the reward is ready on open, the footer shows the collect image and the timer is
        // hidden; otherwise the timer waits for onTick to fill it in and show it.
        if (DailyRewardManager.getInstance().isRewardAvailable(getContext())) {
            footerLayout.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
            timeLeftText.setVisibility(View.GONE);
        }

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again on each click, so a second tap after collecting does nothing until
                // the manager reports a new reward.
                if (DailyRewardManager.getInstance().isRewardAvailable(getContext())) {
                    // The config gives the interval in seconds, and it is converted to
                    // milliseconds here, e.g. 86400 becomes 86400000.
                    int intervalInSecond = Integer.valueOf(GameConfig.getInstance().getValue("dailyRewardTime"));
                    DailyRewardManager.getInstance().scheduleNextReward(getContext(), intervalInSecond * 1000);
                    footerLayout.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward", "drawable", getContext().getPackageName()));
                    int currentCoins = PreferenceStore.getInstance(getContext()).getInt("coinsEarnedValue", 0);
                    // The reward is the same string resource shown in dailyRewardText, parsed as
                    // an integer; a non-numeric value would throw NumberFormatException.
                    int coinsEarnedPlusReward = currentCoins + Integer.valueOf(getContext().getString(R.string.dailyRewardCoins));
                    PreferenceStore.getInstance(getContext()).putInt("coinsEarnedValue", coinsEarnedPlusReward);
                    SoundPlayer.getInstance(getContext()).play(new int[]{R.raw.add_coins});
                }
            }
        });
    }


    @Override
    public void onTick(long remainingTime) {
        // Each tick replaces the label text and makes it visible again after onRewardAvailable hid
        // it.
        timeLeftText.setText(MainActivity.formatTime(remainingTime));
        timeLeftText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardAvailable() {
        footerLayout.setBackgroundResource(getContext().getResources().getIdentifier("daily_reward_collect", "drawable", getContext().getPackageName()));
        timeLeftText.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // The listener is added only while the dialog is started and removed in onStop, so ticks
        // stop reaching the dialog once it is stopped.
        DailyRewardManager.getInstance().addListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        DailyRewardManager.getInstance().removeListener(this);
        super.onStop();
    }
}
