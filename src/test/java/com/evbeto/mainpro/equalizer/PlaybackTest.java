/*
 * Checks the library list and the playback controls against three 3-second WAV tracks in a
 * temporary folder. launch builds that library and opens the activity, click and tap press a view
 * or a row and then idle, and Host.advance moves playback time so track ends and progress can be
 * observed. screen reduces the visible state to one string: each row's number and title, a * if
 * the row is selected, a ~ if its bar view paints at the bottom-left pixel, then the title label
 * and whether the service plays. screen also asserts that the play button's background matches the
 * play state, so every comparison checks that as well. The service is stopped after each test.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EQActivity activity;

    @After
    public void stop() {
        Host.stopService();
    }

    /** Serves three 3 s tracks, listed newest first: 1. Charlie, 2. Bravo, 3. Title (by Artist). */
    private void launch() throws Exception {
        // The list shows only the part after " - " as the title, so the first file appears as
        // Title, and it comes last because the list is newest first.
        for (String name : new String[]{"Artist - Title", "Bravo", "Charlie"}) {
            Host.writeWav(new File(tmp.getRoot(), name + ".wav"), 3000);
        }
        activity = Host.launch(tmp.getRoot()).get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    private void tap(int row) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so tap works only
        // on visible rows; all three fit on the default screen.
        list().findViewHolderForAdapterPosition(row).itemView.performClick();
        Host.idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.mediaList);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Compares the resource id the background was inflated from, not its pixels.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The rows ("*" highlighted, "~" bars drawn), the title label and whether the service plays. */
    private String screen() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = list().findViewHolderForAdapterPosition(i).itemView;
            View bars = row.findViewById(R.id.playLine);
            // The bar view is rendered into its own bitmap, and pixel (1, height - 1) is sampled:
            // any nonzero alpha there counts as bars drawn.
            Bitmap b = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
            bars.draw(new Canvas(b));
            s.append(((TextView) row.findViewById(R.id.numFlag)).getText())
                    .append(((TextView) row.findViewById(R.id.title)).getText())
                    .append(row.findViewById(R.id.itemLayout).isSelected() ? "*" : "")
                    .append(Color.alpha(b.getPixel(1, b.getHeight() - 1)) > 0 ? "~ " : " ");
        }
        boolean playing = Host.service.get().isPlaying();
        // The play button shows pause while playing
        assertEquals(playing ? R.drawable.home_button05_2_selector : R.drawable.home_button05_selector,
                background(R.id.playBtn));
        return s + "| " + text(R.id.titleTxt) + (playing ? " playing" : "");
    }

    @Test
    public void libraryListsTheThreeTitlesNumbered() throws Exception {
        launch();
        // Before any playback no row is selected or barred, nothing plays, and the label shows the
        // app's default title.
        assertEquals("1.Charlie 2.Bravo 3.Title | Music Equalizer", screen());
    }

    @Test
    public void tappingARowPlaysIt() throws Exception {
        launch();
        tap(1);
        assertEquals("1.Charlie 2.Bravo*~ 3.Title | Bravo playing", screen());
    }

    @Test
    public void tappingThePlayingRowPausesAndAgainResumes() throws Exception {
        launch();
        tap(1);
        // After 1 s, a second tap on the same row pauses it: the row stays selected, but the bars
        // and the playing flag go, and the position holds through the next 500 ms.
        Host.advance(1000);
        tap(1);
        assertEquals("1.Charlie 2.Bravo* 3.Title | Bravo", screen());
        int at = MediaController.getInstance().getCurrentPosition();
        Host.advance(500);
        assertEquals(at, MediaController.getInstance().getCurrentPosition());
        tap(1);
        assertEquals("1.Charlie 2.Bravo*~ 3.Title | Bravo playing", screen());
        // Resumed where it paused, not from the start
        assertEquals(at, MediaController.getInstance().getCurrentPosition(), 100);
    }

    @Test
    public void playButtonStartsTheFirstTrackThenPausesAndResumes() throws Exception {
        launch();
        // With no track chosen yet, the play button starts row 0.
        click(R.id.playBtn);
        assertEquals("1.Charlie*~ 2.Bravo 3.Title | Charlie playing", screen());
        click(R.id.playBtn);
        assertEquals("1.Charlie* 2.Bravo 3.Title | Charlie", screen());
        click(R.id.playBtn);
        assertEquals("1.Charlie*~ 2.Bravo 3.Title | Charlie playing", screen());
    }

    @Test
    public void nextAndPreviousFollowTheListOrShuffleAsTheModeButtonSets() throws Exception {
        launch();
        String titles = "";
        // From no selection, next gives Charlie, Bravo and Title, then wraps to Charlie; the two
        // previous presses from row 0 stay on row 0.
        for (int id : new int[]{R.id.next, R.id.next, R.id.next, R.id.next, R.id.previous, R.id.previous}) {
            click(id);
            titles += text(R.id.titleTxt) + " ";
        }
        // Next wraps to the first row; previous stops there
        assertEquals("Charlie Bravo Title Charlie Charlie Charlie ", titles);
        assertEquals("1.Charlie*~ 2.Bravo 3.Title | Charlie playing", screen());

        // The mode button cycles; the first press here selects shuffle, which is announced by a
        // toast and shown by the button's background.
        click(R.id.floatModeBtn);
        assertEquals("Shuffle", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.home_button14_selector, background(R.id.floatModeBtn));
        int off = 0;
        for (int i = 0; i < 40; i++) {
            int from = EQActivity.lastPosition;
            click(i % 2 == 0 ? R.id.next : R.id.previous);
            int to = EQActivity.lastPosition;
            // off counts presses that left list order, which would give (from + 1) % 3 for next
            // and max(from - 1, 0) for previous; for example, next from row 2 in list order gives
            // row 0.
            off += to == (i % 2 == 0 ? (from + 1) % 3 : Math.max(from - 1, 0)) ? 0 : 1;
            // Whatever row shuffle picks, the label and the selected row must agree with
            // lastPosition.
            assertEquals(EQService.mediaLists.get(to).getTitle(), text(R.id.titleTxt));
            assertTrue(list().findViewHolderForAdapterPosition(to).itemView.isSelected());
        }
        // Random rows: some presses land elsewhere than the list order would (all would: 3^-40)
        assertTrue(off > 0);

        // The next press sets list loop, after which next follows (from + 1) % 3 again, for
        // example from row 2 to row 0.
        click(R.id.floatModeBtn);
        assertEquals("List loop", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.home_button15_selector, background(R.id.floatModeBtn));
        int from = EQActivity.lastPosition;
        click(R.id.next);
        assertEquals((from + 1) % 3, EQActivity.lastPosition);
    }

    @Test
    public void whenATrackEndsTheNextPlays() throws Exception {
        launch();
        // Charlie lasts 3 s, so after 3.5 s playback has moved on to the following row, Bravo, and
        // is still playing.
        tap(0);
        Host.advance(3500);
        assertEquals("1.Charlie 2.Bravo*~ 3.Title | Bravo playing", screen());
    }

    @Test
    @Config(qualifiers = "w480dp-h240dp")
    public void tappingTheTitleScrollsTheListToTheCurrentTrack() throws Exception {
        launch();
        // Three next presses reach Title at row 2 without scrolling the list, as the two
        // assertions below check.
        click(R.id.next);
        click(R.id.next);
        click(R.id.next);
        LinearLayoutManager rows = (LinearLayoutManager) list().getLayoutManager();
        assertEquals(0, rows.findFirstVisibleItemPosition());
        assertNotEquals(2, rows.findLastCompletelyVisibleItemPosition());
        // Tapping the title label scrolls until the current row is completely visible.
        click(R.id.titleTxt);
        assertEquals(2, rows.findLastCompletelyVisibleItemPosition());
    }

    @Test
    public void emptyFolderSaysNoMusicsForPlayNextAndPrevious() throws Exception {
        activity = Host.launch(tmp.newFolder()).get();
        for (int id : new int[]{R.id.playBtn, R.id.next, R.id.previous}) {
            // Reset so a toast from the previous button cannot satisfy this assertion.
            ShadowToast.reset();
            click(id);
            assertEquals("No music found", ShadowToast.getTextOfLatestToast());
        }
        // The notification's and widgets' commands find no track either
        for (String action : new String[]{SystemUtil.MEDIA_PLAY, SystemUtil.MEDIA_NEXT, SystemUtil.MEDIA_PREVIOUS}) {
            // Actions sent straight to the service must neither start playback nor add rows when
            // the library is empty.
            activity.startService(new Intent(activity, EQService.class).setAction(action));
            Host.idle();
        }
        assertFalse(MediaController.getInstance().isPlaying());
        assertEquals(0, list().getAdapter().getItemCount());
        // With no rows, screen reduces to the label, and its button check confirms the play button
        // still shows play.
        assertEquals("| Music Equalizer", screen());
    }

    /** The sweep of the ring's progress arc as drawn, 0 when none. */
    private float ring() {
        View v = activity.findViewById(R.id.playProgress);
        // A one-element array lets the anonymous Canvas hand the value back; the last drawArc call
        // wins.
        final float[] sweep = {0};
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float s, boolean center, Paint p) {
                sweep[0] = s;
            }
        });
        return sweep[0];
    }

    @Test
    public void nowPlayingPageShowsTheCoverOrTheDefaultAndTheRingFollowsPlayback() throws Exception {
        // A solid red PNG lets the cover be checked by a single pixel.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File cover = new File(tmp.getRoot(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cover spins for hours: frames only as the clock is advanced, not on each request
        ShadowChoreographer.setPaused(true);
        // Pass 0 runs with cover.png in the folder and expects it as the cover; the file is
        // deleted at the end of the pass, so pass 1 expects the default drawable.
        for (int pass = 0; pass < 2; pass++) {
            launch();
            Host.advance(300);
            tap(0);
            ((ViewPager) activity.findViewById(R.id.contentView)).setCurrentItem(1);
            Host.advance(500);
            ImageView album = activity.findViewById(R.id.homeAlbum);
            if (pass == 0) {
                assertEquals(Color.RED, ((BitmapDrawable) album.getDrawable()).getBitmap().getPixel(20, 20));
            } else {
                assertEquals(R.drawable.home_albums_default, shadowOf(album.getDrawable()).getCreatedFromResId());
            }
            // The ring's sweep and the cover's rotation are sampled before one more second of
            // playback so both can be compared afterwards.
            float before = ring(), rotation = album.getRotation();
            Host.advance(1000);
            // 1 s of a 3 s track: a third of the ring more, and the cover turned on
            assertEquals(120f, ring() - before, 1f);
            assertNotEquals(rotation, album.getRotation());
            // Stopped so that the second pass launches a fresh service on the same folder.
            Host.stopService();
            cover.delete();
        }
    }
}
