/*
 * Fills the given LinearLayout with one button per answer, in shuffled order, each taking an equal
 * share of the height. A tap on a correct answer marks it, plays a sound and refreshes hints until
 * every correct answer is found. The last correct tap, or any wrong tap, ends the question through
 * the base class. Helps hide one still-visible wrong answer at a time. The button list follows the
 * same shuffled order as the answer list, and every method relies on that.
 */
package com.zenlerix.logic.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.customComponents.AutoResizeTextView;
import com.zenlerix.logic.helps.HelpItem;
import com.zenlerix.model.Answer;
import com.zenlerix.model.Question;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One button per answer, in random order. Every right answer must be picked; the first wrong pick
 * ends the question as wrong.
 */
public class DecisionAnswerView extends AnswerView {
    private ArrayList<Answer> answers;
    private ArrayList<TextView> buttons = new ArrayList<TextView>();
    /**
     * Correct answers not yet picked; the question counts as right when this reaches zero.
     */
    private int rightLeft;

    public DecisionAnswerView(View view) {
        super(view);
    }

    @Override
    public void setQuestion(Question question, Context context) {
        // Copied before shuffling, so the question's own answer order is left unchanged.
        answers = new ArrayList<Answer>(question.answers);
        Collections.shuffle(answers);
        LinearLayout container = (LinearLayout) view;
        container.removeAllViews();
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isCorrect()) {
                rightLeft++;
            }
            TextView button = new AutoResizeTextView(view.getContext());
            button.setText(answers.get(i).getText());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(20);
            button.setMaxLines(2);
            button.setTextColor(0xFF1A237E);
            button.setBackgroundResource(R.drawable.answer_btn);
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(index);
                }
            });
            // Height 0 with weight 1 splits the container equally, e.g. four answers each get a
            // quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            params.setMargins(0, 4, 0, 4);
            container.addView(button, params);
            buttons.add(button);
        }
    }

    void pick(int index) {
        TextView button = buttons.get(index);
        // A disabled button was already picked, so a second tap cannot count a correct answer
        // twice.
        if (!canAnswer() || !button.isEnabled()) {
            return;
        }
        button.setEnabled(false);
        if (!answers.get(index).isCorrect()) {
            button.setBackgroundResource(R.drawable.answer_btn_wrong);
            // The wrong pick shows as wrong while every correct answer is revealed.
            showRightAnswer();
            finishWithSound(false);
            return;
        }
        button.setBackgroundResource(R.drawable.answer_btn_correct);
        rightLeft--;
        if (rightLeft == 0) {
            finishWithSound(true);
        } else {
            play(R.raw.correct);
            // A partial pick leaves the question open, so hint items are refreshed for the new
            // state.
            listener.refreshHints();
        }
    }

    @Override
    void showRightAnswer() {
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isCorrect()) {
                buttons.get(i).setBackgroundResource(R.drawable.answer_btn_correct);
            }
        }
    }

    /** ExtraHint and ThirdHint: one wrong answer that is still shown disappears. */
    @Override
    public void applyHelp(HelpItem helpItem) {
        ArrayList<TextView> wrong = new ArrayList<TextView>();
        for (int i = 0; i < answers.size(); i++) {
            // Only wrong answers still shown are candidates; when none are left the help does
            // nothing.
            if (!answers.get(i).isCorrect() && buttons.get(i).getVisibility() == View.VISIBLE) {
                wrong.add(buttons.get(i));
            }
        }
        if (!wrong.isEmpty()) {
            Collections.shuffle(wrong);
            // INVISIBLE rather than GONE keeps the button's space, so the others neither move nor
            // resize.
            wrong.get(0).setVisibility(View.INVISIBLE);
        }
    }
}
