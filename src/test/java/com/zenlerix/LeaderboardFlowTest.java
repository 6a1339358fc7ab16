/*
 * Drives the leaderboard flows through real activities and dialogs: the menu's board tab, the
 * finish screen's score container, naming and renaming the player, the rank after a time game, and
 * the board's rows and tabs. Scores are seeded through the LeaderboardClient held by
 * LeaderboardManager, and the player's name through the PreferenceStore key usernameValue.
 * Activities built afterwards therefore read the seeded state. Each test seeds first, then builds
 * the activity, then clicks and idles the main looper so that posted results reach the views
 * before it asserts.
 */
package com.zenlerix;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.leaderboard.LeaderboardClient;
import com.leaderboard.model.LeaderboardEntry;
import com.zenlerix.customComponents.LeaderboardDialog;
import com.zenlerix.customComponents.LoadingDialog;
import com.zenlerix.managers.GameConfig;
import com.zenlerix.managers.LeaderboardManager;
import com.zenlerix.managers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardFlowTest {

    /**
     * Assigned when the test instance is made, before any activity is built, so values written
     * through it are in place when setup runs.
     */
    private final PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Looked up on every call instead of kept in a field, so each call reaches the client the
     * manager holds at that moment.
     */
    private LeaderboardClient client() {
        return LeaderboardManager.getInstance(RuntimeEnvironment.getApplication()).getClient();
    }

    private String time() {
        // Read from resources so that seeded scores land on the same board that the finish screen
        // and the time tab read.
        return RuntimeEnvironment.getApplication().getString(R.string.disciplineIDTimeMode);
    }

    /** Players already on this device's board; the last one is the player. */
    private void players(String... nameScorePairs) {
        // Arguments come as name, score pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Each pair registers the name, then submits its score as
        // a string under the time discipline.
        for (int i = 0; i < nameScorePairs.length; i += 2) {
            client().register(nameScorePairs[i]);
            client().submitScore(time(), nameScorePairs[i + 1], true, LeaderboardManager.leaderboardKey);
        }
        // After the loop, getUsername answers the last registered name. Storing it under
        // usernameValue makes the app treat that entry as the current player.
        store.putString("usernameValue", client().getUsername());
    }

    private FinishActivity finishTimeGame(int stars) {
        // Both values are written before the build, so the finish screen sees them as soon as
        // setup() runs its lifecycle.
        GameConfig.getInstance().gameMode = 1;
        store.putInt("starsEarnedInCurrentGameTimeModeValue", stars);
        return Robolectric.buildActivity(FinishActivity.class).setup().get();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void enterName(String name) {
        // The name field and its OK button live in the latest LoadingDialog. Idling after the
        // click lets posted work run, so the next dialog or label is in place before the caller
        // looks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        ((EditText) dialog.findViewById(R.id.usernameInput)).setText(name);
        dialog.findViewById(R.id.usernameOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The board's rows as "rank name score", the player's row starred. */
    private List<String> rows(LeaderboardDialog board) {
        // Idles first so that a pending board load reaches the adapter.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) board.findViewById(R.id.usersList);
        // Measuring and laying out the list by hand makes it bind child views now. The tall
        // 4000-pixel height lets every row of a full board become a child, not just the rows that
        // fit the dialog.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is starred when its background is a ColorDrawable with a non-zero colour. For
            // example, Ruth at rank 1 with 30 and no such background reads "1 Ruth 30".
            rows.add(((TextView) row.findViewById(R.id.rankText)).getText() + " " + ((TextView) row.findViewById(R.id.nameText)).getText()
                    + " " + ((TextView) row.findViewById(R.id.scoreText)).getText() + (row.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor() != 0 ? "*" : ""));
        }
        return rows;
    }

    @Test
    public void guestOnTheMenuChoosesANameAndTheBoardOpensWithBothTabs() {
        // With no stored name, the board tab (tag 3 in the decor view) asks for a name first.
        // Entering one hands over to the board.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getWindow().getDecorView().findViewWithTag(3).performClick();
        enterName("Casey");

        assertEquals("Casey", store.getString("usernameValue", "Guest"));
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof LeaderboardDialog);
        assertTrue(board.isShowing());
        assertEquals(View.VISIBLE, board.findViewById(R.id.timeMode).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.endlessMode).getVisibility());
    }

    @Test
    public void renamingFromTheBoardChangesTheShownName() {
        // Casey with 7 is the only seeded entry and is also the player, so after the rename the
        // single row is rank 1 and starred.
        players("Casey", "7");
        FinishActivity finish = finishTimeGame(7);
        finish.findViewById(R.id.myScoreContainer).performClick();
        LeaderboardDialog board = (LeaderboardDialog) ShadowDialog.getLatestDialog();
        board.findViewById(R.id.changeUsername).performClick();
        // The rename dialog opens with the current name already filled in.
        assertEquals("Casey", text(ShadowDialog.getLatestDialog(), R.id.usernameInput));
        enterName("Mighty Casey");

        assertEquals("Mighty Casey", ((TextView) finish.findViewById(R.id.playerUsername)).getText().toString());
        assertEquals("Mighty Casey", store.getString("usernameValue", "Guest"));
        // The new name must reach three places: the finish screen's label, the store and the
        // board's own row.
        assertEquals("[1 Mighty Casey 7*]", rows(board).toString());
    }

    @Test
    public void finishScreenSubmitsTheModesBestAndShowsTheRank() {
        TextView rank = (TextView) finishTimeGame(12).findViewById(R.id.playerPositionInScore);
        // With nothing seeded and no name set, the finish screen shows ?? for the rank.
        assertEquals("??", rank.getText().toString());

        players("Ruth", "20", "Casey", "3");
        // The stored best of 25 beats Ruth's 20, so the finish screen shows rank 1 even though
        // this game earned only 12. The mode's best is what gets submitted.
        store.putInt("highScoreTimeValue", 25);
        rank = (TextView) finishTimeGame(12).findViewById(R.id.playerPositionInScore);
        assertEquals("1", rank.getText().toString());
    }

    @Test
    public void boardListsTheTopEntriesByScoreEarlierFirstOnTies() {
        // Twelve entries: two at 30, nine at 20 and the player at 5. The player therefore ranks
        // 12th, outside the resultCount rows the board lists.
        players("Ruth", "30", "Mays", "30", "P1", "20", "P2", "20", "P3", "20", "P4", "20", "P5", "20", "P6", "20",
                "P7", "20", "P8", "20", "P9", "20", "Casey", "5");
        FinishActivity finish = finishTimeGame(2);
        assertEquals("12", ((TextView) finish.findViewById(R.id.playerPositionInScore)).getText().toString());

        finish.findViewById(R.id.myScoreContainer).performClick();
        List<String> rows = rows((LeaderboardDialog) ShadowDialog.getLatestDialog());
        assertEquals(LeaderboardManager.resultCount, rows.size());
        // Ties keep submission order: Ruth before Mays at 30, and P1 first among the 20s. The
        // ranks run on, so P8 is row 10.
        assertEquals("[1 Ruth 30, 2 Mays 30, 3 P1 20]", rows.subList(0, 3).toString());
        assertEquals("10 P8 20", rows.get(9));
    }

    @Test
    public void aTabShowsItsBoardAfterTheSpinnerAndAFailedLoadStillHidesTheSpinner() {
        players("Casey", "7");
        finishTimeGame(7).findViewById(R.id.myScoreContainer).performClick();
        LeaderboardDialog board = (LeaderboardDialog) ShadowDialog.getLatestDialog();
        View spinner = board.findViewById(R.id.progressBar);

        // Nothing is seeded for the endless tab. The spinner shows at once, and after the load is
        // idled through, the list is empty and the spinner is gone.
        board.findViewById(R.id.endlessMode).performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("[]", rows(board).toString());
        assertEquals(View.GONE, spinner.getVisibility());

        board.findViewById(R.id.timeMode).performClick();
        // Calls the load callback directly with a failure. The spinner must still go and the list
        // must stay visible.
        board.onLeaderboardLoaded(false, new ArrayList<LeaderboardEntry>());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.usersList).getVisibility());
    }

    @Test
    public void returningPlayerLogsInFromTheFinishScreenAndSeesTheBoard() {
        // The client knows Casey, but usernameValue is not set. The score container therefore
        // opens the name dialog, and entering the same name shows it on the finish screen and
        // opens the board.
        client().register("Casey");
        FinishActivity finish = finishTimeGame(4);
        finish.findViewById(R.id.myScoreContainer).performClick();
        enterName("Casey");

        assertEquals("Casey", ((TextView) finish.findViewById(R.id.playerUsername)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LeaderboardDialog);
    }
}
