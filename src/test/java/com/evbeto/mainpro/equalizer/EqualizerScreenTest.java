/*
 * Runs EQActivity under Robolectric and drives its equalizer face as a user would, through seek
 * bars, knob drags, the preset popup and its name dialog, then checks the result in three places:
 * the labels on screen, the service's AIDL interface and the Equalizer the service holds. Bar
 * progress maps to band level as progress - 15 in dB, and the device stores that times 100, so
 * progress 21 is 6 dB and 600. Restart tests destroy the activity and stop the service before
 * opening again, so what survives must come from stored state.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.db.DBManager;
import com.evbeto.mainpro.equalizer.entity.PresetEqualizer;

import net.ipod.player.music.iosmusic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqualizerScreenTest {
    private ActivityController<EQActivity> screen;
    private EQActivity activity;

    @After
    public void stop() {
        Host.stopService();
    }

    /** Starts the app with an empty library and flips to the equalizer face. */
    private void openEqualizer() {
        // The controller is kept so the restart tests can destroy this activity.
        screen = Host.launch(null);
        activity = screen.get();
        click(R.id.eq_btn);
        Host.advance(1000);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        Host.idle();
    }

    private static IEqualizerService service() {
        // Wraps the binder from the running service's onBind through the AIDL stub; in the same
        // process this gives calls straight to that service instance.
        return IEqualizerService.Stub.asInterface(Host.service.get().onBind(null));
    }

    /** Opens the preset popup and gives its list. */
    private ListView presetList() {
        click(R.id.preset_tv);
        // Each call clicks the label again and takes the latest popup, so a fresh call is needed
        // after anything that may have closed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preset_list);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses a preset row, types the name and presses the dialog's button. */
    private static void edit(ListView list, int position, String name, int button) {
        // The listener is called directly, with a row view built from the adapter instead of one
        // found on screen.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        Host.idle();
        type(name, button);
    }

    private static void type(String name, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        dialog.findViewById(button).performClick();
        Host.idle();
    }

    /** The preset names in the database. */
    private String presets() {
        DBManager db = new DBManager(activity);
        StringBuilder names = new StringBuilder();
        for (PresetEqualizer p : db.query()) {
            names.append(p.getName()).append(",");
        }
        db.closeDB();
        return names.toString();
    }

    private static Equalizer device() {
        // Reads the service's private mEqualizer by reflection to see the band levels actually
        // applied, in millibels.
        return ReflectionHelpers.getField(Host.service.get(), "mEqualizer");
    }

    /** Drags a knob round its centre, a quarter turn (clockwise if positive) at a time. */
    private void turn(int id, int quarters) {
        View knob = view(id);
        // The touch points sit at half the half-width from the centre: right, below, left and
        // above, in that order.
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx / 2;
        float[][] at = {{r, 0}, {0, r}, {-r, 0}, {0, -r}};
        // Step 1 walks that order, clockwise on screen as y grows downwards; step 3 walks it
        // backwards. E.g. quarters -3 sends DOWN at the right point, then moves above, left and
        // below.
        int step = quarters > 0 ? 1 : 3;
        for (int i = 0, q = 0; i <= Math.abs(quarters); i++, q = (q + step) % 4) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cx + at[q][0], cy + at[q][1], 0));
        }
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cx, cy, 0));
        Host.idle();
    }

    @Test
    public void movingBar2SetsBand1AndItsLabel() throws Exception {
        openEqualizer();
        ((SeekBar) view(R.id.eq_bar2)).setProgress(21);
        Host.idle();

        // Progress 21 is 21 - 15 = 6 dB, 600 millibels on the device; leaving the stock values
        // switches the label to the user string.
        assertEquals(600, device().getBandLevel((short) 1));
        assertEquals(6, service().getBandLevel(1));
        assertEquals("6", text(R.id.bar2_bottom_tv));
        assertEquals(activity.getString(R.string.user), text(R.id.preset_tv));
    }

    @Test
    public void barAtTheBottomSetsMinus15AndIsKeptAcrossARestart() throws Exception {
        // The bar is set to 1 and then 0 so that 0 is always a change, since a SeekBar calls its
        // listener only when the progress differs.
        openEqualizer();
        ((SeekBar) view(R.id.eq_bar4)).setProgress(1);
        ((SeekBar) view(R.id.eq_bar4)).setProgress(0);
        Host.idle();
        assertEquals(-1500, device().getBandLevel((short) 3));
        assertEquals("-15", text(R.id.bar4_bottom_tv));

        screen.destroy();
        Host.stopService();
        openEqualizer();
        assertEquals(-15, service().getBandLevel(3));
        assertEquals(0, ((SeekBar) view(R.id.eq_bar4)).getProgress());
        assertEquals("-15", text(R.id.bar4_bottom_tv));
    }

    @Test
    public void choosingRockSetsAllFiveBars() throws Exception {
        openEqualizer();
        ListView list = presetList();
        // Row 0 is the save row; Rock is the tenth preset
        list.performItemClick(row(list, 10), 10, 0);
        Host.idle();

        assertEquals("Rock", text(R.id.preset_tv));
        int[] rock = {5, 3, -1, 3, 5};
        int[] bars = {R.id.eq_bar1, R.id.eq_bar2, R.id.eq_bar3, R.id.eq_bar4, R.id.eq_bar5};
        int[] labels = {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv, R.id.bar4_bottom_tv,
                R.id.bar5_bottom_tv};
        for (int i = 0; i < 5; i++) {
            // Progress is level + 15, e.g. 5 dB at 20 and -1 dB at 14.
            assertEquals(rock[i] + 15, ((SeekBar) view(bars[i])).getProgress());
            assertEquals("" + rock[i], text(labels[i]));
            assertEquals(rock[i], service().getBandLevel(i));
        }
    }

    @Test
    public void savingTheBandsAsMineAddsARowARestartLists() throws Exception {
        openEqualizer();
        ((SeekBar) view(R.id.eq_bar2)).setProgress(21);
        ListView list = presetList();
        // Moving bar 2 first makes the save row visible; with untouched bands, as in the
        // long-press test, it is hidden.
        assertEquals(View.VISIBLE, row(list, 0).getVisibility());
        list.performItemClick(row(list, 0), 0, 0);
        Host.idle();

        // An empty name is refused with the hint toast and leaves the dialog open for the next
        // try.
        type("", R.id.save);
        assertEquals(activity.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type("Mine", R.id.save);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mine", text(R.id.preset_tv));
        // The new preset is appended after the ten stock ones.
        assertTrue(presets().endsWith("Rock,Mine,"));

        screen.destroy();
        Host.stopService();
        openEqualizer();
        // The restored bands match Mine
        assertEquals("Mine", text(R.id.preset_tv));
        list = presetList();
        // Row 11 follows the save row and the ten stock presets.
        assertEquals("Mine", ((TextView) row(list, 11).findViewById(R.id.preset_name)).getText().toString());
    }

    @Test
    public void longPressRenamesOrDeletesAPreset() {
        openEqualizer();
        // The hidden save row has no preset to edit
        ListView list = presetList();
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
        // Row 10 is Rock, renamed to Loud; row 8 is Jazz, deleted, which moves Loud up to row 9.
        edit(presetList(), 10, "Loud", R.id.save);
        edit(presetList(), 8, "", R.id.delete);

        assertEquals("Normal,Classical,Dance,Flat,Folk,Heavy Metal,Hip Hop,Pop,Loud,", presets());
        assertEquals("Loud", ((TextView) row(presetList(), 9).findViewById(R.id.preset_name)).getText().toString());
    }

    @Test
    public void halfATurnOfEachKnobGivesAbout500() throws Exception {
        openEqualizer();
        turn(R.id.bassRotatView, -3);
        // Three anticlockwise quarters first bring the knob to 0, so the two clockwise quarters
        // after it start from a known end; 5 is the allowed error.
        assertEquals(0, service().getBassLevel());
        turn(R.id.bassRotatView, 2);
        assertEquals(500, service().getBassLevel(), 5);

        turn(R.id.virtualizerRotatView, -3);
        assertEquals(0, service().getVirtualizer());
        turn(R.id.virtualizerRotatView, 2);
        assertEquals(500, service().getVirtualizer(), 5);
    }

    @Test
    public void largeHallSetsReverbPreset5() throws Exception {
        openEqualizer();
        click(R.id.room_tv);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.largeHall).performClick();
        Host.idle();

        // Index 5 is both the service's reverb preset and the entry of preset_level that the label
        // shows.
        assertEquals(5, service().getPreset());
        assertEquals(activity.getResources().getStringArray(R.array.preset_level)[5], text(R.id.room_tv));
    }

    @Test
    public void onOffButtonSwitchesTheEffectsAndTheControls() throws Exception {
        openEqualizer();
        click(R.id.eq_off_on_btn);
        assertFalse(service().getIsEqOn());
        assertFalse(view(R.id.eq_bar3).isEnabled());
        assertFalse(view(R.id.bassRotatView).isEnabled());
        assertFalse(view(R.id.virtualizerRotatView).isEnabled());

        click(R.id.eq_off_on_btn);
        assertTrue(service().getIsEqOn());
        assertTrue(view(R.id.eq_bar3).isEnabled());
        assertTrue(view(R.id.bassRotatView).isEnabled());
    }

    @Test
    public void volumeButtonsStepTheMusicVolumeAndStopAtTheEnds() {
        activity = Host.launch(null).get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Up is pressed until it disables itself at the top, at most 30 times so the loop ends
        // even if it never disables.
        for (int i = 0; i < 30 && view(R.id.upVolume).isEnabled(); i++) {
            click(R.id.upVolume);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, view(R.id.volumeTxt).getVisibility());
        assertEquals("" + max, text(R.id.volumeTxt));

        for (int i = 0; i < 30 && view(R.id.downVolume).isEnabled(); i++) {
            click(R.id.downVolume);
            // Up must be enabled again as soon as the volume leaves the top.
            assertTrue(view(R.id.upVolume).isEnabled());
        }
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0", text(R.id.volumeTxt));
        // The volume text is checked again after Host.advance(1000) and must be hidden by then.
        Host.advance(1000);
        assertEquals(View.GONE, view(R.id.volumeTxt).getVisibility());
    }

    @Test
    public void eqAndBackButtonsFlipBetweenTheFaces() {
        openEqualizer();
        assertEquals(View.VISIBLE, view(R.id.equalizer_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.audio_layout).getVisibility());

        click(R.id.back_btn);
        Host.advance(1000);
        assertEquals(View.GONE, view(R.id.equalizer_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.audio_layout).getVisibility());
    }

    @Test
    public void bandsAreClampedToTheDeviceAndTheLabelFindsAMatchingPresetAgain() throws Exception {
        openEqualizer();
        // 20 and -20 dB lie beyond the device range, so the device holds 1500 and -1500 and the
        // service reports 15.
        service().setBandLevel(0, 20);
        service().setBandLevel(4, -20);
        assertEquals(1500, device().getBandLevel((short) 0));
        assertEquals(-1500, device().getBandLevel((short) 4));
        assertEquals(15, service().getBandLevel(0));

        // Back to Flat, then off it and on again by bar 2
        ListView list = presetList();
        // Row 4 is Flat; bar 2 at 21 leaves it, and back at 15, level 0, the bands match Flat
        // again and its name returns.
        list.performItemClick(row(list, 4), 4, 0);
        ((SeekBar) view(R.id.eq_bar2)).setProgress(21);
        assertEquals(activity.getString(R.string.user), text(R.id.preset_tv));
        ((SeekBar) view(R.id.eq_bar2)).setProgress(15);
        assertEquals("Flat", text(R.id.preset_tv));
    }

    @Test
    public void emptyOrTakenNamesAreRefusedAndLeaveTheLabel() {
        openEqualizer();
        ((SeekBar) view(R.id.eq_bar2)).setProgress(21);
        ListView list = presetList();
        list.performItemClick(row(list, 0), 0, 0);
        type("Pop", R.id.save);
        // A name already taken shows the edit fail toast and keeps the dialog, which is then
        // cancelled.
        assertEquals("edit fail", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        list = presetList();
        // Rock is chosen so the label has a preset name to keep through the refused rename.
        list.performItemClick(row(list, 10), 10, 0);
        edit(presetList(), 10, "", R.id.save);
        assertEquals(activity.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
        type("Pop", R.id.save);
        assertEquals("Rock", text(R.id.preset_tv));
        // Neither refusal changed the list, so the stock order still ends with Jazz, Pop and Rock.
        assertTrue(presets().endsWith("Jazz,Pop,Rock,"));
    }
}
