/*
 * Checks how PlayTimeModeActivity builds, stores and resumes the order of question indices, kept
 * in PreferenceStore under "myQuestionsValue" and mirrored in GameConfig.questionOrder. Each test
 * clears the order, loads the bank, then builds activities without starting them and calls their
 * order methods directly. The first test follows one player from the first game through resuming,
 * unlocking and a new round; the second unlocks before any game.
 */
package com.zenlerix.managers;

import android.content.Context;

import com.zenlerix.PlayTimeModeActivity;
import com.zenlerix.data.QuestionLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionOrderTest {

    /**
     * Ascending integers from from up to, but not including, to; empty when from >= to. Comparing
     * against it checks which indices appear while ignoring their order and repeats.
     */
    private static TreeSet<Integer> range(int from, int to) {
        TreeSet<Integer> set = new TreeSet<Integer>();
        for (int i = from; i < to; i++)
            set.add(i);
        return set;
    }

    @Test
    public void firstGamePlaysTheFreeShareResumesAndUnlockAppendsTheRest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GameConfig config = GameConfig.getInstance();
        // The GameConfig singleton outlives a test, so an order left by another test is dropped
        // first.
        config.questionOrder.clear();
        new QuestionLoader(app).load();
        PreferenceStore store = PreferenceStore.getInstance(app);
        int size = config.questions.size();
        // The float division keeps the fraction: 150 questions at 10 percent give 1.5 * 10 = 15
        // free questions, truncated to int.
        int free = (int) ((float) size / 100 * Integer.valueOf(config.getValue("freeQuestionsPercent")));
        // At least five, so the leading five fit inside the free share, and fewer than the bank,
        // so some questions stay locked.
        assertTrue(free >= 5 && free < size);

        // first game: the five lowest indices, then the free share shuffled; stored at once
        PlayTimeModeActivity game = Robolectric.buildActivity(PlayTimeModeActivity.class).get();
        game.loadQuestionOrder();
        ArrayList<Integer> order = store.getList("myQuestionsValue");
        // free + 5 entries but only free distinct values, so indices 0 to 4 appear twice.
        assertEquals(free + 5, order.size());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order.subList(0, 5));
        assertEquals(range(0, free), new TreeSet<Integer>(order));
        game.fetchNextQuestion();
        game.fetchNextQuestion();

        // a later game takes the stored order and goes on after the last question played
        PlayTimeModeActivity later = Robolectric.buildActivity(PlayTimeModeActivity.class).get();
        later.loadQuestionOrder();
        assertEquals(order, config.questionOrder);
        // After the first game's two fetches, the resumed game goes on at position 3 of the stored
        // order.
        assertSame(config.questions.get(order.get(3)), later.fetchNextQuestion());

        // unlocking keeps the order and appends every locked question once
        config.unlockMoreQuestions(app);
        assertTrue(store.getBoolean("unlockAllQuestionsValue", false));
        ArrayList<Integer> unlocked = store.getList("myQuestionsValue");
        assertEquals(order, unlocked.subList(0, order.size()));
        assertEquals(range(free, size), new TreeSet<Integer>(unlocked.subList(order.size(), unlocked.size())));
        assertEquals(order.size() + size - free, unlocked.size());
        // The played prefix is unchanged, so the position carries over into the longer list.
        assertSame(config.questions.get(unlocked.get(4)), later.fetchNextQuestion());

        // at the end of the order a new round takes the whole bank
        store.putInt("lastQuestionIndexValue", unlocked.size() - 1);
        later.loadQuestionOrder();
        later.fetchNextQuestion();
        assertEquals(range(0, size), new TreeSet<Integer>(store.getList("myQuestionsValue")));
        assertEquals(size, config.questionOrder.size());
    }

    @Test
    public void unlockingBeforeTheFirstGameLetsItTakeTheWholeBank() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GameConfig config = GameConfig.getInstance();
        config.questionOrder.clear();
        new QuestionLoader(app).load();
        config.unlockMoreQuestions(app);
        PlayTimeModeActivity game = Robolectric.buildActivity(PlayTimeModeActivity.class).get();
        game.loadQuestionOrder();
        ArrayList<Integer> order = PreferenceStore.getInstance(app).getList("myQuestionsValue");
        // The whole bank, plus indices 0 to 4 once more at the front.
        assertEquals(config.questions.size() + 5, order.size());
        assertEquals(range(0, config.questions.size()), new TreeSet<Integer>(order));
    }
}
