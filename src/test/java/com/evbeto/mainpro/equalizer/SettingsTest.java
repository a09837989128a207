/*
 * Drives the settings screen as a user would and checks what each preference changes elsewhere in
 * the app. openSettings launches EQActivity with an empty library, clicks its settings button and
 * builds the SettingsActivity from the captured intent. It keeps the main activity in a field, so
 * a test can act on both screens at once. tap clicks a row by preference key and then idles, so
 * service commands and posted work finish before a test asserts. The @After hook destroys
 * EQService, because Host.serve only resets the app's static state at the next launch.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.evbeto.mainpro.equalizer.util.EqualizerUtils;

import net.ipod.player.music.iosmusic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private EQActivity activity;

    @After
    public void stop() {
        Host.stopService();
    }

    /** Launches the app and opens the settings from the main screen's settings button. */
    private SettingsActivity openSettings() {
        // A null folder serves an empty library, and launch idles before returning, so work
        // started at launch has already run.
        activity = Host.launch(null).get();
        activity.findViewById(R.id.settings_btn).performClick();
        // The settings button only starts an intent; Robolectric records it instead of creating
        // the activity, so the test builds it here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Host.idle();
        return settings;
    }

    /** Taps the settings row with this key, as a finger on the list does. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by key rather than position, so reordering the list does not break
            // a tap. A key that matches no row clicks nothing and fails nothing. The cast assumes
            // every row is a Preference.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // A freshly made row view goes to the list's item-click path, which is how a
                // preference row reacts to a finger. The loop does not stop after a match, so
                // duplicate keys would each be clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Preference changes may start service commands, which only run inside Host.idle.
        Host.idle();
    }

    @Test
    public void settingsButtonOpensTheListOfSettingsAndUpClosesIt() {
        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(android.R.id.list);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            keys.append(((Preference) list.getItemAtPosition(i)).getKey()).append(' ');
        }
        // The string pins both which preferences exist and their order; the loop leaves a trailing
        // space.
        assertEquals("enable_vibration start_equalizer_first start_equalizer_from_notification"
                + " auto_start_on_boot enable_notification rate ", keys.toString());

        // android.R.id.home is the action bar's up arrow.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void vibrationOffStopsTheScreensAndTheServicesVibrations() {
        SettingsActivity settings = openSettings();
        activity.findViewById(R.id.upVolume).performClick();
        // Vibration starts enabled: one volume click vibrates with {0, 15}, meaning no delay and
        // then 15 ms on.
        assertArrayEquals(new long[]{0, 15}, pattern());

        tap(settings, "enable_vibration");
        // Reset clears the recorded pattern, so a null afterwards means nothing vibrated after the
        // setting was turned off.
        ShadowVibrator.reset();
        activity.findViewById(R.id.upVolume).performClick();
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        // The effects button's vibration comes through the service, so the test idles before
        // reading the pattern.
        Host.idle();
        assertNull(pattern());
    }

    private static long[] pattern() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow keeps only the last pattern passed to vibrate, or null if there was none.
        return shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void notificationSettingRemovesAndRestoresTheNotification() {
        SettingsActivity settings = openSettings();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id 3 is posted while the service runs with default settings.
        assertNotNull(shadowOf(manager).getNotification(3));

        tap(settings, "enable_notification");
        assertNull(shadowOf(manager).getNotification(3));
        // The same key tapped again restores the notification, so each tap flips the preference.
        tap(settings, "enable_notification");
        assertNotNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void startEqualizerSettingsChooseTheFaceALaunchOpens() {
        SettingsActivity settings = openSettings();
        // Launches with this action behave like a tap on the app's notification, as opposed to a
        // plain ACTION_MAIN launch.
        Intent fromNotification = new Intent(EqualizerUtils.APP_PACKAGE + ".EQActivity");
        // With neither setting on, every launch opens on the audio layout.
        assertEquals(View.VISIBLE, Host.start(new Intent(Intent.ACTION_MAIN)).get()
                .findViewById(R.id.audio_layout).getVisibility());

        tap(settings, "start_equalizer_first");
        EQActivity plain = Host.start(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.equalizer_layout).getVisibility());
        // start_equalizer_first affects only plain launches; a notification launch still opens
        // audio until its own setting is on.
        assertEquals(View.VISIBLE, Host.start(new Intent(fromNotification)).get()
                .findViewById(R.id.audio_layout).getVisibility());

        tap(settings, "start_equalizer_from_notification");
        EQActivity notified = Host.start(new Intent(fromNotification)).get();
        assertEquals(View.VISIBLE, notified.findViewById(R.id.equalizer_layout).getVisibility());
        assertEquals(View.GONE, notified.findViewById(R.id.audio_layout).getVisibility());
    }
}
