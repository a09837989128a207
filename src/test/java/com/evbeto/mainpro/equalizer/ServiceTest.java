/*
 * Exercises the playback service directly: its foreground notification, the action intents and
 * broadcasts it handles, volume and effects state, and effect settings kept across a restart. play
 * opens the app on two tracks and starts one, and Host also gives access to the running service.
 * notification inflates the service's last foreground notification so its views can be read and
 * clicked like on-screen ones. command sends an action intent and idles so it has been handled
 * before any assertion, and every test stops the service afterwards.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private EQActivity activity;

    @After
    public void stop() {
        Host.stopService();
    }

    /** Serves "Ann - One.wav" and "Bob - Two.wav", opens the app and taps the first row (Two). */
    private EQService play() throws Exception {
        // Both tracks last 10 s; the list puts "Bob - Two" first, so tapping row 0 plays Two by
        // Bob, and next then reaches One.
        Host.writeWav(new File(tmp.getRoot(), "Ann - One.wav"), 10000);
        Host.writeWav(new File(tmp.getRoot(), "Bob - Two.wav"), 10000);
        activity = Host.launch(tmp.getRoot()).get();
        ((RecyclerView) activity.findViewById(R.id.mediaList)).getChildAt(0).performClick();
        Host.advance(500);
        return Host.service.get();
    }

    /** The service's foreground notification, inflated as the status bar shows it. */
    private View notification() {
        // Inflated afresh on every call, so it reflects the notification posted most recently; a
        // view from an earlier call goes stale after any command.
        return shadowOf(Host.service.get()).getLastForegroundNotification().contentView
                .apply(app, new FrameLayout(app));
    }

    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void command(String action) {
        app.startService(new Intent(app, EQService.class).setAction(action));
        Host.idle();
    }

    @Test
    public void notificationShowsTheTrackAndTheEffectsSwitch() throws Exception {
        EQService s = play();
        View n = notification();
        // Title and artist come from splitting the file name at " - ": "Bob - Two" gives Two/Bob.
        assertEquals("Two/Bob", text(n, R.id.notify_title) + "/" + text(n, R.id.notify_artist));
        // button02 is shown while playing and button03 while paused, as the pause assertions in
        // the next test confirm.
        assertEquals(R.drawable.button02_selector, image(n, R.id.notify_play));
        assertEquals(R.drawable.desktop_1and1_button02_on, image(n, R.id.eq_switch));
        // Effects start on, and the switch action turns them off in the notification too.
        command(SystemUtil.EQ_SWITCH_ACTION);
        assertEquals(R.drawable.desktop_1and1_button02_off, image(notification(), R.id.eq_switch));
        // Rebuilt on pause: still off
        notification().findViewById(R.id.notify_play).performClick();
        Host.idle();
        assertEquals(R.drawable.desktop_1and1_button02_off, image(notification(), R.id.eq_switch));
    }

    @Test
    public void notificationButtonsPlayNextPauseAndClose() throws Exception {
        EQService s = play();
        // Each click goes to a freshly inflated notification, because the previous one no longer
        // matches what the service posted.
        notification().findViewById(R.id.notify_next).performClick();
        Host.idle();
        assertEquals("One", text(notification(), R.id.notify_title));
        assertTrue(s.isPlaying());
        notification().findViewById(R.id.notify_play).performClick();
        Host.idle();
        assertFalse(s.isPlaying());
        assertEquals(R.drawable.button03_selector, image(notification(), R.id.notify_play));
        notification().findViewById(R.id.notify_play).performClick();
        Host.idle();
        assertTrue(s.isPlaying());
        // Close must stop the service, clear Host's reference to it and finish the activity.
        notification().findViewById(R.id.close).performClick();
        Host.idle();
        assertNull(Host.service);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eqSwitchActionFlipsTheEffects() throws Exception {
        activity = Host.launch(null).get();
        command(SystemUtil.EQ_SWITCH_ACTION);
        // Effects start on, so one switch turns them off and a second restores them, and the
        // activity's description follows each change.
        assertFalse(Host.service.get().getIsEffectOn());
        assertTrue(Host.describe(activity).endsWith("Effects: off"));
        command(SystemUtil.EQ_SWITCH_ACTION);
        assertTrue(Host.service.get().getIsEffectOn());
        assertTrue(Host.describe(activity).endsWith("Effects: on"));
    }

    @Test
    public void volumeCommandsStepWithinTheEnds() throws Exception {
        Host.launch(null);
        EQService s = Host.service.get();
        int max = s.getMaxVolume();
        String steps = "";
        // Pressing up max + 1 times and down max + 1 times pushes past both ends; the expected
        // "max,max-1,0" shows the volume stops at the limits, for example 15, then 14, then 0 when
        // max is 15.
        for (int i = 0; i <= max; i++) {
            command(SystemUtil.UP_VOLUME);
        }
        steps += s.getCurVolume();
        command(SystemUtil.DOWN_VOLUME);
        steps += "," + s.getCurVolume();
        for (int i = 0; i <= max; i++) {
            command(SystemUtil.DOWN_VOLUME);
        }
        assertEquals(max + "," + (max - 1) + ",0", steps + "," + s.getCurVolume());
    }

    @Test
    public void stopBroadcastStopsTheService() throws Exception {
        activity = Host.launch(null).get();
        // The broadcast must clear both Host's reference and EQService.instance and finish the
        // activity.
        app.sendBroadcast(new Intent(SystemUtil.STOP_SERVICE_ACTION));
        Host.idle();
        assertNull(Host.service);
        assertNull(EQService.instance);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneStateBroadcastStopsPlayback() throws Exception {
        EQService s = play();
        // A PHONE_STATE broadcast pauses playback, and the notification switches to the paused
        // icon.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        Host.idle();
        assertFalse(s.isPlaying());
        assertEquals(R.drawable.button03_selector, image(notification(), R.id.notify_play));

        // A second broadcast adds no listener, and a call after the service is gone reaches none
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        Host.idle();
        Host.stopService();
        // Ringing after the service has stopped must pass without throwing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void longPressOnCloseStopsTheServiceAndItsEffects() throws Exception {
        activity = Host.launch(null).get();
        EQService s = Host.service.get();
        // mEqualizer exists while the service runs; a long press on close must release it and
        // mBassBoost as well.
        assertNotNull(ReflectionHelpers.getField(s, "mEqualizer"));
        activity.findViewById(R.id.close_btn).performLongClick();
        Host.idle();
        assertTrue(activity.isFinishing());
        assertNull(Host.service);
        assertNull(ReflectionHelpers.getField(s, "mEqualizer"));
        assertNull(ReflectionHelpers.getField(s, "mBassBoost"));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutoStartIsOn() throws Exception {
        Host.serve(null);
        // The boot broadcast leaves no service running while auto_start_on_boot is unset; commit
        // writes the preference synchronously, so the second broadcast sees it and creates one.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(Host.service);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_start_on_boot", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNotNull(EQService.instance);
    }

    @Test
    public void savedEffectsComeBackWhenTheServiceIsCreatedAgain() throws Exception {
        Host.launch(null);
        // Bound through the stub as a client would; bands 0 to 4 get 3 * i - 6, that is -6, -3, 0,
        // 3 and 6.
        IEqualizerService b = IEqualizerService.Stub.asInterface(Host.service.get().onBind(new Intent()));
        for (int i = 0; i < 5; i++) {
            b.setBandLevel(i, 3 * i - 6);
        }
        b.setBassLevel(300);
        b.setVirtualizer(700);
        b.setPreset(4);
        // changeMode moves the play mode from its starting value to the 1 that the reload expects.
        b.changeMode();
        b.setEqualizer(false);
        EQService.visualizer_index = 1;
        Host.stopService();

        Host.serve(null);
        // A new service started with a plain intent must read back every value set before the
        // stop.
        app.startService(new Intent(app, EQService.class));
        Host.idle();
        b = IEqualizerService.Stub.asInterface(Host.service.get().onBind(new Intent()));
        String s = "";
        for (int i = 0; i < 5; i++) {
            s += b.getBandLevel(i) + " ";
        }
        s += b.getBassLevel() + " " + b.getVirtualizer() + " " + b.getPreset() + " " + b.getPlayMode()
                + " " + b.getIsEqOn() + " " + EQService.visualizer_index;
        assertEquals("-6 -3 0 3 6 300 700 4 1 false 1", s);
    }
}
