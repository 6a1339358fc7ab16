package com.zenlerix.logic.inputs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.customComponents.ScratchView;
import com.zenlerix.model.Question;

/**
 * The picture lies under a scratch card. Once REVEAL_PERCENT of it is scratched away the player
 * gets the Reveal help for free, which uncovers the whole picture.
 */
public class ScratchInputController extends QuestionInputController implements ScratchView.ScratchListener {
    private static final float REVEAL_PERCENT = 60f;
    private static final int COVER_COLOR = Color.parseColor("#9E9E9E");
    private ScratchView scratchView;
    private boolean revealed;

    public ScratchInputController(View view) {
        super(view);
        scratchView = (ScratchView) view.findViewById(R.id.scratchView);
        scratchView.revealThreshold = REVEAL_PERCENT;
        scratchView.listener = this;
    }

    @Override
    public void setQuestion(Question question, Context context) {
        super.setQuestion(question, context);
        if (image == null) {
            scratchView.setVisibility(View.GONE);
            return;
        }
        // ScratchView scales both to its size when it is first laid out.
        Bitmap cover = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        cover.eraseColor(COVER_COLOR);
        scratchView.coverBitmap = cover;
        scratchView.backgroundBitmap = image;
    }

    @Override
    void cover() {
        revealed = false;
        scratchView.completedPaths.clear();
        scratchView.pathPaints.clear();
        scratchView.pathBounds.clear();
        scratchView.redrawAll = true;
        scratchView.invalidate();
    }

    @Override
    void uncover() {
        revealed = true;
        // The picture behind the card shows.
        scratchView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRevealed() {
        if (!revealed) {
            revealed = true;
            listener.onFreeHintRequested();
        }
    }

    @Override
    public void onTouchStart(float greatestPercent, float bufferPercent) {
    }
}
