/*
 * Host stand-in: the phone's equalizer, which Robolectric reports with a band level range of
 * [0, 0] and no band levels. A phone answers 5 bands over [-1500, 1500] mB, each at level 0 until
 * one is set.
 */
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        switch (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                // Fixed here, whereas Android's Equalizer reports whatever level range the
                // device's effect engine gives.
                return Optional.of(shorts((short) -1500, (short) 1500));
            case Equalizer.PARAM_BAND_LEVEL:
                return Optional.of(shorts((short) 0));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    private static ByteBuffer shorts(short... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (short v : values) {
            b.putShort(v);
        }
        b.rewind();
        return b;
    }
}
