/*
 * Runs the endless quiz mode, in which each question gets its own countdown and wrong answers use
 * up three lives. showNextQuestion calls setupAnswerViews to size the time limit. That builds a
 * CountDownTimer through onTimeLeftChanged, and markPlaying then starts it. When an answer comes
 * in, onGameStateChanged refills the bar, records the time left for scoring and, on a miss,
 * redraws the indicators and blinks the one just lost. onAnswerFeedback stops the timer, awards
 * points through computeStarScore on a correct answer and animates the question out.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.managers.SoundPlayer;

import java.util.ArrayList;

/**
 * Endless mode. Each question has its own countdown, and three counts (missesLeft) are shown by
 * the views error1 to error3. Each call to onGameStateChanged with isCorrect false costs one
 * count.
 */
public class PlayEndlessModeActivity extends PlayActivity
{
    /**
     * Blink state for the lost-life indicator. blinkVisible flips on each step, blinkViewName
     * holds the indicator's id name and blinkCount counts the remaining steps. The handler and
     * runnable are kept so that a later miss can cancel a blink still in progress.
     */
    boolean blinkVisible;
    String blinkViewName;
    int blinkCount;
    Runnable blinkRunnable;
    Handler blinkHandler;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lives must be set before the first question is shown, because the miss handling in
        // onGameStateChanged decrements missesLeft and redraws the indicators from it.
        missesLeft = 3;
        showNextQuestion();
    }

    @Override
    public void showNextQuestion()
    {
        super.showNextQuestion();
        // setupAnswerViews creates the timer through onTimeLeftChanged, so it must run before
        // markPlaying, which only starts a non-null timer.
        setupAnswerViews();
        markPlaying();
        resetPauseFactor();
    }

    @Override
    public void onTimeLeftChanged(long timeLeft)
    {
        // A timer is only built while the game runs; otherwise questionTimer keeps whatever it
        // held before. currentTimeOfCurrentQuestion records the starting time, which
        // computeStarScore uses as the reference point.
        if(isGameRunning)
        {
        currentTimeOfCurrentQuestion=timeLeft;
        // Ticks every 10 ms and keeps the bar and currentTimeLeft in step; it is only created here
        // and started later by markPlaying.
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
                // The time-up handling reaches the answer view only while the game runs, but the
                // time_up sound plays either way.
                if(isGameRunning)
                    answerView.onTimeUp();
                SoundPlayer.getInstance(getApplicationContext()).play(new int[]{R.raw.time_up});
            }
        };
        }
    }
    @Override
    public void markPlaying() {
        // The timer starts only when no dialog or ad covers the game; if an ad is showing, the
        // mode is explicitly marked as not playing instead.
        if (questionTimer != null && isGameRunning && !isDialogOpen && !isAdShowing) {
            questionTimer.start();
            Log.i("TAG", "Startovan countDownTimer");
            super.markPlaying();
        }
        if(isAdShowing)
            markNotPlaying();
    }
    @Override
    public void markNotPlaying() {
        // isSkipped is true while the bar refill animation runs, so a stop request during that
        // animation leaves the timer running.
        if (questionTimer != null && !isSkipped) {
            questionTimer.cancel();
            Log.i("TAG", "Startovan countDownTimer");
            super.markNotPlaying();
        }
    }

    @Override
    public void setupAnswerViews()
    {
        super.setupAnswerViews();
        // Text answers use the fixed timeDuration, while choice questions get 5000 ms per answer,
        // so four answers give a 20000 ms limit on the timer, the bar and the scoring scale.
        if(hasTextAnswer)
        {
            maxTime=timeDuration;
            timeLeftBar.setMax((int)timeDuration);
            maxTimeForAnswer=timeDuration;
            onTimeLeftChanged(timeDuration);
        }
        else
        {
        // five seconds per answer
        maxTime=currentQuestion.answers.size()*5000;
        timeLeftBar.setMax(currentQuestion.answers.size()*5000);
        maxTimeForAnswer=currentQuestion.answers.size()*5000;
        onTimeLeftChanged(currentQuestion.answers.size()*5000);
        }
        Log.i("TAG","max je : "+(int)maxTimeForAnswer);
        // Bar and currentTimeLeft start full, so an answer given before the first tick is scored
        // with no elapsed time.
        timeLeftBar.setProgress((int)maxTimeForAnswer);
        currentTimeLeft=maxTimeForAnswer;
    }
    @Override
    public void onQuestionPrepared() {

        // Type 4 questions use the shared buildQuestionViews. Any other question gets one inflated
        // view, chosen by whether it has an image and tagged so later code can tell the two
        // layouts apart.
        if(currentQuestion.type==4)
        {
            buildQuestionViews();
        }
        else
        {
            questionViews = new ArrayList<View>();
            if (!currentQuestion.getImage().equals("")) {
                questionViews.add(inflater.inflate(R.layout.no_cover_question_item, null));
                questionViews.get(questionViews.size() - 1).setTag("noCoverType");
            } else {
                questionViews.add(inflater.inflate(R.layout.only_text_question_item, null));
                questionViews.get(questionViews.size() - 1).setTag("only_type");
            }
        }
    }

    @Override
    public void onAnswerFeedback(final boolean isCorrect, boolean fillAnswers) {
        // finishGame runs once no lives remain, and the rest of the method then still stops the
        // timer, scores and animates out as for any answer.
        if (missesLeft == 0) {
            finishGame();
        }

        markNotPlaying();

        if (isCorrect) {
            awardStarsAndCoins();
        }

        animateQuestionOut();
    }

    @Override
    public void loadNextQuestion() {
        super.loadNextQuestion();
        // markPlaying starts whatever timer currently exists, and pauseUsed is cleared for the new
        // question.
        markPlaying();
        pauseUsed = false;
    }
    @Override
    public void onGameStateChanged(boolean isCorrect)
    {
        super.onGameStateChanged(isCorrect);

        // The bar animates from its current progress back up to the full limit over
        // resetProgressDuration ms, read from a string resource.
        ObjectAnimator animation = ObjectAnimator.ofInt(timeLeftBar, "progress", timeLeftBar.getProgress(), (int) maxTimeForAnswer);
        animation.setDuration(Long.valueOf(getString(R.string.resetProgressDuration)));
        animation.setInterpolator(new LinearInterpolator());
        // timeLeftAtAnswer must be captured before currentTimeLeft is reset to the full limit;
        // otherwise computeStarScore would see no elapsed time.
        timeLeftAtAnswer=currentTimeLeft;
        currentTimeLeft=maxTimeForAnswer;
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the refill plays, isSkipped stops markNotPlaying from cancelling the
                // timer; both the end and cancel callbacks clear it again.
                isSkipped = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isSkipped = false;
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

            if(!isCorrect)
            {
                // After the decrement, indicators 1 to missesLeft show correct and the rest
                // show wrong. For example, with 1 left, error1 is correct, error2 and error3 are
                // wrong, and error2 blinks.
                missesLeft--;
                // Only the first indicator at or above missesLeft blinks. For example, going from
                // 3 to 2 lives makes x = 2 the first wrong slot, so error3 blinks.
                boolean isApplyBlink = true; // just once
                for (int x = 0; x < 3; x++)
                {
                    if(x<missesLeft)
                    {
                        ((ImageView)findViewById(getResources().getIdentifier("error" + (x + 1), "id", getPackageName()))).setImageResource(getResources().getIdentifier("question_counter_correct","drawable",getPackageName()));
                    }
                    else
                    {
                        ((ImageView)findViewById(getResources().getIdentifier("error" + (x + 1), "id", getPackageName()))).setImageResource(getResources().getIdentifier("question_counter_wrong","drawable",getPackageName()));

                        if(isApplyBlink)
                        {
                            isApplyBlink = false;
                            // A blink still running from an earlier miss stops, and its indicator stays visible.
                            if(blinkHandler != null)
                            {
                                blinkHandler.removeCallbacks(blinkRunnable);
                                findViewById(getResources().getIdentifier(blinkViewName, "id", getPackageName())).setVisibility(View.VISIBLE);
                            }
                            // blink the first lost indicator a few times, then leave it visible
                            blinkViewName = "error" + (x + 1);
                            // Six steps 250 ms apart: the first five toggle visibility and the
                            // sixth forces it visible, about 1.5 s in all.
                            blinkCount = 6;
                            blinkHandler = new Handler();
                            blinkRunnable = new Runnable() {
                                @Override
                                public void run()
                                {
                                    blinkCount--;
                                    if(blinkCount > 0)
                                    {
                                        if(blinkVisible)
                                        {
                                            findViewById(getResources().getIdentifier(blinkViewName, "id", getPackageName())).setVisibility(View.INVISIBLE);
                                        }
                                        else
                                        {
                                            findViewById(getResources().getIdentifier(blinkViewName, "id", getPackageName())).setVisibility(View.VISIBLE);
                                        }
                                        blinkVisible = !blinkVisible;

                                        // The runnable reposts itself until the count runs out;
                                        // removeCallbacks on the stored blinkRunnable is what
                                        // stops it early.
                                        blinkHandler.postDelayed(blinkRunnable, 250);
                                    }
                                    else
                                    {
                                        findViewById(getResources().getIdentifier(blinkViewName, "id", getPackageName())).setVisibility(View.VISIBLE);
                                    }
                                }
                            };

                            blinkHandler.postDelayed(blinkRunnable, 250);
                        }
                    }
                }
            }


    }

    @Override
    public int computeStarScore(float pauseFactor)
    {
        // The score depends on currentTimeOfCurrentQuestion from onTimeLeftChanged,
        // timeLeftAtAnswer from onGameStateChanged and maxTimeForAnswer from setupAnswerViews.
        Log.i("TAG","currentTimeOfCurrentQuestion"+currentTimeOfCurrentQuestion+"");
        Log.i("TAG","currentTimeLeft"+currentTimeLeft+"");
        Log.i("TAG","maxTimeForAnswer"+maxTimeForAnswer+"");

        // Example: pauseFactor 1 and difficulty 3 give a factor of 2. With max 20000 and 15000 left,
        // 5000 ms have elapsed, so the score is 2*(100-25) = 150, truncated to int.
        return (int)(pauseFactor *(1+(currentQuestion.getDifficulty()-1)*0.5)*(100f-((float)(100L*(currentTimeOfCurrentQuestion-timeLeftAtAnswer))/maxTimeForAnswer)));
    }
}
