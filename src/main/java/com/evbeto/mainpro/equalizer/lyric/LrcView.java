/*
 * Shows one lyric line at a time and follows playback through seekTo. seekTo picks the row whose
 * start time is the latest at or before the progress; when that row is wider than the view, a
 * ValueAnimator slides an x offset from 0 to the negative overflow, and onDraw reads that offset.
 * Dragging moves oneRow, the shown row, away from mCurRow, the playing row, and on release the
 * listener is asked to seek to the shown row's time. Until setLrcRows supplies rows, a default
 * caption is drawn instead.
 */
package com.evbeto.mainpro.equalizer.lyric;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evbeto.mainpro.equalizer.util.SystemUtil;

import java.util.List;

public class LrcView extends View implements ILrcView {

    private static final String DEFAULT_TEXT = "Acme Music";
    private static final float SIZE_FOR_DEFAULT_TEXT = 24;
    private float mCurSizeForOtherLrc = DEFAULT_SIZE_FOR_OTHER_LRC;
    private Paint mPaintForOtherLrc;//歌词画笔

    private static final float DEFAULT_SIZE_FOR_OTHER_LRC = 22;
    private static final int DEFAULT_COLOR_FOR_OTHER_LRC = 0xff000000;
    private int mCurColorForOtherLrc = DEFAULT_COLOR_FOR_OTHER_LRC;
    private List<LrcRow> mLrcRows;//歌词列表
    /**
     * Index of the row actually drawn: seekTo keeps it equal to mCurRow, while a touch drag moves
     * it alone until release.
     */
    private int oneRow = 0;
    /**
     * -1 until a row is matched; onDraw clamps it to 0 on the first draw with rows.
     */
    private int mCurRow = -1;//当前歌词的索引
    //没有歌词时绘制默认文字的画笔
    private Paint mDefaultPaint;
    //高亮歌词移动的x轴的偏移量
    private float mCurTextXForHighLightLrc;

