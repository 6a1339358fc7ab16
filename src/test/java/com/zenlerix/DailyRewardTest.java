/*
 * A Robolectric test of the daily-reward countdown across the main menu and the out-of-coins
 * dialog. It stores a next-reward time ahead in the "daily_reward" preferences and checks the menu
 * countdown. Then it moves that time to now and advances the looper, so the menu hides its
 * countdown and posts one notification. Last, it opens the out-of-coins dialog from a time-mode
 * play screen and taps its footer twice, checking that the reward is credited once and that the
 * dialog's countdown comes back.
 */
package com.zenlerix;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.customComponents.OutOfCoinsDialog;
import com.zenlerix.managers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {

    @Test
    public void menuCountsDownThenTheRewardIsCollectedOnceAndTheCountdownRestarts() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences nextReward = app.getSharedPreferences("daily_reward", Context.MODE_PRIVATE);
        // 150 minutes and 30 seconds ahead; the check below expects "02:30", that is hours and
        // minutes, with the seconds left out.
        nextReward.edit().putLong("nextRewardTime", System.currentTimeMillis() + (150 * 60 + 30) * 1000).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView menuTimeLeft = (TextView) main.findViewById(R.id.timeLeft);
        // Runs the posted tasks, so the menu has set its countdown text.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, menuTimeLeft.getVisibility());
        assertEquals("02:30", menuTimeLeft.getText().toString());

        // The clock reaches the stored time while the box ticks.
        nextReward.edit().putLong("nextRewardTime", System.currentTimeMillis()).commit();
        // One second of looper time lets the ticking countdown see that the stored time has
        // passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, menuTimeLeft.getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification has been posted.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.notification_title),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        PlayActivity play = Robolectric.buildActivity(PlayTimeModeActivity.class).setup().get();
        // With this setup the confirm dialog is the out-of-coins dialog, as the next assertion
        // checks.
        play.showConfirmDialog();
        Dialog outOfCoins = ShadowDialog.getLatestDialog();
        assertTrue(outOfCoins instanceof OutOfCoinsDialog);
        PreferenceStore store = PreferenceStore.getInstance(app);
        // The expected balance is worked out before the taps: the current coins plus
        // dailyRewardCoins.
        int coins = store.getInt("coinsEarnedValue", 0) + Integer.valueOf(app.getString(R.string.dailyRewardCoins));
        outOfCoins.findViewById(R.id.footer).performClick();
        // The second tap checks that the reward is not collected twice.
        outOfCoins.findViewById(R.id.footer).performClick();
        assertEquals(coins, store.getInt("coinsEarnedValue", 0));

        // A second later the dialog's countdown is visible again, as two digits, a colon and two
        // digits.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView dialogTimeLeft = (TextView) outOfCoins.findViewById(R.id.timeLeft);
        assertEquals(View.VISIBLE, dialogTimeLeft.getVisibility());
        assertTrue(dialogTimeLeft.getText().toString().matches("\\d\\d:\\d\\d"));
    }
}
