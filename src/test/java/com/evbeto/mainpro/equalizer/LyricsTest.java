/*
 * Drives the lyrics page end to end: each test writes a WAV track, and optionally an .lrc, into a
 * temporary album folder. It launches the activity on that folder, taps the track, lets playback
 * run for a set time and then reads what the lyric views draw. play builds this scenario and
 * stores the activity that view and the assertions read, and drawn captures text by intercepting
 * the Canvas calls a view makes. The shared lyric folder is emptied before each test and the
 * service is stopped after it, so copies and playback cannot carry over from one test to the next.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evbeto.mainpro.equalizer.lyric.LrcRead;
import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricsTest {
    /**
     * Four lines two seconds apart, so a playback position p shows line p/2000: 2500 ms falls in
     * Second, 4500 ms in Third, and 6000 ms onwards in Fourth.
     */
    private static final String LRC = "[00:00.00]First\n[00:02.00]Second\n[00:04.00]Third\n[00:06.00]Fourth\n";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by play, so view and every assertion on the lyric views must come after a play
     * call.
     */
    private EQActivity activity;

    @Before
    public void cleanLyricFolder() {
        // listFiles gives null when the folder does not exist yet, which the loop condition
        // tolerates; emptying it stops a copy left by an earlier test from answering a lookup.
        File[] old = new File(SystemUtil.BASE_LYRIC_PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void stop() {
        // Runs after every test, including the one that never launches the activity.
        Host.stopService();
    }

    /** Serves tmp/music/album/Title.wav (with Title.lrc if given), taps it, plays ms, selects the lyrics page. */
    private File play(String lrc, int ms) throws Exception {
        File album = new File(tmp.getRoot(), "music/album");
        // A 10 s track, longer than every position the tests reach (at most 6000 ms), so playback
        // never ends mid-test.
        Host.writeWav(new File(album, "Title.wav"), 10000);
        File lrcFile = new File(album, "Title.lrc");
        // With null no .lrc is written, but the returned File still names where it would be.
        if (lrc != null) {
            Files.write(lrcFile.toPath(), lrc.getBytes(StandardCharsets.UTF_8));
        }
        activity = Host.launch(album).get();
        ((RecyclerView) activity.findViewById(R.id.mediaList)).getChildAt(0).performClick();
        Host.advance(ms);
        ((ViewPager) activity.findViewById(R.id.contentView)).setCurrentItem(2);
        Host.idle();
        return lrcFile;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The texts a view draws, highlighted ones in brackets. */
    private static String drawn(View v) {
        final StringBuilder sb = new StringBuilder();
        // The bitmap matches the view's size so draw has a real target; only the two drawText
        // overloads are overridden, and they record text instead of painting it.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint p) {
                // Text drawn in exactly this paint color counts as highlighted and is bracketed,
                // as in "[First]Second" when First is the current line.
                sb.append(p.getColor() == 0xff00eaff ? "[" + text + "]" : text);
            }

            @Override
            public void drawText(CharSequence text, int s, int e, float x, float y, Paint p) {
                // This overload appends without the color check, so highlighting is detected only
                // for String draws.
                sb.append(text, s, e);
            }
        };
        v.draw(c);
        return sb.toString();
    }

    @Test
    public void lyricsPageFollowsPlayback() throws Exception {
        play(LRC, 2500);
        // 2500 ms lies between the 2 s and 4 s stamps, so only Second is drawn; 2000 ms later the
        // position is 4500 ms, inside Third.
        assertEquals("Second", drawn(view(R.id.lrcView)));
        Host.advance(2000);
        assertEquals("Third", drawn(view(R.id.lrcView)));
    }

    @Test
    public void lrcIsCopiedToTheLyricFolderAndFoundThereNextTime() throws Exception {
        // At 0 ms, starting the track must already have copied the .lrc into the lyric folder
        // under the track's name.
        File lrc = play(LRC, 0);
        File copy = new File(SystemUtil.BASE_LYRIC_PATH, "Title.lrc");
        assertEquals(LRC, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        Host.stopService();
        // With the album's .lrc deleted, only the copy can supply lyrics on the second run; 4100
        // ms is past the 4 s stamp, hence Third.
        assertTrue(lrc.delete());
        play(null, 4100);
        assertEquals("Third", drawn(view(R.id.lrcView)));
    }

    @Test
    public void switchButtonShowsTwoLinesAndBack() throws Exception {
        play(LRC, 500);
        view(R.id.switchLyric).performClick();
        Host.advance(200);
        assertEquals(View.GONE, view(R.id.lrcView).getVisibility());
        // The two-line view brackets the current line and adds the next: at 700 ms (500 + 200)
        // First is current, and 1800 ms later, at 2500 ms, Second is.
        assertEquals("[First]Second", drawn(view(R.id.twoLrcView)));
        Host.advance(1800);
        assertEquals("[Second]Third", drawn(view(R.id.twoLrcView)));
        view(R.id.switchLyric).performClick();
        Host.advance(200);
        assertEquals(View.GONE, view(R.id.twoLrcView).getVisibility());
        // Back on the single-line view at 2700 ms, still inside Second.
        assertEquals("Second", drawn(view(R.id.lrcView)));
    }

    @Test
    public void draggingToALaterRowSeeksThere() throws Exception {
        play(LRC, 500);
        View v = view(R.id.lrcView);
        // Down at y 250, then move to y 0, is a 250-pixel upward drag; on release the view must
        // seek to the last row's 6 s stamp and show Fourth.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 250, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
        Host.idle();
        assertEquals(6000, MediaController.getInstance().getCurrentPosition());
        assertEquals("Fourth", drawn(v));
    }

    @Test
    public void theLyricFolderIsSearchedByFileNameNotByItsPath() throws Exception {
        File kites = new File(SystemUtil.BASE_LYRIC_PATH, "Paper Kites.lrc");
        kites.getParentFile().mkdirs();
        Files.write(kites.toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        // "Layer" is part of the folder's path (PodPlayer) but of no file's name
        assertNull(new LrcRead().findLyric("Layer"));
        // The lower-case query matches a file name that differs only in case, and the absolute
        // path of that file is returned.
        assertEquals(kites.getAbsolutePath(), new LrcRead().findLyric("paper kites"));
    }

    @Test
    public void trackWithoutLrcShowsTheNoLyricText() throws Exception {
        play(null, 500);
        // With no .lrc found, the single-line view draws a fixed placeholder instead of lyric
        // lines.
        assertEquals("Acme Music", drawn(view(R.id.lrcView)));
        view(R.id.switchLyric).performClick();
        Host.idle();
        // The no_lyric string carries a $dir placeholder that is filled with the lyric folder
        // path; spaces are stripped from both sides, so only the other characters and their order
        // must match.
        String text = activity.getString(R.string.no_lyric).replace("$dir", SystemUtil.BASE_LYRIC_PATH);
        assertEquals(text.replace(" ", ""), drawn(view(R.id.twoLrcView)).replace(" ", ""));
    }
}
