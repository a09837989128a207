/*
 * Host stand-in: the phone's pending intents. A phone keeps a copy of the intent a PendingIntent is
 * made from, so an app may change and reuse one Intent object for several buttons; Robolectric
 * keeps the object itself, so each button would send the last change.
 */
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class DevicePendingIntent extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) {
        // Only getService copies here; activity and broadcast pending intents still keep the
        // caller's object.
        return ShadowPendingIntent.getService(context, requestCode, new Intent(intent), flags);
    }
}
