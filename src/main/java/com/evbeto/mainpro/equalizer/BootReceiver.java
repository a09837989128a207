/*
 * Listens for the boot-completed broadcast and, when the auto-start preference is set, starts
 * EQService so it runs without any screen being opened first.
 */
package com.evbeto.mainpro.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evbeto.mainpro.equalizer.util.PrefKeys;

/**
 * Starts EQService after boot when the "auto start on boot" setting is on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored, so only a finished boot can start the
        // service.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        // A missing preference reads as false, so auto-start stays off until it is turned on.
        boolean autoStart = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PrefKeys.AUTO_START_ON_BOOT, false);
        if (autoStart) {
            context.startService(new Intent(context, EQService.class));
        }
    }
}
