/*
 * Checks how the coin balance in PreferenceStore drives the main menu. menu(coins) stores the
 * balance before MainActivity is built and focused, and the tests then read the counter text, the
 * store and the buy-questions tab (tag 0). The counter follows store writes without a rebuild. A
 * click on the tab takes the getMoreQuestions price only when the balance covers it.
 */
package com.zenlerix.managers;

import android.view.View;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuCoinsTest {

    private MainActivity menu(int coins) {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putInt("coinsEarnedValue", coins);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private String coinsText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.coinsEarned)).getText().toString();
    }

    @Test
    public void storedCoinsReachTheMenuText() {
        MainActivity main = menu(3);
        assertEquals("3", coinsText(main));
        // A write after the menu is up still changes the counter, so the menu follows the store
        // instead of reading it once.
        PreferenceStore.getInstance(main).putInt("coinsEarnedValue", 250);
        assertEquals("250", coinsText(main));
    }

    @Test
    public void moreQuestionsTabTakesThePriceUnlocksAndHides() {
        // The price comes from a string resource. Starting with price plus 20 leaves exactly 20
        // after one purchase.
        int price = Integer.valueOf(RuntimeEnvironment.getApplication().getString(R.string.getMoreQuestions));
        MainActivity main = menu(price + 20);
        View tab = main.getWindow().getDecorView().findViewWithTag(0);
        tab.performClick();
        PreferenceStore store = PreferenceStore.getInstance(main);
        assertEquals(20, store.getInt("coinsEarnedValue", 0));
        assertEquals("20", coinsText(main));
        assertTrue(store.getBoolean("unlockAllQuestionsValue", false));
        assertEquals(View.GONE, tab.getVisibility());
    }

    @Test
    public void moreQuestionsTabWithTooFewCoinsOnlySaysSo() {
        int price = Integer.valueOf(RuntimeEnvironment.getApplication().getString(R.string.getMoreQuestions));
        // One coin short: the toast is the only effect, and the balance, the unlock flag and the
        // tab all stay as they were.
        MainActivity main = menu(price - 1);
        View tab = main.getWindow().getDecorView().findViewWithTag(0);
        tab.performClick();
        PreferenceStore store = PreferenceStore.getInstance(main);
        assertEquals(main.getString(R.string.no_enough_coins_message), ShadowToast.getTextOfLatestToast());
        assertEquals(price - 1, store.getInt("coinsEarnedValue", 0));
        assertFalse(store.getBoolean("unlockAllQuestionsValue", false));
        assertEquals(View.VISIBLE, tab.getVisibility());
    }
}
