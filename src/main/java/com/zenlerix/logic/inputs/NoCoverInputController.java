package com.zenlerix.logic.inputs;

import android.view.View;

/** The question's text and picture, nothing covered. */
public class NoCoverInputController extends QuestionInputController {
    public NoCoverInputController(View view) {
        super(view);
    }
}
