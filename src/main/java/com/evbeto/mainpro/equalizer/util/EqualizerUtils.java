/*
 * Wraps the caller's context, starts EQService, then binds to it. The returned ServiceToken keeps
 * the wrapper and connection together, so unbindFromService undoes the bind on the same context it
 * was made on.
 */
package com.evbeto.mainpro.equalizer.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import com.evbeto.mainpro.equalizer.EQService;

/**
 * Starts and binds EQService for a screen, and hands back a token to unbind it with.
 */
public class EqualizerUtils {
    /** The manifest package; the action names are built on it. */
    public static final String APP_PACKAGE = "net.ipod.player.music.iosmusic";

    /**
     * Its fields are package-private and set only by bindToService, so callers just hold the token
     * and pass it back.
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;
        ServiceConnection connection;

        ServiceToken(ContextWrapper context, ServiceConnection connection) {
            mWrappedContext = context;
            this.connection = connection;
        }
    }

    /**
     * @return the token, or null when the service could not be bound
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper cw = new ContextWrapper(context);
        // A started service is not stopped by its last unbind, so starting it before binding keeps
        // it running after unbindFromService.
        cw.startService(new Intent(cw, EQService.class));
        // Flags 0 means the bind does not create the service by itself; it relies on the
        // startService call above.
        if (cw.bindService(new Intent(cw, EQService.class), callback, 0)) {
            return new ServiceToken(cw, callback);
        }
        return null;
    }

    /**
     * A null token, as returned when binding fails, is ignored.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        token.mWrappedContext.unbindService(token.connection);
    }
}
