/*
 * A knob: onTouchEvent turns each move into a change of angle around the view centre and adds it
 * to degree, clamped to 0..360, and onDraw rotates the scaled drawable by degree. The drawable
 * comes from setRotatDrawableResource and also gives the wrap_content size in onMeasure. degree is
 * the one value shared by touch, setDegree and drawing; getDeta_degree reports it as a fraction.
 */
package com.evbeto.mainpro.equalizer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A knob that is turned by dragging round its centre.
 * The degree runs from 0 to 360 and stops at both ends. Dragging calls the change listener;
 * setDegree does not.
 */
public class RotatView extends View {

    private static final float MIN_DEGREE = 0f;
    private static final float MAX_DEGREE = 360f;

    private Drawable rotatDrawable;
    /**
     * Kept so setting the same resource again skips the reload.
     */
    private int rotatResId = 0;
    //当前角度 0..360
    private float degree = 0f;
    //上次触点相对中心的角度
    private float lastTouchAngle;
    /**
     * False when the touch began at the centre; the first move away from the centre then only
     * records lastTouchAngle, so the knob doesn't jump.
     */
    private boolean dragging = false;
    private OnChangeListener onChangeListener;

    /** Called each time a drag changes the degree. */
    public interface OnChangeListener {
        void onChange(float degree);
    }

    public RotatView(Context context) {
        super(context);
    }

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(OnChangeListener l) {
        onChangeListener = l;
    }

    /** Sets the knob image; 0 clears it. */
    public void setRotatDrawableResource(int resId) {
        // Skips the reload when the same id is set again and its drawable is already held.
        if (resId == rotatResId && (resId == 0 || rotatDrawable != null)) {
            return;
        }
        Drawable old = rotatDrawable;
        rotatResId = resId;
        rotatDrawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        // A new intrinsic size matters only for wrap_content.
        if (old == null || rotatDrawable == null
                || old.getIntrinsicWidth() != rotatDrawable.getIntrinsicWidth()
                || old.getIntrinsicHeight() != rotatDrawable.getIntrinsicHeight()) {
            // Going to or from no drawable always relayouts, because onMeasure then switches
            // between padding only and padding plus image.
            requestLayout();
        }
        invalidate();
    }

    /** Sets the degree (clamped to 0..360) without calling the listener. */
    public void setDegree(float degree) {
        this.degree = clamp(degree);
        invalidate();
    }

    public float getDegree() {
        return degree;
    }

    /** The degree as a fraction of a full turn, 0..1. */
    public float getDeta_degree() {
        // At 90 degrees this gives 0.25; the clamp keeps the result within 0..1.
        return degree / MAX_DEGREE;
    }

    /**
     * NaN fails both comparisons, so it is tested first and maps to 0, as negatives do.
     */
    private static float clamp(float d) {
        if (Float.isNaN(d) || d < MIN_DEGREE) {
            return MIN_DEGREE;
        }
        return d > MAX_DEGREE ? MAX_DEGREE : d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        if (rotatDrawable != null) {
            // Drawables without an intrinsic size report -1; Math.max turns that into 0, so only
            // padding is measured.
            w = Math.max(0, rotatDrawable.getIntrinsicWidth());
            h = Math.max(0, rotatDrawable.getIntrinsicHeight());
        }
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());
        // resolveSize uses an EXACTLY size as given and caps at an AT_MOST limit, so the intrinsic
        // size decides the size mainly under wrap_content.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatDrawable == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int availW = getWidth() - left - getPaddingRight();
        int availH = getHeight() - top - getPaddingBottom();
        if (availW <= 0 || availH <= 0) {
            return;
        }
        // Scale to fit, keeping the aspect ratio; drawables without a size fill the view.
        int dw = rotatDrawable.getIntrinsicWidth();
        int dh = rotatDrawable.getIntrinsicHeight();
        int w = availW, h = availH;
        if (dw > 0 && dh > 0) {
            // A 200 by 100 image in a 300 by 300 area gets scale 1.5 and is drawn 300 by 150,
            // centred.
            float scale = Math.min((float) availW / dw, (float) availH / dh);
            w = Math.round(dw * scale);
            h = Math.round(dh * scale);
        }
        float cx = left + availW / 2f;
        float cy = top + availH / 2f;
        int l = Math.round(cx - w / 2f);
        int t = Math.round(cy - h / 2f);
        rotatDrawable.setBounds(l, t, l + w, t + h);

        int save = canvas.save();
        // Rotating the canvas about the content centre turns the image in place; restoreToCount
        // then undoes the rotation for any later drawing.
        canvas.rotate(degree, cx, cy);
        rotatDrawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Angle of (x, y) about the view centre, in degrees, clockwise from the positive x axis. */
    private float touchAngle(float x, float y) {
        // Screen y grows downward, so a point right of the centre gives 0 and one below it gives
        // 90.
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    /** True when (x, y) is too close to the centre to give a stable angle. */
    private boolean atCentre(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // A squared distance under 1 means within 1 px of the centre, where atan2 swings wildly
        // with tiny moves.
        return dx * dx + dy * dy < 1f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob ends any drag in progress and leaves the event unhandled.
        if (!isEnabled()) {
            dragging = false;
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = !atCentre(x, y);
                if (dragging) {
                    lastTouchAngle = touchAngle(x, y);
                }
                // Keep scrolling parents from taking over the drag.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // DOWN is consumed even at the centre, so later MOVE events still arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (atCentre(x, y)) {
                    return true;
                }
                float angle = touchAngle(x, y);
                if (!dragging) {
                    dragging = true;
                    lastTouchAngle = angle;
                    return true;
                }
                // Shortest way round, so crossing the +-180 line is not a jump.
                float delta = angle - lastTouchAngle;
                if (delta > 180f) {
                    delta -= 360f;
                } else if (delta < -180f) {
                    delta += 360f;
                }
                lastTouchAngle = angle;
                // At 350 a +20 delta gives 360, and further clockwise drags leave it there;
                // dragging back lowers it at once, because lastTouchAngle keeps following the
                // finger.
                float newDegree = clamp(degree + delta);
                // The listener fires only on a real change, so pushing past an end calls nothing.
                if (newDegree != degree) {
                    degree = newDegree;
                    invalidate();
                    if (onChangeListener != null) {
                        onChangeListener.onChange(degree);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                // Other actions are consumed too, so the gesture stays with the knob.
                return true;
        }
    }
}
