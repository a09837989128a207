/*
 * Host stand-in: the phone's visualizer, whose capture size range Robolectric leaves null and whose
 * maximum capture rate it leaves 0. A phone answers [128, 1024] bytes and 20000 mHz.
 */
package host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Fixed values here; Android asks the device's effect engine.
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
