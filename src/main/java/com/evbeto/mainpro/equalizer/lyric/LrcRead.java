/*
 * Reads and finds .lrc lyric files. Read parses each "[mm:ss.xx]text" line into an LrcRow, with
 * its time in milliseconds and a duration running until the next row. findLyric searches the
 * cached folder SystemUtil.BASE_LYRIC_PATH. If nothing is found there, getLrcFile walks a
 * directory tree and copies matches into that folder, and getLyricPath then returns the path the
 * last copy was given. That path is held on the instance, so it is read from the same object the
 * search ran on.
 */
package com.evbeto.mainpro.equalizer.lyric;

import com.evbeto.mainpro.equalizer.util.SystemUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LrcRead {//lrc歌词读写类

    /**
     * Set only by getLrcFile when it copies a file; stays null otherwise.
     */
    public String lyricPath;

    /**
     * Throws if the file cannot be opened; the reader is closed in the finally block even when a
     * line fails to parse.
     */
    public List<LrcRow> Read(String file) throws FileNotFoundException, IOException {
        String Lrc_data;
        String[] splitLrc_data;
        File mFile = new File(file);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(mFile), "UTF-8"));
        List<LrcRow> lyricList = new ArrayList<LrcRow>();
        try {
            while ((Lrc_data = in.readLine()) != null) {
                if (!"".equals( Lrc_data.trim())){
                    Lrc_data = Lrc_data.replace("[", "");
                    // "[00:12.34]Hello" becomes "00:12.34@Hello" and splits into the time
                    // "00:12.34" and the text "Hello". With two tags on one line, only the first
                    // tag is used as the time.
                    splitLrc_data = Lrc_data.replace("]", "@").split("@");
                    // A tag with no text, such as "[ti:Title]", splits into a single part because
                    // the trailing empty part is dropped, so the line is skipped.
                    if(splitLrc_data.length>1){
                        LrcRow lyric = new LrcRow(splitLrc_data[0], parseTime(splitLrc_data[0]), splitLrc_data[1]);

                        lyricList.add(lyric);
                    }
                }
            }
        } finally {
            in.close();
        }
        // Each row lasts until the next one starts.
        for (int i = 0; i + 1 < lyricList.size(); i++) {
            // Rows at 1000 ms and 3500 ms give the first row 2500 ms; the last row's total time is
            // not set here.
            lyricList.get(i).setTotalTime(lyricList.get(i + 1).getTime() - lyricList.get(i).getTime());
        }

        return lyricList;
    }
    /**
     * Parses like Read without the blank-line check; blank lines still split into one part and are
     * skipped. Total times are not filled in.
     */
    public List<LrcRow> ReadAll(String file) throws FileNotFoundException, IOException {
        String Lrc_data;
        String[] splitLrc_data;
        File mFile = new File(file);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(mFile), "UTF-8"));
        List<LrcRow> LyricList = new ArrayList<LrcRow>();

        try {
            while ((Lrc_data = in.readLine()) != null) {
                    Lrc_data = Lrc_data.replace("[", "");
                    splitLrc_data = Lrc_data.replace("]", "@").split("@");
                    if(splitLrc_data.length>1){
                        LrcRow lyric = new LrcRow(splitLrc_data[0], parseTime(splitLrc_data[0]), splitLrc_data[1]);
                        LyricList.add(lyric);
                    }

            }
        } finally {
            in.close();
        }

        return LyricList;
    }
    /**
     * get Lrc lrc file
     * recursively searches the directory tree and copies every matching .lrc file
     * into BASE_LYRIC_PATH.
     *
     * @param f directory to search
     * @param title song title to match
     */
    public void getLrcFile(File f, String title) {

        if (f == null || !f.exists()) {
            return;
        }
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {

            // Descends into every subdirectory except those whose names start with "."; the title
            // match is a case-insensitive substring test.
            if (file.isDirectory() && !file.getName().startsWith(".")) {

                getLrcFile(file, title);
            } else if (file.isFile() && file.getAbsolutePath().endsWith(".lrc")
                    && file.getName().toLowerCase(Locale.US).contains(title.toLowerCase(Locale.US))) {

                // Keeps the part after the last '/', so the copy keeps the source file's name
                // inside the lyric folder.
                String fileName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf('/') + 1);
                File newFile = new File(SystemUtil.BASE_LYRIC_PATH + fileName);
                // An existing copy is neither overwritten nor recorded in lyricPath. When several
                // files match, lyricPath ends up with the last one copied.
                if (!newFile.exists()) {
                    lyricPath = newFile.getAbsolutePath();
                    fileCopy(file, newFile);
                }
            }

        }
    }

    public String getLyricPath() {
        return lyricPath;
    }


    //文件拷贝
    public void fileCopy(File src, File dest) {

        // Both files are closed on every path, an error included.
        try (BufferedReader in = new BufferedReader(new FileReader(src));
             PrintWriter out = new PrintWriter(dest)) {
            String temp;
            while ((temp=in.readLine())!=null) {
                // The text is copied line by line, so each line ends with the platform line
                // separator whatever the source used.
                out.println(temp);
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }
    public int parseTime(String timeStr){
        // "01:02.50" becomes "01@02@50", giving minute 1, second 2 and 50 hundredths: (60 + 2) *
        // 1000 + 500 = 62500 ms.
        timeStr = timeStr.replace(":", ".");
        timeStr =timeStr.replace(".", "@");

        String timeData[] = timeStr.split("@");
        // A tag without hundredths, "01:02", has none of them. A tag whose parts are not numbers
        // throws here, and Read does not catch that.
        int minute = Integer.parseInt(timeData[0]);
        int second = Integer.parseInt(timeData[1]);
        // The third part is read as hundredths and multiplied by 10, so ".5" gives 50 ms, not 500.
        int millisecond = timeData.length > 2 ? Integer.parseInt(timeData[2]) : 0;

        //时间转换为毫秒数
        return (minute * 60 + second) * 1000 + millisecond * 10;
    }
    /**
     * 通过歌名查找歌词
     *             在BASE_LYRIC_PATH中查找，目录不存在时创建
     * @param musicTitle 歌名
     * @return null 没找到，或者路径
     */
    public String findLyric(String musicTitle) {
        String result = null;
        String path = null;


        try {
            File parentFile = new File(SystemUtil.BASE_LYRIC_PATH);
            if (!parentFile.exists())//如果没有创建
            {
                parentFile.mkdirs();
                // A folder that was just created has no files, so the search stops here.
                return result;
            }

            File[] lyricFiles = parentFile.listFiles();


            if (lyricFiles == null)
                return result;

            if (lyricFiles.length > 0) {
                for (File f : lyricFiles) {
                    if (f.isFile()) {
                        // Returns the first match in listFiles order, which is not guaranteed to
                        // be sorted. Both the extension and the title are compared ignoring case.
                        if (f.getAbsolutePath().toLowerCase(Locale.US).endsWith(".lrc")
                                && f.getName().toLowerCase(Locale.US).contains(musicTitle.toLowerCase(Locale.US))) {
                            path = f.getAbsolutePath();
                            break;
                        }

                    }

                }
            }
            // Any exception during the search leaves result null, so callers see the same outcome
            // as no match.
            result = path;

        } catch (Exception e) {


        }

        return result;
    }
}
