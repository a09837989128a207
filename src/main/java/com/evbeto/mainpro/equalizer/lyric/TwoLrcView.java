/*
 * Draws lyrics as two lines around the vertical centre of the view: the top line starts at the
 * left padding and the bottom line is right-aligned. Rows are shown in pairs, and the current row,
 * mCurRow, is highlighted in whichever line it falls on. seekTo sets mCurRow from a playback
 * position and, when that row is wider than the view, starts an animator that writes
 * mCurTextXForHighLightLrc. onDraw reads both fields and redraws. With no rows, a placeholder
 * message is drawn instead, and setLrcRows clears the old rows through reset before it stores the
 * new list.
 */
package com.evbeto.mainpro.equalizer.lyric;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.mainpro.equalizer.util.SystemUtil;

import java.util.List;

import net.ipod.player.music.iosmusic.R;

public class TwoLrcView extends View implements ILrcView {

    private static final float SIZE_FOR_DEFAULT_TEXT = 22f;
    private static final int DEFAULT_COLOR_FOR_HIGHT_LIGHT_LRC = Color.parseColor("#00eaff");
    private static final int DEFAULT_COLOR_FOR_OTHER_LRC = Color.WHITE;
    private static final float DEFAULT_SIZE_FOR_OTHER_LRC = 26f;
    private static String DEFAULT_TEXT = null;

    /**
     * Evaluated once when the class loads, so SystemUtil.initSystemBar must already have set
     * SCREEN_DENSITY; otherwise the padding is 0.
     */
    private static final float DEFAULT_PADDING = 15 * SystemUtil.SCREEN_DENSITY;
    //最大歌词宽度 px
    private final float max_lyric_width = 150 * SystemUtil.SCREEN_DENSITY;
    /**
     * These defaults apply only until init overwrites both sizes with the R.dimen.light resource.
     */
    private float mCurSizeForHightLightLrc = DEFAULT_SIZE_FOR_OTHER_LRC;
    private int mCurColorForHightLightLrc = DEFAULT_COLOR_FOR_HIGHT_LIGHT_LRC;
    private float mCurSizeForOtherLrc = DEFAULT_SIZE_FOR_OTHER_LRC;
    private int mCurColorForOtherLrc = DEFAULT_COLOR_FOR_OTHER_LRC;

    private Paint mPaintForHighLightLrc;
    private Paint mPaintForOtherLrc;
    private Paint mDefaultPaint;
    TextPaint textPaint = null;
    StaticLayout layout = null;

    private List<LrcRow> mLrcRows;

    //第一排歌词的行索引
    private int oneRow = 0;
    //第一排歌词画笔
    private Paint onePaint;
    //第二排歌词的行索引
    private int otherRow = -1;
    //第二排歌词画笔
    private Paint twoPaint;
    //当前歌词行索引
    private int mCurRow = -1;
    //歌词y坐标
    private float rowY;
    //歌词当前x坐标
    private float mCurTextXForHighLightLrc;

    //滚动动画
    private ValueAnimator mAnimator;

    public TwoLrcView(Context context) {
        super(context);
        init();
    }

