package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;

/** Passes the question without a miss. */
public class PassHelpItem extends HelpItem {
    public PassHelpItem(View view) {
        super(view, 4, R.string.helpPassName, R.string.helpPassPrice, 1);
    }
}
