/*
 * Scans the frame once for its peak distance from silence to pick the paint, then draws n - 1
 * segments between consecutive samples, spread evenly from the left to the right edge of the rect.
 * Only the normal paint has its colour cycled; the flash paint is used as given.
 */
package com.evbeto.mainpro.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the waveform as a line across the view. Loud frames are drawn with the flash paint.
 */
public class LineRenderer extends Renderer {

    /**
     * A frame whose peak sample is this far from silence (out of 128) is loud.
     */
    private static final int FLASH_THRESHOLD = 96;

    private final Paint mPaint;
    private final Paint mFlashPaint;

    /**
     * @param paint      paint for the line
     * @param flashPaint paint for the line on loud frames
     * @param cycleColor change the paint's colour a little every frame
     */
    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        super(cycleColor);
        mPaint = paint;
        mFlashPaint = flashPaint;
    }

    @Override
    public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
        cycleColor(mPaint);
        if (waveform.length < 2) {
            return;
        }
        int peak = 0;
        for (byte b : waveform) {
            peak = Math.max(peak, Math.abs((b & 0xff) - 128));
        }
        Paint paint = peak >= FLASH_THRESHOLD ? mFlashPaint : mPaint;
        // Dividing by n - 1 puts the last sample exactly on the right edge; a 1000 px width and
        // 1024 samples give a step of about 0.98 px.
        float step = rect.width() / (float) (waveform.length - 1);
        float cy = rect.exactCenterY();
        // Sample 0 lands on the top edge and 255 just above the bottom edge, since y grows
        // downwards.
        float scale = rect.height() / 2f / 128;
        for (int i = 0; i < waveform.length - 1; i++) {
            float y1 = cy + ((waveform[i] & 0xff) - 128) * scale;
            float y2 = cy + ((waveform[i + 1] & 0xff) - 128) * scale;
            canvas.drawLine(rect.left + step * i, y1, rect.left + step * (i + 1), y2, paint);
        }
    }
}
