/*
 * Turns the view's transformation matrix about the Y axis with a graphics Camera on every frame,
 * then moves the pivot to the given centre. The angle jumps from 90 to -90 at the midpoint, where
 * the view is edge-on. The optional listener sees each interpolated time before the matrix is
 * built, so a caller can act as the time passes 0.5.
 */
package com.evbeto.mainpro.equalizer.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view in 3D about the vertical axis through (centerX, centerY).
 * The view turns edge-on at the midpoint, then the second half turns back from the other side
 * (0..90 then -90..0 degrees), so the content never shows mirrored. forward=false turns the
 * other way.
 */
public class RotateAnimation extends Animation {

    /** Default length of the flip, in ms. */
    private static final long DEFAULT_DURATION = 800;

    private final float centerX;
    private final float centerY;
    private final boolean forward;
    /**
     * Created in initialize; applyTransformation also creates it if initialize has not run.
     */
    private Camera camera;
    private InterpolatedTimeListener listener;

    /** Called on every frame with the interpolated time (0..1). */
    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    public RotateAnimation(float centerX, float centerY, boolean forward) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.forward = forward;
        setDuration(DEFAULT_DURATION);
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.interpolatedTime(interpolatedTime);
        }
        // 0..180 over the run; past the midpoint it is shifted to -90..0 so the face is unmirrored.
        float degree = 180f * interpolatedTime;
        if (interpolatedTime > 0.5f) {
            degree -= 180f;
        }
        // Negating reverses the direction: with forward false, 0.25 gives -45.
        if (!forward) {
            degree = -degree;
        }

        if (camera == null) {
            camera = new Camera();
        }
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the one before it.
        camera.save();
        camera.rotateY(degree);
        camera.getMatrix(matrix);
        camera.restore();
        // Rotate about the given centre instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
