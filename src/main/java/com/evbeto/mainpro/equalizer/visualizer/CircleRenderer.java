/*
 * Maps each frame of unsigned 8-bit samples to a ring of points round the centre of the rect and
 * joins each point to the next, the last back to the first. The paint's colour is stepped through
 * Renderer.cycleColor before the length check, so it moves on even for frames too short to draw.
 */
package com.evbeto.mainpro.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a closed line round a circle in the middle of the view: silence is a
 * plain circle, and each sample pushes its point in or out.
 */
public class CircleRenderer extends Renderer {

    private final Paint mPaint;

    /**
     * @param paint      paint for the line
     * @param cycleColor change the paint's colour a little every frame
     */
    public CircleRenderer(Paint paint, boolean cycleColor) {
        super(cycleColor);
        mPaint = paint;
    }

    @Override
    public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
        cycleColor(mPaint);
        int n = waveform.length;
        if (n < 2) {
            return;
        }
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        // Half the shorter side, so the ring fits both ways; e.g. a 400 x 300 rect gives size 150,
        // radius 90 and scale 60/128, so sample 0 draws at radius 30 and 255 at about 149.5, still
        // inside the rect.
        float size = Math.min(rect.width(), rect.height()) / 2f;
        float radius = size * 0.6f;
        float scale = size * 0.4f / 128;
        for (int i = 0; i < n; i++) {
            // The last point joins the first to close the circle
            int j = (i + 1) % n;
            float r1 = radius + ((waveform[i] & 0xff) - 128) * scale;
            float r2 = radius + ((waveform[j] & 0xff) - 128) * scale;
            double a1 = 2 * Math.PI * i / n;
            double a2 = 2 * Math.PI * j / n;
            canvas.drawLine(cx + r1 * (float) Math.cos(a1), cy + r1 * (float) Math.sin(a1),
                    cx + r2 * (float) Math.cos(a2), cy + r2 * (float) Math.sin(a2), mPaint);
        }
    }
}
