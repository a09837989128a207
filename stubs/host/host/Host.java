/*
 * Host stand-in: does for the app what Android does and Robolectric leaves to the test. It serves a
 * folder as the media store, gives the media player each track's duration, creates EQService on
 * the first startService or bindService connection, passes every started intent to its onStartCommand, hands
 * its binder to each bindService connection, and destroys it when it stops itself. idle() runs the
 * app's background threads and main looper until both are quiet.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.EQActivity;
import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.MediaPlayFragment;
import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.ThreadExecutorUtil;

import net.ipod.player.music.iosmusic.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    public static ServiceController<EQService> service;
    private static int startId;

    private Host() {
    }

    /** Serves the folder (null: an empty library) and starts EQActivity by its launcher intent. */
    public static ActivityController<EQActivity> launch(File folder) {
        return launch(folder, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static ActivityController<EQActivity> launch(File folder, Intent intent) {
        serve(folder);
        return start(intent);
    }

    /** Starts EQActivity again, as a tap on the launcher or a notification does. */
    public static ActivityController<EQActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        intent.setComponent(new ComponentName(app, EQActivity.class));
        ActivityController<EQActivity> controller = Robolectric.buildActivity(EQActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void serve(File folder) {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: no service, no player, no list, nothing chosen.
        service = null;
        startId = 0;
        MediaController.getInstance().release();
        EQService.mediaLists = null;
        EQService.hasInitData = false;
        EQService.visualizer_index = 3;
        EQActivity.lastPosition = -1;
        EQActivity.instance = null;
        MediaPlayFragment.album = null;
        // Android creates the service when a connection first needs it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class),
                new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        // Every query calls onBind again with an empty Intent, whereas Android
                        // calls onBind once and gives later clients with an equal intent the
                        // binder it kept.
                        return ensureService().get().onBind(new Intent()).queryLocalInterface(descriptor);
                    }
                });
        MediaStoreProvider.folder = folder;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "duration"}, null, null, null);
        while (c.moveToNext()) {
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getString(0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
        }
        c.close();
    }

    /** Runs background threads, service commands and the main looper until nothing is left. */
    public static void idle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // After 50 busy rounds idle returns even if work remains, so endlessly rescheduled work
        // cannot hang a test; Android's looper simply keeps running.
        for (int round = 0; round < 50; round++) {
            boolean busy = waitForThreads();
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                // Started intents for any other service are taken off the queue and dropped,
                // whereas Android would start those services.
                if (isService(intent)) {
                    // Flags are always 0, whereas Android passes redelivery or retry flags when it
                    // restarts a service.
                    ensureService().withIntent(intent).startCommand(0, ++startId);
                    busy = true;
                }
            }
            // A stopSelf ends the service here even while connections are bound, whereas Android
            // keeps a bound service until its last client unbinds.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                stopService();
                busy = true;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            if (!busy) {
                return;
            }
        }
    }

    /** Lets time pass on the main looper, as playback does, then idles. */
    public static void advance(long ms) {
        for (long step = 0; step < ms; step += 100) {
            // Time moves in 100 ms steps with a full idle after each, so advance(250) runs 100,
            // 100 and 50. Work therefore finishes at step ends rather than at its own moment as on
            // a phone.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(100, ms - step)));
            idle();
        }
    }

    /** Destroys the service as Android does when the process goes; its state is saved then. */
    public static void stopService() {
        if (service != null) {
            ServiceController<EQService> s = service;
            service = null;
            s.destroy();
        }
    }

    private static ServiceController<EQService> ensureService() {
        if (service == null) {
            // Set before create(): it idles the main looper, where a pending connection asks again.
            service = Robolectric.buildService(EQService.class);
            service.create();
        }
        return service;
    }

    private static boolean isService(Intent intent) {
        return intent.getComponent() != null && EQService.class.getName().equals(intent.getComponent().getClassName());
    }

    /** Waits for the app's thread pool; true if it had work. */
    private static boolean waitForThreads() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadExecutorUtil.getInstance();
        boolean had = false;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || pool.getCompletedTaskCount() < pool.getTaskCount()) {
            had = true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return had;
            }
        }
        return had;
    }

    /** What the main screen shows: title, preset and room labels, band labels, effects on or off. */
    public static String describe(EQActivity activity) {
        StringBuilder bands = new StringBuilder();
        for (int id : new int[]{R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv,
                R.id.bar4_bottom_tv, R.id.bar5_bottom_tv}) {
            bands.append(bands.length() == 0 ? "" : " ").append(text(activity, id));
        }
        return "Title: " + text(activity, R.id.titleTxt)
                + "\nPreset: " + text(activity, R.id.preset_tv)
                + "\nRoom: " + text(activity, R.id.room_tv)
                + "\nBands: " + bands
                + "\nEffects: " + (activity.findViewById(R.id.preset_tv).isEnabled() ? "on" : "off");
    }

    private static CharSequence text(EQActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(EQActivity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A phone draws each frame at the frame's time; Robolectric draws none, so its time stays 0
        // and a view's animation would show its first frame.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Writes a silent 8 kHz mono 8-bit PCM WAV file of the given length. */
    public static File writeWav(File file, int ms) throws IOException {
        int size = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + size).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes("US-ASCII")).putInt(size);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