    public TwoLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void init() {
        mCurSizeForHightLightLrc = mCurSizeForOtherLrc = getResources().getDimension(R.dimen.light);

        mPaintForHighLightLrc = new Paint();
        mPaintForHighLightLrc.setColor(mCurColorForHightLightLrc);
        mPaintForHighLightLrc.setTextSize(mCurSizeForHightLightLrc);

        mPaintForOtherLrc = new Paint();
        mPaintForOtherLrc.setColor(mCurColorForOtherLrc);
        mPaintForOtherLrc.setTextSize(mCurSizeForOtherLrc);
        mDefaultPaint = new Paint();
        mDefaultPaint.setColor(mCurColorForOtherLrc);
        mDefaultPaint.setTextSize(SIZE_FOR_DEFAULT_TEXT);
        // DEFAULT_TEXT is static, so each instance's init overwrites it, and the "$dir"
        // placeholder is replaced with the lyric folder path.
        DEFAULT_TEXT = getResources().getString(R.string.no_lyric);
        DEFAULT_TEXT = DEFAULT_TEXT.replace("$dir", SystemUtil.BASE_LYRIC_PATH);
        textPaint = new TextPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The placeholder is wrapped into a StaticLayout 200 px wide, built on the first empty
        // draw and reused on later ones.
        if (mLrcRows == null || mLrcRows.size() == 0) {
            if (layout == null)
                layout = new StaticLayout(DEFAULT_TEXT, textPaint,
                        200,
                        Layout.Alignment.ALIGN_NORMAL, SystemUtil.SCREEN_DENSITY * 1.5f, SystemUtil.SCREEN_DENSITY * 1.5f, true);
            textPaint.setColor(mCurColorForOtherLrc);
            textPaint.setTextSize(mCurSizeForOtherLrc);
            // Moves the origin 10 dp from the left and 20 dp above the vertical centre before the
            // placeholder is drawn.
            canvas.translate(10 * SystemUtil.SCREEN_DENSITY, getHeight() / 2 - 20 * SystemUtil.SCREEN_DENSITY);
            layout.draw(canvas);
            return;
        }
        // An index left over from a longer list would be out of range, so nothing is drawn.
        if (mCurRow >= mLrcRows.size())
            return;
        //歌词索引为负数时，则置为0
        mCurRow = mCurRow < 0 ? 0 : mCurRow;

        // Rows are paired. If mCurRow is 3, the top line is row 3 and the bottom is row 4. If
        // mCurRow is 4, the pair is still 3 and 4, with 4 highlighted. Row 0 has no row above it,
        // so it pairs with row 1 as an odd row does.
        if (mCurRow % 2 != 0 || mCurRow == 0) {
            //当前行是奇数行（从0开始），则在第一排高亮显示。
            oneRow = mCurRow;

            // This can equal mLrcRows.size(), for example with a single row or when the last row
            // is odd, and the bottom line is then skipped.
            otherRow = mCurRow + 1;
        } else {

            //当前行为偶数
            oneRow = mCurRow - 1 >= 0 ? mCurRow - 1 : 0;
            // For example, with mCurRow 4 the pair is oneRow 3 and otherRow 4, so the highlight
            // sits in the bottom line.
            otherRow = mCurRow;

        }

        LrcRow rowOne = mLrcRows.get(oneRow);
        String textOne = rowOne.getContent();
        // Width is measured with the highlight paint even when the line is drawn with the other
        // paint.
        float textWidth = mPaintForHighLightLrc.measureText(textOne);
        float x = getPaddingLeft();
        onePaint = mPaintForOtherLrc;
        if (oneRow == mCurRow) {
            onePaint = mPaintForHighLightLrc;
            if (textWidth > getWidth()) {
                // The animated offset runs from 0 down to a negative value, sliding an overlong
                // highlighted row left.
                x = mCurTextXForHighLightLrc;
            }
        } else {
            //如果不是当前行，而是下一行，则需要显示下一下的内容
            if (oneRow + 2 < mLrcRows.size()) {

                // While the bottom row is current, the top line already shows the following row.
                // For example, with mCurRow 4 the top shows row 5 rather than row 3, if row 5
                // exists.
                LrcRow rowViceTwo = mLrcRows.get(oneRow + 2);
                textOne = rowViceTwo.getContent();
            }
        }

        // The bottom baseline is 2 × DEFAULT_PADDING lower, so the two baselines sit symmetrically
        // around the centre.
        rowY = getHeight() / 2 - DEFAULT_PADDING;

        canvas.drawText(textOne, x, rowY, onePaint);

        if (otherRow < mLrcRows.size()) {
            rowY += DEFAULT_PADDING * 2f;
            LrcRow rowTwo = mLrcRows.get(otherRow);
            String otherText = rowTwo.getContent();
            textWidth = mPaintForHighLightLrc.measureText(otherText);
            twoPaint = mPaintForOtherLrc;

            if (otherRow == mCurRow) {
                twoPaint = mPaintForHighLightLrc;
                if (textWidth > getWidth()) {
                    x = mCurTextXForHighLightLrc;
                } else {
                    if (textWidth > max_lyric_width)
                        textWidth = max_lyric_width;
                    // Right-aligns the line. For example, width 1080, text 300 px and density 3
                    // (cap 450) give x = 1080 − 300 − paddingRight.
                    x = getWidth() - textWidth - getPaddingRight();
                }
            } else {
                if (textWidth > max_lyric_width)
                    textWidth = max_lyric_width;
                x = getWidth() - textWidth - getPaddingRight();
            }
            canvas.drawText(otherText, x, rowY, twoPaint);
        }
    }

