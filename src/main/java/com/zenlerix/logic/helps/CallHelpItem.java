package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;

/** Five more seconds on the clock, once per question. */
public class CallHelpItem extends HelpItem {
    public CallHelpItem(View view) {
        super(view, 3, R.string.helpCallName, R.string.helpCallPrice, 1);
    }
}
