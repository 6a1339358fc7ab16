package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.model.Question;

/** Removes one wrong answer from one right answer among several, once per question. */
public class ThirdHintHelpItem extends HelpItem {
    public ThirdHintHelpItem(View view, Question question) {
        super(view, 1, R.string.helpThirdName, R.string.helpThirdPrice, 1);
    }
}
