/*
 * Base for the visualizer renderers: VisualizerView calls both hooks on every renderer each frame,
 * so a subclass overrides only the one it draws. It also gives subclasses a dB helper for FFT bins
 * and a per-instance colour cycle whose phase lives in mColorCounter and advances once per call.
 */
package com.evbeto.mainpro.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one frame of captured audio onto a VisualizerView. A renderer overrides the hook for the
 * data it shows; the other one does nothing.
 */
public abstract class Renderer {

    /**
     * Magnitude in dB of the loudest FFT bin: 10 * log10(128^2 + 128^2). Used to scale bars.
     */
    protected static final float MAX_DB = 45.2f;

    private final boolean mCycleColor;
    private float mColorCounter = 0;

    protected Renderer() {
        this(false);
    }

    /**
     * @param cycleColor change the paint's colour a little every frame (see cycleColor)
     */
    protected Renderer(boolean cycleColor) {
        mCycleColor = cycleColor;
    }

    /**
     * Draws the waveform. The bytes are unsigned 8-bit samples, 128 is silence.
     */
    public void renderWaveform(Canvas canvas, byte[] waveform, Rect rect) {
    }

    /**
     * Draws the FFT as Visualizer.getFft gives it: bytes 0 and 1 are the real parts of the first
     * and last bins, then each pair (2k, 2k + 1) is the real and imaginary part of bin k.
     */
    public void renderFft(Canvas canvas, byte[] fft, Rect rect) {
    }

    /**
     * Magnitude in dB of FFT bin k (k >= 1), 0 for a silent bin.
     */
    protected static float magnitude(byte[] fft, int k) {
        float re = fft[2 * k];
        float im = fft[2 * k + 1];
        // The bytes are signed, so each part is in -128..127; e.g. re 3 and im 4 give sum 25 and
        // about 14 dB. Sums of 0 or 1 return 0, which keeps the log from going negative or
        // infinite.
        float sum = re * re + im * im;
        return sum > 1 ? (float) (10 * Math.log10(sum)) : 0;
    }

    /**
     * Moves the paint's colour a small step round the colour wheel, keeping its alpha; does nothing
     * unless the renderer was made to cycle colours.
     */
    protected void cycleColor(Paint paint) {
        if (!mCycleColor) {
            return;
        }
        // sin + 1 spans 0..2, so each channel spans 0..255; the offsets of 2 and 4 radians keep
        // the channels out of step, and steps of 0.03 bring the colours round after about 209
        // calls.
        int r = (int) (127.5 * (Math.sin(mColorCounter) + 1));
        int g = (int) (127.5 * (Math.sin(mColorCounter + 2) + 1));
        int b = (int) (127.5 * (Math.sin(mColorCounter + 4) + 1));
        paint.setColor(Color.argb(paint.getAlpha(), r, g, b));
        mColorCounter += 0.03f;
    }
}
