/*
 * Turns a song title, optionally with its media path, into lyric rows.
 */
package com.evbeto.mainpro.equalizer.lyric;

import java.util.List;

public interface ILrcParser {
    List<LrcRow> parserLyric(String title);
    List<LrcRow> parserLyric(String title,String _data);
}
