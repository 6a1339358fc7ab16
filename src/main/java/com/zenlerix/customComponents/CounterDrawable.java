/*
 * Draws a horizontally stretchable background from three bitmaps: the left and right pieces keep
 * their natural size at the two ends, and the middle piece is scaled to fill the gap between them.
 * The target width comes from setWidth and must be set before draw. setAlpha applies to all three
 * pieces through the one shared Paint.
 */
package com.zenlerix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baseball.quiz.appgame.usa.R;

public class CounterDrawable extends Drawable {

    Paint paint = new Paint();
    Bitmap leftBitmap, middleBitmap, rightBitmap;
    int width = 720;

    public CounterDrawable(Context context) {

        leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.counter_bg_left);
        middleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.counter_bg_middle);
        rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.counter_bg_right);

    }
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawBitmap(leftBitmap,0,0, paint);
        // Only the middle piece is scaled, and only horizontally. With width 720, a 40 px left
        // piece and a 30 px right piece, it fills x 40 to 690. If width is narrower than both ends
        // together, the ends overlap.
        canvas.drawBitmap(middleBitmap, new Rect(0,0,middleBitmap.getWidth(), middleBitmap.getHeight()), new Rect(leftBitmap.getWidth(), 0, width - rightBitmap.getWidth(), middleBitmap.getHeight()), paint);
        canvas.drawBitmap(rightBitmap, width - rightBitmap.getWidth(),0, paint);

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
