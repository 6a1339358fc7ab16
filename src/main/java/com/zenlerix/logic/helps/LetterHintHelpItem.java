package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.model.Question;

/** The answer view places one right letter per use; the last letter is left to the player. */
public class LetterHintHelpItem extends HelpItem {
    public LetterHintHelpItem(View view, Question question) {
        super(view, 1, R.string.helpLetterName, R.string.helpLetterPrice, Math.max(1, question.getTextAnswer().replace(" ", "").length() - 1));
    }
}
