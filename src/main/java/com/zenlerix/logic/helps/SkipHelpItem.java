package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;

/** The input controller shows the picture sharp at once. */
public class SkipHelpItem extends HelpItem {
    public SkipHelpItem(View view) {
        super(view, 2, R.string.helpSkipName, R.string.helpSkipPrice, 1);
    }
}
