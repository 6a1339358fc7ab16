package com.zenlerix.logic.inputs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.PlayActivity;
import com.zenlerix.model.Question;

/**
 * The picture starts blurred and gets sharp in STEPS steps over the question time
 * (inputTypeTimeDurationInMilliseconds). Each step halves the size of the blocks the picture is
 * drawn from; the steps wait while the game is paused.
 */
public class SharpenInputController extends QuestionInputController {
    private static final int STEPS = 6;
    private long stepDuration;
    private int step;
    private Runnable sharpen = new Runnable() {
        @Override
        public void run() {
            if (PlayActivity.isPlaying) {
                showStep(step - 1);
            }
            if (step > 0) {
                view.postDelayed(this, stepDuration);
            }
        }
    };

    public SharpenInputController(View view) {
        super(view);
    }

    @Override
    public void setQuestion(Question question, Context context) {
        super.setQuestion(question, context);
        stepDuration = Long.valueOf(context.getString(R.string.inputTypeTimeDurationInMilliseconds)) / STEPS;
        showStep(STEPS);
    }

    @Override
    public void start() {
        reset();
    }

    @Override
    void cover() {
        view.removeCallbacks(sharpen);
        showStep(STEPS);
        view.postDelayed(sharpen, stepDuration);
    }

    @Override
    void uncover() {
        view.removeCallbacks(sharpen);
        showStep(0);
    }

    private void showStep(int step) {
        this.step = step;
        if (image != null) {
            int blockSize = 1 << step;
            // The ImageView scales the small bitmap up with filtering, which blurs it.
            imageView.setImageBitmap(Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / blockSize), Math.max(1, image.getHeight() / blockSize), true));
        }
    }
}
