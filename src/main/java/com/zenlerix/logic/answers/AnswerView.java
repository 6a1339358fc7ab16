package com.zenlerix.logic.answers;

import android.content.Context;
import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.PlayActivity;
import com.zenlerix.logic.helps.HelpItem;
import com.zenlerix.managers.SoundPlayer;
import com.zenlerix.model.Question;

/**
 * Takes the player's answer to one question and reports the verdict: first
 * onGameStateChanged(right) (the clock and the misses), then onAnswerFeedback(right, true) (stars
 * and the next question), once per question.
 */
public abstract class AnswerView {
    protected View view;
    protected Listener listener;
    boolean answered;

    public AnswerView(View view) {
        this.view = view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void setQuestion(Question question, Context context);

    public abstract void applyHelp(HelpItem helpItem);

    /** Time up counts as a wrong answer; the right answer is shown. */
    public void onTimeUp() {
        if (!answered) {
            showRightAnswer();
            finish(false);
        }
    }

    abstract void showRightAnswer();

    /** Taps count only while the clock runs and the question is open. */
    boolean canAnswer() {
        return !answered && PlayActivity.isPlaying;
    }

    void play(int rawId) {
        SoundPlayer.getInstance(view.getContext()).play(rawId);
    }

    void finish(boolean right) {
        answered = true;
        listener.onGameStateChanged(right);
        listener.onAnswerFeedback(right, true);
    }

    void finishWithSound(boolean right) {
        play(right ? R.raw.correct : R.raw.wrong);
        finish(right);
    }

    public interface Listener {
        void onAnswerFeedback(boolean isCorrect, boolean fillAnswers);

        void onGameStateChanged(boolean isCorrect);

        void refreshHints();

        void onInputRetry();
    }
}