    @Override
    public void setLrcRows(List<LrcRow> lrcRows) {
        // reset nulls the rows and invalidates; mCurRow keeps its old value, which onDraw
        // range-checks.
        reset();
        mLrcRows = lrcRows;
    }

    @Override
    public void seekTo(int progress, boolean fromSeekBar, boolean fromSeekBarByUser) {
        if (mLrcRows == null || mLrcRows.size() == 0)
            return;
        int row = 0;
        //从最后一排向前扫面
        for (int i = mLrcRows.size() - 1; i >= 0; i--) {
            LrcRow item = mLrcRows.get(i);
            //游标大于item的时间锚点
            if (progress >= item.getTime()) {
                row = i;
                //判断是否显示新的一行歌词
                if (mCurRow != row) {
                    //将新计算得到的歌词索引行号置为当前歌词索引行，每次刷新歌词时都更新歌词索引的值
                    mCurRow = row;
                    //计算该行文字的宽度
                    float textWidth = mPaintForHighLightLrc.measureText(mLrcRows.get(mCurRow).getContent());
                    //判断当前显示内容是否超过了屏幕大小
                    if (textWidth > getWidth()) {
                        // The scroll lasts until the next row starts, or 1000 ms for the last row.
                        // For example, rows at 12000 and 15500 ms give 3500 ms, with a start delay
                        // of 1050 ms.
                        int duration = 1000;
                        if (mCurRow + 1 < mLrcRows.size()) {
                            duration = mLrcRows.get(mCurRow + 1).getTime() - mLrcRows.get(mCurRow).getTime();
                        }
                        // The target getWidth() − textWidth is negative, so the scroll ends with
                        // the row's right end at the view's right edge.
                        startScrollLrc(getWidth() - textWidth, duration);
                    }
                    invalidate();
                }
                return;
            }
        }

        return;
    }

    /*
     * 过长歌词的横向滚动效果
     */
    private void startScrollLrc(float width, long duration) {
        // The animator is created once with the update listener. Later calls cancel it and reset x
        // to 0, so each new row starts from the left.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0, width);
            mAnimator.addUpdateListener(updateListener);
        } else {
            mCurTextXForHighLightLrc = 0;
            mAnimator.cancel();
            mAnimator.setFloatValues(0, width);
        }
        mAnimator.setDuration(duration);
        mAnimator.setStartDelay((long) (0.3 * duration));
        mAnimator.start();
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Each frame stores the offset and requests a redraw, which onDraw applies to the
            // highlighted row.
            mCurTextXForHighLightLrc = (float) animator.getAnimatedValue();
            invalidate();
        }
    };

    @Override
    public void setLrcScalingFactor(float factor) {
        mCurSizeForHightLightLrc =
                DEFAULT_SIZE_FOR_OTHER_LRC;
        mCurSizeForOtherLrc = DEFAULT_SIZE_FOR_OTHER_LRC;
        invalidate();
    }

    @Override
    public void reset() {
        mLrcRows = null;
        // Keeps the horizontal scroll and resets vertical scroll to 0.
        scrollTo(getScrollX(), 0);
        invalidate();
    }

    public interface OnSeekToListener {
        public void onSeekTo(int progress);
    }
}
