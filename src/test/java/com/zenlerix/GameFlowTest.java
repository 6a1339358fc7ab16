/*
 * End-to-end Robolectric tests of the time-mode and endless-mode play screens, driven through the
 * real views. savedGame writes the preferences a saved game resumes from: question order, question
 * index and coins. play builds the activity and gives it window focus. pick, spell, slots and help
 * tap or read the answer buttons, letter pool, answer slots and help row as a player would, and
 * idle advances the main looper's clock so timers fire. onlyQuestionType forces one picture cover
 * type in the shared GameConfig, and restoreQuestionTypes puts the saved values back after each
 * test.
 */
package com.zenlerix;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.customComponents.OutOfCoinsDialog;
import com.zenlerix.customComponents.PauseDialog;
import com.zenlerix.customComponents.ScratchView;
import com.zenlerix.data.QuestionLoader;
import com.zenlerix.logic.answers.DecisionAnswerView;
import com.zenlerix.logic.answers.WordsAnswerView;
import com.zenlerix.logic.helps.CallHelpItem;
import com.zenlerix.logic.helps.ExtraHintHelpItem;
import com.zenlerix.logic.helps.HelpItem;
import com.zenlerix.logic.helps.LetterHintHelpItem;
import com.zenlerix.logic.helps.PassHelpItem;
import com.zenlerix.logic.helps.RevealHelpItem;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.PreferenceStore;
import com.zenlerix.model.Answer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * Config keys of the four picture cover types, each set to "YES" or "NO".
     */
    private static final String[] QUESTION_TYPES = {"scratchType", "housesType", "sharpenType", "noCoverType"};
    private final HashMap<String, String> configuredTypes = new HashMap<String, String>();

    /** Endless mode then covers its pictures with this type only. */
    private void onlyQuestionType(String type) throws Exception {
        // GameConfig is a process-wide singleton, so the bank and config are loaded only when it
        // is still empty.
        if (GameConfig.getInstance().questions.isEmpty()) {
            new QuestionLoader(RuntimeEnvironment.getApplication()).load();
        }
        for (String key : QUESTION_TYPES) {
            // Saves the old value before the overwrite below, for restoreQuestionTypes.
            configuredTypes.put(key, GameConfig.getInstance().getValue(key));
            GameConfig.getInstance().putValue(key, key.equals(type) ? "YES" : "NO");
        }
    }

    @After
    public void restoreQuestionTypes() {
        for (String key : configuredTypes.keySet()) {
            GameConfig.getInstance().putValue(key, configuredTypes.get(key));
        }
    }

    /** A saved game whose next questions are the given bank indices, with the given coins. */
    private static PreferenceStore savedGame(int coins, Integer... order) {
        PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        store.putBoolean("isFirstTimeValue", false);
        // order holds bank indices in play order; with lastQuestionIndexValue 0, order (0, 1, 2)
        // plays question 0 first.
        store.putList("myQuestionsValue", Arrays.asList(order));
        store.putInt("lastQuestionIndexValue", 0);
        store.putInt("coinsEarnedValue", coins);
        return store;
    }

    private static <T extends PlayActivity> T play(Class<T> mode) {
        ActivityController<T> controller = Robolectric.buildActivity(mode).setup();
        // Gives the activity window focus, which setup alone does not deliver.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static void idle(long millis) {
        // Advances the Robolectric main looper clock by millis and runs every task due in that
        // span, such as clock ticks and delayed posts.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps every right answer, or the first wrong one, as the player would. */
    private static void pick(PlayActivity play, boolean right) {
        // The first child of answerContainer holds the answer buttons, matched below by their
        // text.
        ViewGroup buttons = (ViewGroup) play.answerContainer.getChildAt(0);
        for (Answer answer : play.currentQuestion.answers) {
            // With right true, each correct answer is tapped in answer order, both of them for a
            // question with two right answers; with right false, only the first wrong answer is
            // tapped before the return.
            if (answer.isCorrect() != right) {
                continue;
            }
            for (int i = 0; i < buttons.getChildCount(); i++) {
                // Every button whose text matches is tapped.
                if (((TextView) buttons.getChildAt(i)).getText().toString().equals(answer.getText())) {
                    buttons.getChildAt(i).performClick();
                }
            }
            if (!right) {
                return;
            }
        }
    }

    /** Taps the pool letters of the word, in order. */
    private static void spell(PlayActivity play, String word) {
        ViewGroup pool = (ViewGroup) play.answerContainer.findViewById(R.id.letterOptions);
        for (char letter : word.toCharArray()) {
            // The labelled break taps at most one tile per letter; tiles that are not VISIBLE are
            // skipped.
            tapLetter:
            for (int r = 0; r < pool.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) pool.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    TextView tile = (TextView) row.getChildAt(i);
                    // Only the tile's first character is compared.
                    if (tile.getVisibility() == View.VISIBLE && tile.getText().charAt(0) == letter) {
                        tile.performClick();
                        break tapLetter;
                    }
                }
            }
        }
    }

    private static String slots(PlayActivity play) {
        ViewGroup rows = (ViewGroup) play.answerContainer.findViewById(R.id.answerSlots);
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                CharSequence letter = ((TextView) row.getChildAt(i)).getText();
                // An empty slot reads "_", so six empty slots read "______" and one placed letter
                // reads "U_____".
                text.append(letter.length() == 0 ? "_" : letter);
            }
        }
        return text.toString();
    }

    private static HelpItem help(PlayActivity play, Class<? extends HelpItem> type) {
        for (HelpItem item : play.helpItems) {
            // isInstance also matches subclasses; null means the help row has no such item, which
            // the scratch test expects for the reveal help.
            if (type.isInstance(item)) {
                return item;
            }
        }
        return null;
    }

    private static int shownDifficultyIcons(PlayActivity play) {
        int shown = 0;
        // Counts the visible difficulty icons; the endless test expects this to equal the
        // question's difficulty, 2 for the word and 1 after it.
        for (int id : new int[]{R.id.dificulityContainer1, R.id.dificulityContainer2, R.id.dificulityContainer3}) {
            shown += play.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private static void assertStarted(PlayActivity play, Class<?> next) {
        assertTrue(play.isFinishing());
        // The activity must be finishing, and the next activity it started must be of class next.
        assertEquals(next.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeModeRightAnswersAddTimeWrongOnesTakeItAndTheClockEndsTheGame() {
        // 1 has one right answer of four, 2 has two; both are difficulty 1.
        PreferenceStore store = savedGame(0, 1, 2, 4, 6, 7);
        PlayTimeModeActivity play = play(PlayTimeModeActivity.class);
        // The time-mode clock holds 60 seconds, in milliseconds.
        assertEquals(60000, play.timeLeftBar.getMax());
        idle(10000);
        int left = play.timeLeftBar.getProgress();
        // After 10 seconds the bar is within one second below 50000.
        assertTrue(left <= 50000 && left > 49000);

        pick(play, true);
        idle(1000);
        // Five seconds more (the next clock starts from the bar while it still moves), less the
        // second that ran on.
        assertTrue(play.timeLeftBar.getProgress() > left + 2500 && play.timeLeftBar.getProgress() < left + 5000);
        // A right answer earns 2 coins.
        assertEquals(2, store.getInt("coinsEarnedValue", 0));
        // Ten of the question's twenty seconds (four answers) were spent: half of 100 stars.
        int stars = store.getInt("starsEarnedInCurrentGameTimeModeValue", 0);
        assertEquals(50, stars);
        // The star label shows the stored star count.
        assertEquals(String.valueOf(stars), ((TextView) play.findViewById(R.id.currentPlayStars)).getText().toString());

        left = play.timeLeftBar.getProgress();
        pick(play, false);
        idle(1000);
        // The wrong pick and the second that follows take between 4.5 and 7 seconds off the bar.
        assertTrue(play.timeLeftBar.getProgress() < left - 4500 && play.timeLeftBar.getProgress() > left - 7000);
        // A wrong answer adds no stars.
        assertEquals(stars, store.getInt("starsEarnedInCurrentGameTimeModeValue", 0));
        assertFalse(play.isFinishing());

        // A right answer past the question's twenty seconds earns coins but no stars.
        idle(25000);
        pick(play, true);
        idle(1000);
        // The second right answer takes the coins from 2 to 4.
        assertEquals(4, store.getInt("coinsEarnedValue", 0));
        assertEquals(stars, store.getInt("starsEarnedInCurrentGameTimeModeValue", 0));

        // Sixty more seconds empty the clock, and the game goes on to FinishActivity.
        idle(60000);
        assertStarted(play, FinishActivity.class);
    }

    @Test
    public void endlessModeEndsAtTheThirdMiss() {
        // 16 is a word to spell (difficulty 2); 9 has a picture and four answers; 4 has four answers.
        savedGame(0, 16, 9, 4, 6, 7);
        PlayEndlessModeActivity play = play(PlayEndlessModeActivity.class);
        assertTrue(play.answerView instanceof WordsAnswerView);
        assertEquals(2, shownDifficultyIcons(play));
        // Time up on the word is the first miss.
        idle(play.maxTime + 1000);
        // Misses start at 3, so the timeout leaves 2.
        assertEquals(2, play.missesLeft);

        // The game has moved to question 9, which uses the decision answer view.
        assertTrue(play.answerView instanceof DecisionAnswerView);
        assertEquals(1, shownDifficultyIcons(play));
        pick(play, false);
        idle(1000);
        assertEquals(1, play.missesLeft);
        assertFalse(play.isFinishing());

        pick(play, false);
        idle(1000);
        assertEquals(0, play.missesLeft);
        // The third miss ends the game.
        assertStarted(play, FinishActivity.class);
    }

    @Test
    public void aWrongWordIsARetryAndAHintPlacesARightLetter() {
        PreferenceStore store = savedGame(100, 0, 1, 2);
        PlayEndlessModeActivity play = play(PlayEndlessModeActivity.class);
        // Question 0's word has six letters, all slots empty.
        assertEquals("______", slots(play));
        spell(play, "ERIPMU");
        // The letters placed in the wrong order are cleared again and cost no miss.
        assertEquals("______", slots(play));
        assertEquals(3, play.missesLeft);

        help(play, LetterHintHelpItem.class).view.performClick();
        // The hint costs helpLetterPrice coins out of the 100.
        assertEquals(100 - Integer.valueOf(play.getString(R.string.helpLetterPrice)), store.getInt("coinsEarnedValue", 0));
        assertEquals("U_____", slots(play));
        // The hint filled the first slot, so only the remaining five letters are spelled.
        spell(play, "MPIRE");
        idle(1000);
        assertEquals(3, play.missesLeft);
        // The right word earns stars under this key, in endless mode too.
        assertTrue(store.getInt("starsEarnedInCurrentGameTimeModeValue", 0) > 0);
        // The game has gone on to the next question, which is not a word.
        assertFalse(play.answerView instanceof WordsAnswerView);
    }

    @Test
    public void helpsCostCoinsAndWithoutCoinsTheOutOfCoinsDialogOpens() {
        // 2 has two right answers among four, so the extra hint is offered.
        PreferenceStore store = savedGame(30, 2, 1, 4);
        PlayTimeModeActivity play = play(PlayTimeModeActivity.class);
        idle(10000);
        int left = play.timeLeftBar.getProgress();
        HelpItem call = help(play, CallHelpItem.class);
        // The call help charges helpCallPrice and, within 400 ms, puts more than 4 seconds back on
        // the bar.
        call.view.performClick();
        idle(400);
        assertEquals(30 - Integer.valueOf(play.getString(R.string.helpCallPrice)), store.getInt("coinsEarnedValue", 0));
        assertTrue(play.timeLeftBar.getProgress() > left + 4000);
        // Once per question: the item leaves the row.
        assertEquals(View.GONE, call.view.getVisibility());
        // The help row then holds two items.
        assertEquals(2, play.helpContainer.getChildCount());

        ViewGroup buttons = (ViewGroup) play.answerContainer.getChildAt(0);
        help(play, ExtraHintHelpItem.class).view.performClick();
        int hidden = 0;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            hidden += buttons.getChildAt(i).getVisibility() == View.VISIBLE ? 0 : 1;
        }
        // The extra hint hides exactly one of the four answer buttons.
        assertEquals(1, hidden);
        // After the call and the extra hint, 10 of the 30 coins are left.
        assertEquals(10, store.getInt("coinsEarnedValue", 0));

        int questionIndex = play.questionIndex;
        // With 10 coins left, the pass opens the out-of-coins dialog instead, charges nothing and
        // stays on the same question.
        help(play, PassHelpItem.class).view.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OutOfCoinsDialog);
        assertEquals(10, store.getInt("coinsEarnedValue", 0));
        assertEquals(questionIndex, play.questionIndex);
    }

    @Test
    public void pauseStopsTheClockResumeContinuesItAndHomeSavesTheNextQuestion() {
        PreferenceStore store = savedGame(0, 1, 2, 4, 6);
        PlayTimeModeActivity play = play(PlayTimeModeActivity.class);
        pick(play, true);
        idle(3000);

        play.findViewById(R.id.pause).performClick();
        PauseDialog pause = (PauseDialog) ShadowDialog.getLatestDialog();
        assertNotNull(pause);
        // The clock value stays fixed while the pause dialog is open.
        long left = play.currentTimeLeft;
        idle(5000);
        assertEquals(left, play.currentTimeLeft);

        pause.findViewById(R.id.resume).performClick();
        idle(2000);
        // After resuming, 2 seconds of looper time take between 1.5 and 2.5 seconds off the clock.
        assertTrue(play.currentTimeLeft < left - 1500 && play.currentTimeLeft > left - 2500);

        // The back button also opens the pause dialog.
        play.onBackPressed();
        pause = (PauseDialog) ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        pause.findViewById(R.id.home).performClick();
        idle(100);
        // Home stores the index of the question after the current one.
        assertEquals(play.questionIndex + 1, store.getInt("lastQuestionIndexValue", 0));
        assertTrue(play.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scratchingMostOfThePictureGivesTheRevealForFree() throws Exception {
        // Endless mode then covers its pictures with the scratch card only.
        onlyQuestionType("scratchType");
        PreferenceStore store = savedGame(0, 0, 1);
        PlayEndlessModeActivity play = play(PlayEndlessModeActivity.class);
        ScratchView card = (ScratchView) play.findViewById(R.id.scratchView);
        // The first frame lays the cover over the picture.
        card.draw(new Canvas(Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888)));
        long time = android.os.SystemClock.uptimeMillis();
        // Strokes run 25 px apart, from y 10 to 50 px past the bottom, each sampled every 20 px
        // across the full width, enough to pass the reveal threshold.
        for (int y = 10; y < card.getHeight() + 50; y += 25) {
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
            for (int x = 0; x <= card.getWidth(); x += 20) {
                card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
        }
        // The card turned INVISIBLE, so the free reveal ran, and the coins stayed at 0.
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(0, store.getInt("coinsEarnedValue", 0));
        // The reveal item is gone from the help row.
        assertNull(help(play, RevealHelpItem.class));
    }

    @Test
    public void aWrongWordClosesTheOpenedHousesAgain() throws Exception {
        onlyQuestionType("housesType");
        savedGame(0, 0, 1);
        PlayEndlessModeActivity play = play(PlayEndlessModeActivity.class);
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) play.findViewById(R.id.houseGrid)).getChildAt(0);
        // Opens the middle house of the first row.
        firstRow.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, firstRow.getChildAt(1).getVisibility());
        spell(play, "ERIPMU");
        // The wrong word reset the input, which covered the picture with every house again.
        assertEquals(View.VISIBLE, firstRow.getChildAt(1).getVisibility());
    }
}
