package com.zenlerix.logic.inputs;

import android.view.View;

/** The question's text, and its picture only where the layout has room for one. */
public class OnlyInputController extends QuestionInputController {
    public OnlyInputController(View view) {
        super(view);
    }
}