    /**
     * Created on the first wide row and reused afterwards, so only one scroll runs at a time.
     */
    private ValueAnimator mAnimator;
    /**
     * Copies each animated x into the field onDraw reads and redraws, so onDraw never has to track
     * time itself.
     */
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mCurTextXForHighLightLrc = (float) animation.getAnimatedValue(); //每帧过后重绘歌词
            invalidate();
        }
    };

    public LrcView(Context context) {
        super(context);
        init();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void init() {
        //歌词画笔
        mPaintForOtherLrc = new Paint();
        mPaintForOtherLrc.setColor(mCurColorForOtherLrc);
        // Paint text sizes are in pixels, so 22 is not scaled by screen density, unlike the
        // caption's y position below.
        mPaintForOtherLrc.setTextSize(mCurSizeForOtherLrc);

        //默认歌词画笔
        mDefaultPaint = new Paint();
        mDefaultPaint.setColor(mCurColorForOtherLrc);
        mDefaultPaint.setTextSize(SIZE_FOR_DEFAULT_TEXT);
    }

    /**
     * 显示歌词
     *
     * @param canvas canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //歌词列表为空的时候，显示默认文字
        if (mLrcRows == null || mLrcRows.size() == 0) {
            // Centres the caption horizontally: a 200 px caption in a 1080 px view starts at x =
            // 440, with its baseline 40 times SystemUtil.SCREEN_DENSITY from the top.
            float textWidth = mDefaultPaint.measureText(DEFAULT_TEXT);
            float textX = (getWidth() - textWidth) / 2;
            canvas.drawText(DEFAULT_TEXT, textX, 40*SystemUtil.SCREEN_DENSITY, mDefaultPaint);
            return;
        } else if (mCurRow < mLrcRows.size()) {
            // Clamps the "none yet" value of -1 so the scroll check below can compare against row
            // 0.
            mCurRow = mCurRow < 0 ? 0 : mCurRow;
            // Draws oneRow, not mCurRow, so a row chosen by dragging shows before any seek
            // happens.
            String text = mLrcRows.get(oneRow).getContent();
            float textWidth = mPaintForOtherLrc.measureText(text);
            float oneX = getPaddingLeft();
            // Horizontal scrolling applies only when this row is the current one and is wider than
            // the view. Otherwise text starts at the left padding.
            if (oneRow == mCurRow && textWidth > getWidth()) {
                oneX = mCurTextXForHighLightLrc;
            }
            // The baseline sits at half the view height, so the glyphs sit just above the vertical
            // centre.
            canvas.drawText(text, oneX, getHeight() / 2, mPaintForOtherLrc);
        }
    }

    @Override
    public void setLrcRows(List<LrcRow> lrcRows) {
        // Clears the old rows and scroll before storing the new ones.
        reset();
        this.mLrcRows = lrcRows;
    }

    @Override
    public void seekTo(int progress, boolean fromSeekBar, boolean fromSeekBarByUser) {
        // fromSeekBar and fromSeekBarByUser are not read; every call is handled the same way.
        if (mLrcRows == null || mLrcRows.size() == 0) {
            return;
        }else{

            // Scans from the end to find the last row whose start time is at or before progress.
            for (int i = mLrcRows.size() - 1; i >= 0; i--) {
                // With rows at 0, 5000 and 9000 ms, progress 7000 matches row 1; progress below
                // the first row's time matches nothing and leaves the state as it was.
                if (progress >= mLrcRows.get(i).getTime()) {
                    // Acts only when the row changes, so repeated seeks within one row do not
                    // restart the scroll.
                    if (mCurRow != i) {
                        mCurRow = i;
                        // Also moves oneRow, so a drag selection not yet released is dropped when
                        // playback reaches a new row.
                        oneRow = i;
                        float textWidth = mPaintForOtherLrc.measureText(mLrcRows.get(mCurRow).getContent());
                        // Only a wide row starts a scroll: for a 1000 px line in a 700 px view it
                        // runs from 0 to -300, leaving the line's end at the right edge, over 60%
                        // of the row's totalTime. An animator still running from an earlier wide
                        // row keeps updating the offset, but onDraw ignores it because its own
                        // width check fails for a narrow row.
                        if (textWidth > getWidth()) {
                            //文字滚动
                            startScrollLrc(getWidth() - textWidth, (long) (mLrcRows.get(mCurRow).getTotalTime() * 0.6));
                        }
                        invalidate();
                    }
                    break;
                }
            }

        }

    }

    private void startScrollLrc(float endX, long duration) {
        if (mAnimator == null) {
            // The first call creates the animator and attaches the listener once; later calls
            // reuse the same animator with new values.
            mAnimator = ValueAnimator.ofFloat(0, endX);
            mAnimator.addUpdateListener(updateListener);
        } else {
            // Resets the offset before cancelling so the next frame starts from the left edge.
            mCurTextXForHighLightLrc = 0;
            mAnimator.cancel();
            mAnimator.setFloatValues(0, endX); //让起始位置为0
        }
        mAnimator.setDuration(duration); //设置每次滚动的时间
        // Waits 30% of the duration first. A 3000 ms scroll starts after 900 ms.
        mAnimator.setStartDelay((long) (duration * 0.3)); //需要等待
        mAnimator.start();
    }
    @Override
    public void reset() {
        // With the rows gone, onDraw shows the default caption and touch events fall through to
        // View.
        mLrcRows = null;
        // Only the vertical scroll is reset. The horizontal scroll is kept.
        scrollTo(getScrollX(), 0);
        invalidate();
    }

    @Override
    public void setLrcScalingFactor(float scalingFactor) {
    }

    /**
     * Receives the start time, in LrcRow.getTime units, of the row the user dragged to.
     */
    public interface OnSeekToListener {
        void onSeekTo(int progress);
    }

    private OnSeekToListener mOnSeekToListener;
    /**
     * Finger y and shown row at ACTION_DOWN; each move is measured from these, not from the
     * previous event, so rounding errors don't add up.
     */
    private float mDownY;
    private int mDownRow;

    public void setOnSeekToListener(OnSeekToListener listener) {
        mOnSeekToListener = listener;
    }

    /**
     * Dragging up or down steps through the rows, one row per line height; on release the player
     * is sought to the row shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows, the view doesn't claim the gesture.
        if (mLrcRows == null || mLrcRows.size() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownRow = oneRow;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up moves to later rows: with 30 px font spacing, a 95 px upward drag
                // from row 2 gives 2 + 3 = 5, then is clamped to the list.
                int row = mDownRow + (int) ((mDownY - event.getY()) / mPaintForOtherLrc.getFontSpacing());
                oneRow = Math.max(0, Math.min(mLrcRows.size() - 1, row));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Seeks only when the shown row differs from the playing one and a listener is
                // set; mCurRow is updated first, so the next seekTo at that time is not treated as
                // a row change and doesn't restart the scroll.
                if (oneRow != mCurRow && mOnSeekToListener != null) {
                    mCurRow = oneRow;
                    mOnSeekToListener.onSeekTo(mLrcRows.get(oneRow).getTime());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
