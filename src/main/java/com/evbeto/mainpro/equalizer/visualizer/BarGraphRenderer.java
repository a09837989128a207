/*
 * Turns FFT bytes into line bars across the rect, each frame's bytes and rect coming from the
 * caller; magnitude and MAX_DB come from Renderer.
 */
package com.evbeto.mainpro.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the FFT as vertical bars, one for every divisions-th frequency bin.
 */
public class BarGraphRenderer extends Renderer {

    private final int mDivisions;
    private final Paint mPaint;
    private final boolean mTop;

    /**
     * @param divisions draw every divisions-th bin (1 draws them all)
     * @param paint     paint for the bars; its stroke width is the bar width
     * @param top       true hangs the bars from the top edge, false stands them on the bottom
     */
    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        // divisions below 1 become 1, which also keeps the bar count division from being by zero.
        mDivisions = Math.max(1, divisions);
        mPaint = paint;
        mTop = top;
    }

    @Override
    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        // Rounds (bins - 1) / divisions up: 1024 bytes give 512 bins and, with divisions 4, (511 +
        // 3) / 4 = 128 bars, the last at bin 509.
        int bars = (bins - 1 + mDivisions - 1) / mDivisions;
        if (bars <= 0) {
            return;
        }
        // Each bar is centred in an equal slot: 128 bars in 640 px give 5 px slots, with x at 2.5,
        // 7.5 and so on past rect.left.
        float step = rect.width() / (float) bars;
        for (int i = 0; i < bars; i++) {
            // Bin 0 holds only the DC and Nyquist real parts, so the bars start at bin 1
            int k = 1 + i * mDivisions;
            // Height is the bin's magnitude as a share of MAX_DB times the rect height; no clamp
            // is applied here.
            float height = rect.height() * magnitude(fft, k) / MAX_DB;
            float x = rect.left + step * i + step / 2;
            if (mTop) {
                canvas.drawLine(x, rect.top, x, rect.top + height, mPaint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, mPaint);
            }
        }
    }
}
