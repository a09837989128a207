/*
 * Animates itself: start records a start time and posts a ticker that invalidates every FRAME ms
 * while running is set, and onDraw computes each bar's height from the time elapsed since start.
 * stop clears the flag, removes the ticker and redraws once, which draws nothing.
 */
package com.evbeto.mainpro.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" bars: four vertical bars that rise and fall while started.
 * Nothing is drawn while stopped.
 */
public class MelodyView extends View {

    private static final int BAR_COUNT = 4;
    private static final int BAR_COLOR = 0xFF00EAFF;
    /** Length of one cycle of the bars, in ms. */
    private static final long CYCLE = 1200;
    /** Time between redraws, in ms. */
    private static final long FRAME = 60;
    /** Lowest bar height as a fraction of the view height. */
    private static final float MIN_HEIGHT = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the ticker and onDraw; clearing it ends both the redraw loop and the bars.
     */
    private boolean running = false;
    //开始时间，用于计算柱高
    private long startTime;

    /**
     * Redraws and queues itself again. View.postDelayed holds it while the view is detached,
     * so a recycled row pauses and resumes without leaking.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidate();
                postDelayed(this, FRAME);
            }
        }
    };

    public MelodyView(Context context) {
        super(context);
        init();
    }

    public MelodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(BAR_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Starts the bars; does nothing if already running. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        // Removing first ensures no leftover ticker is queued twice.
        removeCallbacks(ticker);
        post(ticker);
    }

    /** Stops the bars and clears them. */
    public void stop() {
        running = false;
        removeCallbacks(ticker);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int w = getWidth() - left - getPaddingRight();
        int h = getHeight() - top - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The heights follow the clock, so each frame shows the bars at the current time.
        float phase = (float) ((SystemClock.uptimeMillis() - startTime) % CYCLE) / CYCLE;
        // Bars and gaps share the width: n bars, n - 1 gaps of half a bar.
        float barW = w / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        float gap = barW * 0.5f;
        float bottom = top + h;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar is a sine wave shifted by its own offset.
            double a = 2 * Math.PI * (phase + i * 0.3);
            // abs(sin) runs 0..1 twice per cycle, so level runs from 0.2 to 1 of h; at phase 0.25
            // bar 0 has sin(π/2) = 1, which is full height.
            float level = MIN_HEIGHT + (1f - MIN_HEIGHT) * (float) Math.abs(Math.sin(a));
            float x = left + i * (barW + gap);
            // Bars grow upward from the bottom padding edge.
            canvas.drawRect(x, bottom - h * level, x + barW, bottom, paint);
        }
    }
}
