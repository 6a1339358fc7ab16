package com.zenlerix.logic.helps;

import android.view.View;

import com.baseball.quiz.appgame.usa.R;

/** The input controller uncovers the picture; scratching it open gives this help for free. */
public class RevealHelpItem extends HelpItem {
    public RevealHelpItem(View view) {
        super(view, 2, R.string.helpRevealName, R.string.helpRevealPrice, 1);
    }
}
