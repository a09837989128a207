/*
 * Picks bins the same way BarGraphRenderer does, but draws each as a radial line spaced evenly
 * around a circle at 40% of the half-size, with a length of up to another 60% scaled by magnitude
 * over MAX_DB.
 */
package com.evbeto.mainpro.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT as bars pointing outwards from a circle in the middle of the view, one for every
 * divisions-th frequency bin.
 */
public class CircleBarRenderer extends Renderer {

    private final Paint mPaint;
    private final int mDivisions;

    /**
     * @param paint      paint for the bars
     * @param divisions  draw every divisions-th bin (1 draws them all)
     * @param cycleColor change the paint's colour a little every frame
     */
    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(cycleColor);
        mPaint = paint;
        // Values below 1 become 1, keeping the bar count division from being by zero.
        mDivisions = Math.max(1, divisions);
    }

    @Override
    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
        // Runs before the early return, so the paint is updated even on frames with no bars.
        cycleColor(mPaint);
        int bins = fft.length / 2;
        int bars = (bins - 1 + mDivisions - 1) / mDivisions;
        if (bars <= 0) {
            return;
        }
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        // In a 400 by 300 rect, size is 150 and the inner radius 60, so a full-scale bar reaches
        // 150, the edge of the shorter side.
        float size = Math.min(rect.width(), rect.height()) / 2f;
        float radius = size * 0.4f;
        for (int i = 0; i < bars; i++) {
            int k = 1 + i * mDivisions;
            float length = size * 0.6f * magnitude(fft, k) / MAX_DB;
            // Angles start at the right and, with y downward, go clockwise; with 64 bars they are
            // 5.625 degrees apart.
            double angle = 2 * Math.PI * i / bars;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + radius * cos, cy + radius * sin,
                    cx + (radius + length) * cos, cy + (radius + length) * sin, mPaint);
        }
    }
}
