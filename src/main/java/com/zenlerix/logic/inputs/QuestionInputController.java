package com.zenlerix.logic.inputs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.logic.helps.HelpItem;
import com.zenlerix.model.Question;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a question: its text, and its picture (an asset) where the layout has questionImage.
 * Subclasses cover the picture; a retry covers it again unless a help has uncovered it.
 */
public abstract class QuestionInputController {
    protected View view;
    protected Listener listener;
    protected ImageView imageView;
    protected Bitmap image;
    boolean helped;

    public QuestionInputController(View view) {
        this.view = view;
        imageView = (ImageView) view.findViewById(R.id.questionImage);
    }

    public void setQuestion(Question question, Context context) {
        ((TextView) view.findViewById(R.id.questionText)).setText(question.getText());
        image = null;
        if (!question.getImage().equals("")) {
            try {
                InputStream in = context.getAssets().open(question.getImage());
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                image = null;
            }
        }
        if (imageView != null) {
            imageView.setImageBitmap(image);
            imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Called when the question has appeared. */
    public void start() {
    }

    public void reset() {
        if (!helped) {
            cover();
        }
    }

    /** Reveal and Skip (help type 2) uncover the picture for the rest of the question. */
    public void applyHelp(HelpItem helpItem) {
        helped = true;
        uncover();
    }

    void cover() {
    }

    void uncover() {
    }

    public interface Listener {
        void onInputReset();

        void onMenuRequested();

        void onFreeHintRequested();
    }
}
