package com.evbeto.mainpro.equalizer.lyric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DefaultLrcParser implements ILrcParser {
    @Override
    public List<LrcRow> parserLyric(String title) {
        // The title-only form always returns null.
        return null;
    }

    /**
     * Looks up the lyric file for the title, searching near the media file if none is cached,
     * and parses it.
     * @param title song title
     * @param _data media file path
     * @return parsed lyric rows, or null if none found
     */
    @Override
    public List<LrcRow> parserLyric(String title, String _data) {

        List<LrcRow> list = null;
        LrcRead read = new LrcRead();
        // The cached lyric folder is checked first. The media tree is searched only on a miss.
        String path = read.findLyric(title);//get lrc path
        if (path == null) {
            File f = new File(_data);
            if (!f.exists()) {//get path
                return list;
            }
            f = f.getParentFile();
            if (!f.exists()) {//get path parent
                return list;
            }
            // The search starts two levels above the media file. For /sdcard/Music/Album/song.mp3
            // it searches /sdcard/Music.
            f = f.getParentFile();
            if (!f.exists()) {//get path parent
                return list;
            }
            read.getLrcFile(f, title);//search this directory tree and copy matches into BASE_LYRIC_PATH
            // Stays null when no new copy was made, in which case getLrcRows returns null.
            path = read.getLyricPath();//get lrc path
        }
        list = getLrcRows(path);
        return list;
    }

    public List<LrcRow> getLrcRows(String file) {


        List<LrcRow> lrcRows = null;
        if(file==null||file.isEmpty()){
            return lrcRows;
        }

        LrcRead read = new LrcRead();
        try {
            // Read errors are swallowed and give null, the same result as "no lyrics".
            lrcRows = read.Read(file);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return lrcRows;
    }
}
