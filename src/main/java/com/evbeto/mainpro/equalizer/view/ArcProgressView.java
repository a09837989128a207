/*
 * Clips an ImageView's normal drawing to a pie slice: setDegree stores a clamped sweep and
 * invalidates, and onDraw builds the slice path and lets ImageView draw through the clip.
 */
package com.evbeto.mainpro.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image only inside a pie slice starting at the top and running
 * clockwise for the given degrees. 360 (the default) shows the whole image, 0 shows nothing.
 */
public class ArcProgressView extends ImageView {

    //显示的扇形角度 0..360
    private float degree = 360f;
    private final Path clipPath = new Path();
    private final RectF oval = new RectF();

    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the sweep in degrees, clamped to 0..360. */
    public void setDegree(float degree) {
        // setDegree(-5) stores 0 and setDegree(400) stores 360; NaN fails every comparison, so it
        // is tested explicitly and becomes 0.
        if (Float.isNaN(degree) || degree < 0f) {
            degree = 0f;
        } else if (degree > 360f) {
            degree = 360f;
        }
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both ends skip the path: 0 skips ImageView's drawing entirely, and 360 draws without a
        // clip.
        if (degree <= 0f) {
            return;
        }
        if (degree >= 360f) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle reaches the corners, so the slice covers the whole view at 360.
        float r = (float) Math.hypot(cx, cy);
        // For a 100 by 60 view the centre is (50, 30) and r is about 58.3.
        oval.set(cx - r, cy - r, cx + r, cy + r);
        clipPath.reset();
        clipPath.moveTo(cx, cy);
        // -90 degrees is the top, and Android angles grow clockwise, so a sweep of 90 covers the
        // top-right quarter.
        clipPath.arcTo(oval, -90f, degree);
        clipPath.close();

        // restoreToCount removes the clip, so it doesn't affect anything drawn after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
