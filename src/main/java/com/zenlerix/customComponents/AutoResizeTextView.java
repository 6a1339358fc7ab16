package com.zenlerix.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to MIN_TEXT_SIZE_SP, until
 * the text fits the width and height its parent offers.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    /** A size set from outside is the largest the text may take. */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A fixed-size TextView is not measured again on a new text, so ask for it.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes offered by the parent, not the view's own, so a wrap_content view does not
        // shrink itself step by step.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (maxTextSize > 0 && width > 0 && height > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            float size = maxTextSize;
            while (size > minSize && !fits(size, width, height)) {
                size = Math.max(minSize, size * 0.9f);
            }
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean fits(float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width && paint.getFontSpacing() <= height;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // A word wider than the line is broken, which shows as more lines than words.
        boolean wordsWhole = true;
        for (int i = 0; i < layout.getLineCount(); i++) {
            int end = layout.getLineEnd(i);
            if (end > 0 && end < text.length() && !Character.isWhitespace(text.charAt(end - 1)) && !Character.isWhitespace(text.charAt(end))) {
                wordsWhole = false;
            }
        }
        return wordsWhole && layout.getHeight() <= height && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines());
    }
}
