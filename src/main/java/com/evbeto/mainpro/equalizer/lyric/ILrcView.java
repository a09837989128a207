/*
 * A lyric display that takes rows, seeks to progress, resets and scales its text.
 */
package com.evbeto.mainpro.equalizer.lyric;

import java.util.List;

public interface ILrcView {

    void init();

    void setLrcRows(List<LrcRow> lrcRows);

    void seekTo(int progress, boolean fromSeekBar, boolean fromSeekBarByUser);

    void reset();

    void setLrcScalingFactor(float scalingFactor);
}
