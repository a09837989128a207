/*
 * Holds the latest waveform and FFT arrays from the Visualizer's capture listener and draws them
 * through each added renderer in order, so later renderers paint over earlier ones. Each capture
 * replaces its array and calls invalidate, and onDraw hands both arrays to every renderer,
 * skipping a kind not yet captured. After release the last arrays stay, so the view keeps showing
 * the final frame.
 */
package com.evbeto.mainpro.equalizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the audio of one audio session through its renderers. link() starts capturing, each
 * capture redraws the view, and release() stops it.
 */
public class VisualizerView extends View {

    private Visualizer mVisualizer;
    private byte[] mWaveform;
    private byte[] mFft;
    private final Rect mRect = new Rect();
    private final List<Renderer> mRenderers = new ArrayList<>();

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches a Visualizer to the audio session, capturing the waveform and the FFT at the
     * largest capture size. A Visualizer linked before is released first.
     */
    public void link(int audioSessionId) {
        release();
        mVisualizer = new Visualizer(audioSessionId);
        // The capture size can only be set while the Visualizer is disabled
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // The rate passed after the listener is in milliHertz, here half the fastest allowed; the
        // two trues ask for both the waveform and the FFT.
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform,
                    int samplingRate) {
                mWaveform = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                mFft = fft;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        mVisualizer.setEnabled(true);
    }

    /**
     * Frees the Visualizer. Does nothing when none is linked.
     */
    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            // Clearing the field lets link run again and keeps a second release from touching a
            // freed Visualizer.
            mVisualizer = null;
        }
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
            invalidate();
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Rect field is reset each frame instead of allocating a new one while drawing.
        mRect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : mRenderers) {
            if (mWaveform != null) {
                renderer.renderWaveform(canvas, mWaveform, mRect);
            }
            if (mFft != null) {
                renderer.renderFft(canvas, mFft, mRect);
            }
        }
    }
}
