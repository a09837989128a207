/*
 * A cold start with two silent WAV files in the served folder must list both tracks in the
 * service, show the flat, effects-on default labels, and draw a nonblank screenshot. The bands
 * read 0 because DeviceEqualizer reports level 0 for every band.
 */
package com.evbeto.mainpro.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startShowsTheMainScreenWithTheServiceBound() throws Exception {
        Host.writeWav(new File(tmp.getRoot(), "One.wav"), 1000);
        Host.writeWav(new File(tmp.getRoot(), "Two.wav"), 2000);
        EQActivity activity = Host.launch(tmp.getRoot()).get();

        // mediaLists is static, so the count can be read without a reference to the service.
        assertEquals(2, EQService.mediaLists.size());
        assertEquals("Title: Music Equalizer\nPreset: Flat\nRoom: None\nBands: 0 0 0 0 0\nEffects: on",
                Host.describe(activity));
        File png = Host.screenshot(activity, new File(tmp.getRoot(), "screen.png"));
        // The 1000-byte minimum checks that something real was encoded, not just a PNG header.
        assertTrue(png.length() > 1000);
    }
}
