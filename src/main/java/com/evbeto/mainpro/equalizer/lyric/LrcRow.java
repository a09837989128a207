/*
 * Holds one lyric line: its start time and text, set once in the constructor, and a duration set
 * afterwards, the only value that can change.
 */
package com.evbeto.mainpro.equalizer.lyric;

/**
 * One timed line of an .lrc file: "[01:02.03]Hello" gives timeStr "01:02.03", time 62030 ms and
 * content "Hello".
 */
public class LrcRow {
    /**
     * timeStr has no getter here, so only time is used for matching playback and seeking.
     */
    private String timeStr;
    private int time;
    private String content;
    /** How long the row lasts, until the next row's time; 0 until LrcRead fills it in. */
    private int totalTime;

    public LrcRow(String timeStr, int time, String content) {
        this.timeStr = timeStr;
        this.time = time;
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * LrcView scales this value to time a wide row's horizontal scroll, so a row left at 0 scrolls
     * with no delay and no duration.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
