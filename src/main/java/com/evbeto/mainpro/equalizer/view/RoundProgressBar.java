/*
 * A ring progress indicator: setMax and setProgress store values and invalidate, and onDraw
 * derives the radius from the view size and stroke, draws the faint full ring, then draws the
 * progress arc over it.
 */
package com.evbeto.mainpro.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress out of max: a background ring plus an arc of 360 * progress / max
 * degrees, starting at the top and running clockwise. Max 0 draws no arc.
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0x33FFFFFF;
    private static final int PROGRESS_COLOR = 0xFF00EAFF;
    /** Ring width in dp. */
    private static final float STROKE_DP = 3f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        super(context);
        init();
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Converts 3 dp to pixels once; at density 2 the stroke is 6 px.
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(RING_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps extend each end of the arc by half the stroke, so even small progress shows
        // as a dot.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * Not clamped here; onDraw handles zero or negative max.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Not clamped here; onDraw ignores non-positive progress and caps it at max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keep the whole stroke inside the view.
        float r = Math.min(cx, cy) - stroke / 2f;
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, ringPaint);

        // Checking max here also keeps the division below from being by zero.
        if (max <= 0 || progress <= 0) {
            return;
        }
        // Progress 25 of 100 gives 90 degrees; 150 of 100 is capped and fills the full 360.
        float sweep = 360f * Math.min(progress, max) / max;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, -90f, sweep, false, progressPaint);
    }
}
