/*
 * LrcRead gets one file mixing a tag row, blank and whitespace rows, a non-ASCII line, an empty
 * timed row and a stamp without hundredths, and exactly four timed rows must come back.
 */
package com.evbeto.mainpro.equalizer.lyric;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LrcReadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readKeepsTimedRowsAndFillsTheirLengths() throws Exception {
        File f = tmp.newFile("a.lrc");
        String lrc = "[ti:Song]\n\n[00:01.50]One\n   \n[01:02.03]Two ü\n[01:03.00]\n[01:10.00]Three\n[01:20]Four\n";
        Files.write(f.toPath(), lrc.getBytes(StandardCharsets.UTF_8));

        StringBuilder rows = new StringBuilder();
        for (LrcRow r : new LrcRead().Read(f.getPath())) {
            rows.append(r.getTime()).append(' ').append(r.getContent()).append(' ').append(r.getTotalTime()).append('\n');
        }
        // Each length is the next kept row's time minus its own: 62030 − 1500 = 60530 and 70000 −
        // 62030 = 7970. The empty [01:03.00] row is dropped and does not split them, and the last
        // row gets 0.
        assertEquals("1500 One 60530\n62030 Two ü 7970\n70000 Three 10000\n80000 Four 0\n", rows.toString());
    }
}
