/*
 * Checks the EQ, switch, play and lyric home-screen widgets against a running app. launch serves
 * two ten-second tracks and a cover image and opens EQActivity. place has Robolectric's
 * AppWidgetManager create one widget and idles, so the provider's first update lands. widget, text
 * and image read that widget's rendered views, and click taps one and idles, so the command its
 * pending intent sends reaches EQService through Host. Each test changes state on one side, the
 * app or the widget, and reads it on the other.
 */
package com.evbeto.mainpro.equalizer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.EQActivity;
import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.util.EqualizerUtils;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private EQActivity activity;
    /**
     * Only the most recently placed widget is tracked; each test places one.
     */
    private int id;

    @After
    public void stop() {
        Host.stopService();
    }

    /** Serves "Ann - One.wav" and "Bob - Two.wav" (and a cover) and opens the app. */
    private void launch() throws Exception {
        Host.writeWav(new File(tmp.getRoot(), "Ann - One.wav"), 10000);
        Host.writeWav(new File(tmp.getRoot(), "Bob - Two.wav"), 10000);
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "cover.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Host.launch(tmp.getRoot()).get();
    }

    private void tapFirstTrack() {
        ((RecyclerView) activity.findViewById(R.id.mediaList)).getChildAt(0).performClick();
        // Half a second of main-looper time lets playback start and the widgets refresh.
        Host.advance(500);
    }

    /** Places the widget on the home screen, as the launcher does. */
    private void place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget runs the provider's update for the new id, and idle then finishes any
        // service work that update started.
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        Host.idle();
    }

    private View widget(int viewId) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(viewId);
    }

    private String text(int viewId) {
        return ((TextView) widget(viewId)).getText().toString();
    }

    private int image(int viewId) {
        // Images are compared by the drawable resource they were created from, not by pixels.
        return shadowOf(((ImageView) widget(viewId)).getDrawable()).getCreatedFromResId();
    }

    private void click(int viewId) {
        widget(viewId).performClick();
        // DevicePendingIntent copies each service intent, so buttons that share one Intent object
        // still send their own action.
        Host.idle();
    }

    private EQService service() {
        return Host.service.get();
    }

    @Test
    public void eqWidgetShowsVolumeBassAndEffectsAndOpensThePages() throws Exception {
        launch();
        ((AudioManager) app.getSystemService(AudioManager.class)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        place(EQAppWidgetProvider.class, R.layout.widget_eq);

        // 3 of 15 is 20 percent, hence progress 20; bass starts at 50% with progress 50.
        assertEquals("3/15 20 50% 50", text(R.id.widget_eq_volume_text) + " "
                + ((ProgressBar) widget(R.id.widget_eq_volume_progress)).getProgress() + " "
                + text(R.id.widget_eq_bass_text) + " " + ((ProgressBar) widget(R.id.widget_eq_bass_progress)).getProgress());
        assertEquals(R.drawable.desktop_1and1_button02_on, image(R.id.widget_eq_switch));
        // Turning effects off in the activity must reach the widget without any widget tap.
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        Host.idle();
        assertEquals(R.drawable.desktop_1and1_button02_off, image(R.id.widget_eq_switch));

        click(R.id.widget_eq_volume);
        // Widget buttons open pages through activity actions built on APP_PACKAGE, so the action
        // tells which page was asked for.
        assertEquals(EqualizerUtils.APP_PACKAGE + ".EQActivity.Volume", shadowOf(app).getNextStartedActivity().getAction());
        click(R.id.widget_eq_bass);
        assertEquals(EqualizerUtils.APP_PACKAGE + ".EQActivity.Bass", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void switchWidgetShowsAndFlipsTheEffects() throws Exception {
        launch();
        place(EqSwitchAppWidgetProvider2.class, R.layout.widget_eq_switch);
        assertEquals(R.drawable.desktop_1and1_button02_on, image(R.id.widget_eq_switch_button));

        click(R.id.widget_eq_switch_button);
        assertFalse(service().getIsEffectOn());
        // The switch widget flips the service's effect state and redraws its own icon in the same
        // round.
        assertEquals(R.drawable.desktop_1and1_button02_off, image(R.id.widget_eq_switch_button));
        click(R.id.widget_eq_switch_button);
        assertTrue(service().getIsEffectOn());
        assertEquals(R.drawable.desktop_1and1_button02_on, image(R.id.widget_eq_switch_button));
    }

    private String play() {
        // The toggle shows button02_selector while playing, so that resource reads as "pause".
        return text(R.id.widget_play_title) + "/" + text(R.id.widget_play_artist) + " "
                + (image(R.id.widget_play_toggle) == R.drawable.button02_selector ? "pause" : "play")
                + " " + text(R.id.widget_play_volume_text);
    }

    @Test
    public void playWidgetShowsTheTrackAndItsButtonsDriveTheService() throws Exception {
        launch();
        ((AudioManager) app.getSystemService(AudioManager.class)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        tapFirstTrack();
        place(PlayAppWidgetProvider.class, R.layout.widget_play);
        // Title and artist come from the "Artist - Title" file name: "Bob - Two.wav" gives Two by
        // Bob.
        assertEquals("Two/Bob pause 3/15", play());
        // The cover is something other than the app icon.
        assertNotEquals(R.drawable.icon, image(R.id.widget_play_cover));

        click(R.id.widget_play_toggle);
        assertFalse(service().isPlaying());
        assertEquals("Two/Bob play 3/15", play());
        click(R.id.widget_play_toggle);
        assertTrue(service().isPlaying());
        click(R.id.widget_play_next);
        // Next moves from Two to One, and prev moves back to Two.
        assertEquals("One/Ann pause 3/15", play());
        click(R.id.widget_play_prev);
        click(R.id.widget_play_volume_up);
        click(R.id.widget_play_volume_up);
        click(R.id.widget_play_volume_down);
        // Two steps up and one down move the volume from 3 to 4 while the track keeps playing.
        assertEquals("Two/Bob pause 4/15", play());
    }

    @Test
    public void lyricWidgetShowsTheTitleAndTheCurrentLine() throws Exception {
        File song = Host.writeWav(new File(tmp.getRoot(), "Song.wav"), 10000);
        Files.write(new File(tmp.getRoot(), "Song.lrc").toPath(),
                "[00:00.00]First\n[00:02.00]Second\n".getBytes(StandardCharsets.UTF_8));
        activity = Host.launch(tmp.getRoot()).get();
        place(LyricWidgetProvider.class, R.layout.widget_lyric);
        // The no-lyric text carries a $dir placeholder that is filled with the lyric folder path.
        String noLyric = app.getString(R.string.no_lyric).replace("$dir", SystemUtil.BASE_LYRIC_PATH);
        // Before any track is chosen, the title holds that resource's string and the text holds
        // the no-lyric message.
        assertEquals(app.getString(R.string.abc_font_family_body_1_material) + "/" + noLyric,
                text(R.id.widget_lyric_title) + "/" + text(R.id.widget_lyric_text));

        tapFirstTrack();
        // Song.lrc sits beside Song.wav with the same base name; its first row starts at 0, so it
        // shows at once.
        assertEquals("Song/First", text(R.id.widget_lyric_title) + "/" + text(R.id.widget_lyric_text));
        Host.advance(2000);
        // After 2000 ms the play position reaches [00:02.00] and the second row takes over.
        assertEquals("Song/Second", text(R.id.widget_lyric_title) + "/" + text(R.id.widget_lyric_text));
    }
}
