/*
 * Covers the main menu's shop, its music and sound switches, the back key, and the rating prompt
 * that the finish screen raises. menu() builds MainActivity and gives it window focus, and
 * clicking the coin counter opens the shop. Results are read back from PreferenceStore keys, the
 * menu's views, the latest dialog or toast, and the next activity the shadow records as started.
 * The rating helper seeds the store before building FinishActivity, because the prompt appears
 * during setup.
 */
package com.zenlerix;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.drmanager.core.DailyRewardManager;
import com.zenlerix.customComponents.RaterDialog;
import com.zenlerix.customComponents.StoreDialog;
import com.zenlerix.managers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAndMenuTest {

    private MainActivity menu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Focus is given after setup, so anything the menu does on gaining focus has already run
        // before a test clicks.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private StoreDialog openShop(MainActivity main) {
        main.findViewById(R.id.coinsEarnedContainer).performClick();
        return (StoreDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shopCollectsTheDailyRewardOnceAndOffersTheVideo() {
        MainActivity main = menu();
        PreferenceStore store = PreferenceStore.getInstance(main);
        // Expected balance after one claim: the stored coins plus the dailyRewardCoins resource.
        // Integer.valueOf throws NumberFormatException if that resource is not a plain integer.
        int coins = store.getInt("coinsEarnedValue", 0) + Integer.valueOf(main.getString(R.string.dailyRewardCoins));
        StoreDialog shop = openShop(main);
        // The claim below depends on the reward being available when the shop first opens.
        assertTrue(DailyRewardManager.getInstance().isRewardAvailable(main));

        // The footer claims the reward. Both the store and the menu's counter must show the new
        // sum.
        shop.findViewById(R.id.footer).performClick();
        assertEquals(coins, store.getInt("coinsEarnedValue", 0));
        assertEquals(String.valueOf(coins), ((TextView) main.findViewById(R.id.coinsEarned)).getText().toString());
        // Two seconds of looper time let delayed updates run, after which timeLeft must be visible
        // and hold text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.timeLeft).getVisibility());
        assertNotEquals("", ((TextView) shop.findViewById(R.id.timeLeft)).getText().toString());

        // A second claim in the same run adds nothing to the balance.
        shop.findViewById(R.id.footer).performClick();
        assertEquals(coins, store.getInt("coinsEarnedValue", 0));

        // No video can be served in this environment, so the video button ends in the videoError
        // toast.
        shop.findViewById(R.id.watchVideoContainer).performClick();
        assertEquals(main.getString(R.string.videoError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheShopKeepsTheBuyQuestionsTabWhileNothingIsUnlocked() {
        MainActivity main = menu();
        // Tag 0 is the buy-questions tab. Closing the shop must leave it visible while nothing has
        // been unlocked.
        View tab = main.getWindow().getDecorView().findViewWithTag(0);
        openShop(main).findViewById(R.id.back).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tab.getVisibility());
    }

    @Test
    public void musicAndSoundTogglesPersist() {
        MainActivity main = menu();
        PreferenceStore store = PreferenceStore.getInstance(main);
        // One click each turns music and sound off, and the new state is stored at once.
        main.findViewById(R.id.music).performClick();
        main.findViewById(R.id.sound).performClick();
        assertFalse(store.getBoolean("isMusicOnValue", true));
        assertFalse(store.getBoolean("isSoundOnValue", true));

        // A second menu reads the same store. It starts with the off icons, checked by the
        // drawable resource each image was created from, and one more click turns music back on.
        MainActivity again = menu();
        assertEquals(R.drawable.music_off, shadowOf(((ImageView) again.findViewById(R.id.music)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sound_off, shadowOf(((ImageView) again.findViewById(R.id.sound)).getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.music).performClick();
        assertTrue(store.getBoolean("isMusicOnValue", false));
    }

    @Test
    public void backKeyFinishesTheMenu() {
        MainActivity main = menu();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private Intent rate(float fraction) {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // Three high scores with the rater not disabled make the finish screen show the
        // RaterDialog during setup.
        store.putInt("numOfHighScoresValue", 3);
        store.putBoolean("APP_RATER_DISABLED", false);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        Dialog rater = ShadowDialog.getLatestDialog();
        assertTrue(rater instanceof RaterDialog && rater.isShowing());
        View bar = rater.findViewById(R.id.ratingBar);
        // A touch at a fraction of the bar's width sets the rating: 0.9 gives a high rating and
        // 0.1 a low one.
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        // If the rating alone did not close the dialog, the yes button completes it. Either way
        // the rater must end up disabled.
        if (rater.isShowing())
            rater.findViewById(R.id.btnYes).performClick();
        assertTrue(store.getBoolean("APP_RATER_DISABLED", false));
        // The outcome of the rating is the intent the finish activity started next.
        return shadowOf(finish).getNextStartedActivity();
    }

    @Test
    public void ratingPromptSendsHighRatingsToTheStoreAndLowOnesToMail() {
        // A high rating opens the store page through a market details link.
        Intent store = rate(0.9f);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));

        // A low rating starts an intent that wraps the mail intent under EXTRA_INTENT. The mail
        // intent is addressed to the feedbackMail resource.
        Intent mail = rate(0.1f).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + RuntimeEnvironment.getApplication().getString(R.string.feedbackMail), mail.getDataString());
    }
}
