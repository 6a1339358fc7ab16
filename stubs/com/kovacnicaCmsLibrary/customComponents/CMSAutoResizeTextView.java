package com.kovacnicaCmsLibrary.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the CMS library's auto-resizing text view, which can't be had here: a plain TextView
 * (it only shows native ad texts, and the stand-in CMS has no ads).
 */
public class CMSAutoResizeTextView extends TextView {

    public CMSAutoResizeTextView(Context context) {
        super(context);
    }

    public CMSAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMSAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
