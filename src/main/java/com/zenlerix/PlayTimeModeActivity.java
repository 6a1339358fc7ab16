/*
 * Runs the timed quiz mode, in which one shared game clock spans all questions instead of a
 * per-question countdown. showNextQuestion builds and starts a timer of maxGameTime seconds. Each
 * answer animates the bar up by correctAnswerReward seconds or down by wrongAnswerPenalty seconds.
 * loadNextQuestion then rebuilds the timer from the bar's progress, so the adjusted time carries
 * over. When the clock reaches zero the game ends, and scoring uses a separate per-question scale
 * of 5000 ms per answer.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.managers.SoundPlayer;

import java.util.ArrayList;

public class PlayTimeModeActivity extends PlayActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lives play no part in this mode, so their indicators are hidden.
        errorsContainer.setVisibility(View.GONE);

        showNextQuestion();
    }

    @Override
    public void showNextQuestion()
    {
        super.showNextQuestion();
        setupAnswerViews();
        // The timer length comes from maxGameTime in seconds, so 60 gives a 60000 ms timer.
        onTimeLeftChanged(Long.valueOf(getString(R.string.maxGameTime))*1000);
        maxTime=Long.valueOf(getString(R.string.maxGameTime))*1000L;
        timeLeftBar.setMax((int)(Long.valueOf(getString(R.string.maxGameTime))*1000L));
        // maxTimeForAnswer only sets the scoring scale in computeStarScore, not the clock.
        maxTimeForAnswer=currentQuestion.answers.size()*5000;
        timeLeftBar.setProgress((int)maxTime);
        currentTimeLeft=maxTime;
        markPlaying();
        resetPauseFactor();
    }

    @Override
    public void onQuestionPrepared() {

        // type 4 questions are skipped in this mode
        while(currentQuestion.type==4)
        {
           currentQuestion = fetchNextQuestion();
        }
        questionViews = new ArrayList<View>();
        // Both layouts get the same tag in this mode.
        if(currentQuestion.getImage().equals(""))
        {
            questionViews.add(inflater.inflate(R.layout.only_text_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("only_type");
        }
        else
        {
            questionViews.add(inflater.inflate(R.layout.no_cover_question_item, null));
            questionViews.get(questionViews.size() - 1).setTag("only_type");
        }
    }


    @Override
    public void onTimeLeftChanged(long timeLeft)
    {
        if(isGameRunning)
        {
        currentTimeOfCurrentQuestion=timeLeft;
        questionTimer = new CountDownTimer(timeLeft, 10)
        {
            public void onTick(long millisUntilFinished)
            {
                timeLeftBar.setProgress((int) millisUntilFinished);
                currentTimeLeft=millisUntilFinished;
            }
            public void onFinish()
            {
                currentTimeLeft=0;
                timeLeftBar.setProgress(0);
                if(isGameRunning)
                {
                    answerView.onTimeUp();
                    // Time running out ends the whole game, not just the current question.
                    finishGame();
                }
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.time_up});
            }
        };
        }
    }
    @Override
    public void markPlaying() {
        if (questionTimer != null && isGameRunning && !isDialogOpen && !isAdShowing) {
            questionTimer.start();
            super.markPlaying();
        }
    }
    @Override
    public void markNotPlaying() {
        // isSkipped keeps the timer running while the reward or penalty animation plays.
        if (questionTimer != null && !isSkipped) {
            questionTimer.cancel();
            super.markNotPlaying();
        }
    }
    @Override
    public void setupAnswerViews()
    {
        super.setupAnswerViews();
    }
    @Override
    public void onAnswerFeedback(final boolean isCorrect, boolean fillAnswers) {

        markNotPlaying();

        if (isCorrect) {
            awardStarsAndCoins();
        }

        animateQuestionOut();
    }

    @Override
    public void loadNextQuestion() {
        super.loadNextQuestion();
        // The timer is rebuilt from the bar's progress, which holds the adjusted time. For
        // example, 30000 ms left plus a 5 s reward gives a 35000 ms timer, and that start value
        // also becomes the scoring reference.
        onTimeLeftChanged(timeLeftBar.getProgress());
        markPlaying();
        pauseUsed = false;
    }
    @Override
    public void onGameStateChanged(boolean isCorrect)
    {
        super.onGameStateChanged(isCorrect);
        ObjectAnimator animation;
        if(isCorrect)
        {
             Log.i("TagTime", "isAnswerCorrect==true");
             // The reward is capped at the full game time. For example, with a 60 s maximum, 58000
             // ms plus a 5 s reward targets 60000, not 63000.
             animation = ObjectAnimator.ofInt(timeLeftBar, "progress", timeLeftBar.getProgress(), (int) (Math.min(1000* Double.valueOf(getString(R.string.maxGameTime)),timeLeftBar.getProgress()+1000*Float.valueOf(getString(R.string.correctAnswerReward)))));
        }
        else
        {
            Log.i("TagTime","isAnswerCorrect==false");
             // The penalty floors at 10 ms. For example, 3000 ms minus a 5 s penalty targets 10.
             animation = ObjectAnimator.ofInt(timeLeftBar, "progress", timeLeftBar.getProgress(), (int) Math.max(10, timeLeftBar.getProgress()-1000*Float.valueOf(getString(R.string.wrongAnswerPenalty))));
        }
        animation.setDuration(Long.valueOf(getString(R.string.resetProgressDuration)));
        animation.setInterpolator(new LinearInterpolator());
        // Captures the time left at answer, before awardStarsAndCoins scores it.
        timeLeftAtAnswer=currentTimeLeft;

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isSkipped = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isSkipped = false;
                // currentTimeLeft takes the adjusted bar value.
                currentTimeLeft=timeLeftBar.getProgress();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isSkipped = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }
    @Override
    public int computeStarScore(float pauseFactor)
    {
       // An answer over the limit counts as taking the whole limit, which leaves no time share.
       if(currentTimeOfCurrentQuestion-timeLeftAtAnswer> maxTimeForAnswer)
       {
           return  (int)(pauseFactor *(1+(currentQuestion.getDifficulty()-1)*0.5)*(100f-100L*maxTimeForAnswer/maxTimeForAnswer));
       }
        else return (int)(pauseFactor *(1+(currentQuestion.getDifficulty()-1)*0.5)*(100f-(100L*(currentTimeOfCurrentQuestion-timeLeftAtAnswer)/maxTimeForAnswer)));
    }


}
