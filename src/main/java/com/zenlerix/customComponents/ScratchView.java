/*
 * Implements a scratch card. A background bitmap is drawn first, then an offscreen buffer that
 * starts opaque black, has scratched strokes cleared out of it and is masked with the cover bitmap
 * through SRC_IN, so the cover stays only where the buffer is still opaque. Callers must set
 * coverBitmap and backgroundBitmap before the first layout, when onSizeChanged scales them and
 * creates the buffer. Each touch builds a smoothed path; on release the path is burned into the
 * buffer and stored with a copy of its paint for full redraws. Every touch event first samples the
 * buffer's transparency, and once it reaches revealThreshold, strokes stop and listener.onRevealed
 * fires instead.
 */
package com.zenlerix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.baseball.quiz.appgame.usa.R;
import com.zenlerix.UIApplication;
import com.zenlerix.managers.SoundPlayer;

import java.util.ArrayList;

public class ScratchView
        extends View {
    /**
     * Percentage from 0 to 100 of transparent samples at or above which touches stop scratching
     * and report a reveal.
     */
    public float revealThreshold;
    float deltaX;
    float deltaY;
    public Bitmap coverBitmap;
    public Bitmap overlayBitmap;
    public Bitmap backgroundBitmap;
    Matrix drawMatrix;
    Paint srcInPaint;
    public ScratchListener listener;
    public Bitmap bufferBitmap;
    public Canvas bufferCanvas;
    public Canvas tempCanvas;
    /**
     * completedPaths, pathPaints and pathBounds grow together in endStroke, so index k in each
     * refers to the same stroke.
     */
    public ArrayList<Path> completedPaths;
    public ArrayList<Path> pathHistory;
    public ArrayList<Paint> pathPaints;
    public ArrayList<Paint> unusedPaints;
    public ArrayList<PathBounds> pathBounds;
    public float lastX;
    public float lastY;
    public boolean touchEnded;
    private Path currentPath = new Path();
    public final Paint strokePaint = new Paint();
    Context context;
    float scale = 1.0F;
    float drawScale = 1.0F;
    boolean redrawPending = false;
    public boolean needsSetup = true;
    int primaryPointer = -1;
    int secondaryPointer = -1;
    boolean unusedFlag = false;
    int unusedCountW = 0;
    int unusedCountX = 0;
    int unusedCountY = 0;
    int unusedCountZ = 0;
    int unusedCountA = 0;
    int unusedCountB = 0;
    boolean drawing = true;
    boolean strokeDirty = false;
    public boolean redrawAll = true;
    boolean resetBlack = true;
    boolean overlayPending = true;
    public boolean eraseMode;

    private void initialize() {
        this.completedPaths = new ArrayList();
        this.pathHistory = new ArrayList();
        this.pathPaints = new ArrayList();
        this.unusedPaints = new ArrayList();
        this.pathBounds = new ArrayList();
        setFocusableInTouchMode(true);
        this.strokePaint.setColor(0);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is one twentieth of the screen width, e.g. 54 px on a 1080 px wide screen.
        this.strokePaint.setStrokeWidth(UIApplication.screenWidth / 20.0f);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes each stroke punch fully transparent pixels into the buffer, which exposes
        // the background drawn beneath it.
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.tempCanvas = new Canvas();

        this.srcInPaint = new Paint();
        // SRC_IN keeps the cover's pixels only where the buffer already has alpha, so cleared
        // areas stay see-through.
        this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        this.drawMatrix = new Matrix();
    }

    public ScratchView(Context ctx) {
        super(ctx);
        context = ctx;
        initialize();
    }

    public ScratchView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        context = ctx;
        initialize();
    }

    public ScratchView(Context ctx, AttributeSet attr, int defStyle) {
        super(ctx, attr, defStyle);
        context = ctx;
        initialize();
    }

    /**
     * Strokes now paint opaque black with no transfer mode, and onDraw reapplies the cover on
     * every frame in this mode, so erased areas get the cover back.
     */
    public void setEraseMode() {
        eraseMode = true;
        strokePaint.setXfermode(null);
        strokePaint.setAlpha(255);
        strokePaint.setColor(0xFF000000);
    }

    public float getScratchWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setScratchWidth(float scratchWidth) {
        strokePaint.setStrokeWidth(scratchWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // needsSetup makes this run only for the first size; later size changes keep the existing
        // bitmaps. A null cover or background bitmap at that point makes createScaledBitmap throw.
        if (needsSetup) {
            needsSetup = false;

            if (bufferCanvas != null) bufferBitmap.recycle();

            coverBitmap = Bitmap.createScaledBitmap(coverBitmap, w, h, true);
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, w, h, true);

            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }
    }

    /**
     * Restores the clearing stroke; endStroke calls this or setEraseMode after each stroke so
     * strokePaint matches the current mode.
     */
    public void setDrawMode() {
        eraseMode = false;
        strokePaint.setColor(0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    // Only single-finger touches are handled
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX(0);
        final float y = event.getY(0);

        if (event.getPointerCount() < 2) {

            // Transparency is sampled on every single-pointer event. For example, with a threshold
            // of 60 and 62% transparent samples, each further touch calls onRevealed and draws
            // nothing. A null buffer counts as 0%.
            if (revealThreshold > transparentPercent(4, bufferBitmap)) {
                if (coverBitmap != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        startStroke(x, y);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        continueStroke(x, y);
                        postInvalidate();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        endStroke();
                        postInvalidate();
                    }
                }
            } else if (listener != null) listener.onRevealed();

        }

        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void startStroke(float x, float y) {
        drawing = true;
        touchEnded = false;

        currentPath.reset();
        currentPath.moveTo(x, y);

        lastX = x;
        lastY = y;

        if (listener != null)
            listener.onTouchStart(0.0F, 0.0F);
    }

    private void continueStroke(float x, float y) {
        if (drawing) {

            deltaX = Math.abs(x - lastX);
            deltaY = Math.abs(y - lastY);

            // Moves of under 2 px on both axes do not extend the path, which damps jitter.
            // Otherwise the curve goes to the midpoint with the previous point as control: last
            // (10,10) and new (20,14) give a curve to (15,12).
            if (deltaX >= 2 || deltaY >= 2) {
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }

            // Set even when the move was too small to extend the path, so any move marks the
            // stroke for storing on release.
            strokeDirty = true;

            // The scratch sound is requested on every move event while drawing.
            SoundPlayer.getInstance(getContext()).play(new int[]{R.raw.scretch});
        }
    }

    private void endStroke() {
        touchEnded = true;
        if (drawing) {
            if (strokeDirty) {
                // In draw mode the finished path is cleared into the buffer now, because
                // currentPath is replaced below and onDraw would no longer reach it.
                if (!eraseMode) bufferCanvas.drawPath(currentPath, strokePaint);
                completedPaths.add(currentPath);

                PathBounds bounds = new PathBounds();
                bounds.width = coverBitmap.getWidth();
                bounds.height = coverBitmap.getHeight();
                pathBounds.add(bounds);

                Log.i("ScratchView", "Dodao novu putanju");
                // The stroke keeps its own copy of the paint, so later mode changes to strokePaint
                // do not alter how it is replayed during a full redraw.
                Paint p = new Paint();
                p.setStyle(strokePaint.getStyle());
                p.setAntiAlias(true);
                p.setDither(true);
                p.setStrokeJoin(Paint.Join.ROUND);
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setXfermode(strokePaint.getXfermode());
                p.setAlpha(strokePaint.getAlpha());
                p.setColor(strokePaint.getColor());
                p.setStrokeWidth(strokePaint.getStrokeWidth());

                pathPaints.add(p);
                strokeDirty = false;
            }
            // A fresh Path is needed because the old object now belongs to completedPaths;
            // resetting it would change the stored stroke.
            currentPath = new Path();
            if (eraseMode)
            {
                setEraseMode();
                Log.i("SCRATCHVIEW", "postavio Erase");
            }
            else
            {
                setDrawMode();
                Log.i("SCRATCHVIEW", "postavio Draw");
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coverBitmap != null) {
            // Draw Background
            canvas.drawBitmap(backgroundBitmap, drawMatrix, null);
            // On the first frame the buffer is filled opaque black so that the cover overlay comes
            // out complete.
            if (resetBlack) {
                Log.i("ScratchView", "resetovao na crno");
                bufferCanvas.drawColor(0xFF000000, PorterDuff.Mode.SRC);
                resetBlack = false;
            }
            // redrawAll starts true. It rebuilds the buffer from black and replays every stored
            // stroke in order with its own paint, then clears redrawPending.
            if (redrawAll) {
                Log.i("ScratchView", "usao u ponovno crtanje svega");
                bufferCanvas.drawColor(0xFF000000, PorterDuff.Mode.SRC);
                for (int k = 0; k < completedPaths.size(); k++) {
                    if (redrawPending) {
                        bufferCanvas.drawPath(completedPaths.get(k), pathPaints.get(k));
                    } else {
                        if ((pathBounds.get(k).width == coverBitmap.getWidth() || pathBounds.get(k).height == coverBitmap.getHeight()))
                            bufferCanvas.drawPath(completedPaths.get(k), pathPaints.get(k));
                        else {
                            bufferCanvas.drawPath(completedPaths.get(k), pathPaints.get(k));
                        }
                    }
                }
                redrawPending = false;
            } else if (drawing) {
                Log.i("ScratchView", "crta putanju");
                bufferCanvas.drawPath(currentPath, strokePaint);
            }
            // The cover is applied again after a full redraw, on the first frame and on every
            // frame in erase mode; otherwise the buffer already holds cover pixels from earlier
            // frames.
            if (redrawAll || overlayPending || eraseMode) {
                Log.i("ScratchView", "Crta bitmapu iznad");
                bufferCanvas.drawBitmap(coverBitmap, 0, 0, srcInPaint);

                redrawAll = false;
                overlayPending = false;
            }
            canvas.drawBitmap(bufferBitmap, drawMatrix, null);
        }
    }

    // Percentage of sampled pixels (every step-th pixel) that are fully transparent
    public float transparentPercent(int step, Bitmap bmp) {
        // Samples every step-th pixel on both axes. For a 100 x 100 bitmap with step 4, that is 25
        // x 25 = 625 samples, and 125 fully transparent samples give 20%.
        if (bmp == null) return 0.0f;

        int width = bmp.getWidth(); // width of the bitmap
        int height = bmp.getHeight(); // height of the bitmap
        int sampleCount = width / step * (height / step);
        int transparentCount = 0;

        for (int x = 0; x < width; x += step) {
            for (int y = 0; y < height; y += step) {
                if (Color.alpha(bmp.getPixel(x, y)) == 0) transparentCount++;
            }
        }

        return ((float) transparentCount / sampleCount) * 100.0f;
    }

    /**
     * Cover bitmap size recorded when a stroke ended, stored at the same index as that stroke.
     */
    public class PathBounds {
        public int width;
        public int height;
    }

    /**
     * onRevealed fires on every touch event once the threshold is reached, not just the first one.
     */
    public interface ScratchListener {
        public void onRevealed();

        public void onTouchStart(float greatestPercent, float bufferPercent);
    }

}
