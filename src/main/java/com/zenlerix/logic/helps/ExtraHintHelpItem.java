package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.model.Question;

/** Among several right answers, the answer view removes one wrong answer per use while any is left. */
public class ExtraHintHelpItem extends HelpItem {
    public ExtraHintHelpItem(View view, Question question) {
        super(view, 1, R.string.helpExtraName, R.string.helpExtraPrice, question.answers.size() - question.correctCount);
    }
}
