/*
 * Checks the visualizer page of the main ViewPager: which renderer it draws, how taps cycle
 * EQService.visualizer_index, and how the one Visualizer moves between the page, the full-screen
 * popup and VisualizerActivity. openPage launches with one track and swipes to page 3. draw pushes
 * a fixed capture through Robolectric's ShadowVisualizer and renders the view into a bitmap. marks
 * reduces that bitmap to the few probe points that carry ink, giving each renderer a short
 * signature string. Tests compare those strings and read the view's mVisualizer field by
 * reflection to see when the Visualizer was released.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evbeto.mainpro.equalizer.util.MediaController;

import net.coocent.tool.visualizer.VisualizerActivity;
import net.ipod.player.music.iosmusic.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EQActivity activity;

    @After
    public void stop() {
        Host.stopService();
    }

    /**
     * Starts the app with one track and the saved renderer index, and swipes, page by page (a jump
     * from page 0 to 3 makes the endless adapter add page 0's fragment twice), to the visualizer.
     */
    private View openPage(int index) throws Exception {
        Host.writeWav(new File(tmp.getRoot(), "One.wav"), 1000);
        activity = Host.launch(tmp.getRoot()).get();
        // Host.serve inside launch resets the index to 3, so the chosen value is set afterwards
        // and before the swipes reach the page.
        EQService.visualizer_index = index;
        swipeTo(1);
        swipeTo(2);
        swipeTo(3);
        return activity.findViewById(R.id.visualizer);
    }

    private void swipeTo(int page) {
        ((ViewPager) activity.findViewById(R.id.contentView)).setCurrentItem(page);
        Host.idle();
    }

    /**
     * Feeds one capture through the view's Visualizer (waveform bytes wave, the one at a quarter
     * peak; FFT bytes fft) and draws the view.
     */
    private static Bitmap draw(View v, int wave, int peak, int fft) {
        // mVisualizer is the view's current Visualizer. The tests below expect it to be null while
        // the page has released it, so draw is only called on a view that holds one.
        ShadowVisualizer s = Shadow.extract(ReflectionHelpers.getField(v, "mVisualizer"));
        s.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] b) {
                // 128 is the midpoint of the unsigned 8-bit waveform, so a fill of 128 is silence.
                Arrays.fill(b, (byte) wave);
                // The single odd sample sits a quarter of the way in; in a 1024-byte capture that
                // is index 256.
                b[b.length / 4] = (byte) peak;
                // 0 is Visualizer.SUCCESS, so the shadow hands the filled bytes on.
                return 0;
            }

            @Override
            public int getFft(byte[] b) {
                Arrays.fill(b, (byte) fft);
                return 0;
            }
        });
        // This delivers the injected wave and FFT to the view's capture listener before it draws.
        s.triggerDataCapture();
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Where the drawing has ink: on the ray right of the middle at 0, .5, .6 and .8 of the half
     * size, and at the top edge. A silent wave gives a line through all four (LineRenderer) or a ring
     * at .6 (CircleRenderer); FFT level 5 gives spokes from .4 past .6 (CircleBarRenderer) or bars
     * hanging from the top (BarGraphRenderer).
     */
    private static String marks(Bitmap b) {
        // For a 400×300 view, cx = 200, cy = 150 and s = 150, so the probes are at x = 200, 275,
        // 290 and 320 on y = 150, plus (200, 1) near the top.
        int cx = b.getWidth() / 2, cy = b.getHeight() / 2, s = Math.min(cx, cy);
        StringBuilder m = new StringBuilder();
        for (int r : new int[]{0, 5, 6, 8}) {
            // Any nonzero alpha counts as ink, so only coverage matters, not colour.
            m.append(Color.alpha(b.getPixel(cx + s * r / 10, cy)) > 0 ? r + " " : "");
        }
        return m.append(Color.alpha(b.getPixel(cx, 1)) > 0 ? "top" : "").toString().trim();
    }

    private static String marks(View v) {
        // A silent wave with FFT level 5 is the default capture whose signatures the marks comment
        // lists.
        return marks(draw(v, 128, 128, 5));
    }

    @Test
    public void pageDrawsTheChosenRendererFromTheCapturedData() throws Exception {
        View v = openPage(1);

        // Index 1 draws spokes whose ink reaches .5 and .6 but not .8 at FFT level 5.
        assertEquals("5 6", marks(v));
        // A louder spectrum: longer spokes
        assertEquals("5 6 8", marks(draw(v, 128, 128, 40)));
    }

    @Test
    public void tapWhileTheButtonsShowCyclesTheRenderers() throws Exception {
        View v = openPage(3);
        // Index 3 gives only the ring at .6.
        assertEquals("6", marks(v));

        String drawn = "";
        for (int tap = 0; tap < 4; tap++) {
            // Right after openPage the buttons are shown, so each click advances the index modulo
            // 4: 3, then 0, 1, 2 and back to 3.
            v.performClick();
            drawn += EQService.visualizer_index + ":" + marks(v) + ",";
        }
        assertEquals("0:top,1:5 6,2:0 5 6 8,3:6,", drawn);
    }

    @Test
    public void fullScreenPopupDrawsTheSameAndUnfullReturnsToThePage() throws Exception {
        View page = openPage(3);
        // The full-screen popup takes the Visualizer over from the page.
        activity.findViewById(R.id.fullScreen).performClick();
        Host.idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View full = popup.getContentView().findViewById(R.id.visualizer);
        // The popup's own visualizer view draws the same renderer, index 3.
        assertEquals("6", marks(full));
        // One Visualizer at a time: the page's was freed
        assertNull(ReflectionHelpers.getField(page, "mVisualizer"));

        popup.getContentView().findViewById(R.id.unfull).performClick();
        Host.idle();
        assertFalse(popup.isShowing());
        // After unfull closes the popup, the page draws again, so it holds a Visualizer once more.
        assertEquals("6", marks(page));
    }

    @Test
    public void moreOpensVisualizerActivityAndComingBackRelinksThePage() throws Exception {
        View page = openPage(3);
        activity.findViewById(R.id.moreBtn).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VisualizerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The activity gets the player's audio session id, so it can attach its own Visualizer to
        // the same audio.
        assertEquals(MediaController.getInstance().getAudioID(), started.intent.getExtras().getInt("AUDIOSESSION_ID"));
        assertNull(ReflectionHelpers.getField(page, "mVisualizer"));

        // Coming back with RESULT_CANCELED is enough; the test does not depend on any result data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Away and back before the page relinks
        swipeTo(2);
        swipeTo(3);
        // A second of main-looper time lets delayed work run before the page is drawn.
        Host.advance(1000);
        assertEquals("6", marks(page));
    }

    @Test
    public void tapsCountOnlyWhileTheButtonsShowAndLeavingThePageFreesTheVisualizer() throws Exception {
        View v = openPage(3);
        // After three seconds without a touch, the buttons have hidden.
        Host.advance(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.fullScreen).getVisibility());
        v.performClick();
        // A click while the buttons are hidden leaves the index at 3.
        assertEquals(3, EQService.visualizer_index);
        // The first touch brings the buttons back; then a tap cycles
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullScreen).getVisibility());
        v.performClick();
        v.performClick();
        // Two clicks step the index from 3 to 0, then to 1.
        assertEquals(1, EQService.visualizer_index);

        // LineRenderer: a quiet frame in its own colour, a loud one (a sample 128 off) in white flash
        v.performClick();
        // The probe is the view's centre, where the line of a flat wave passes.
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        // ORing with Color.BLACK forces alpha to 255, so only RGB is compared with white. A peak
        // of 200 is 72 off the midpoint and does not flash; a peak of 0 is 128 off and does.
        assertNotEquals(Color.WHITE, draw(v, 128, 200, 0).getPixel(x, y) | Color.BLACK);
        assertEquals(Color.WHITE, draw(v, 128, 0, 0).getPixel(x, y) | Color.BLACK);

        swipeTo(2);
        // Swiping away alone, with no popup or activity, is enough to release the page's
        // Visualizer.
        assertNull(ReflectionHelpers.getField(v, "mVisualizer"));
    }
}
