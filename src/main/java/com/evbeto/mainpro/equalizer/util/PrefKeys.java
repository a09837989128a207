/*
 * Holds the string key names for stored settings (boot start, play mode, notification, vibration,
 * equalizer start options, open times), so every caller spells each key the same way.
 */
package com.evbeto.mainpro.equalizer.util;

public class PrefKeys {
    public static final String AUTO_START_ON_BOOT = "auto_start_on_boot";
    public static final String PLAY_MODE = "play_mode";
    public static final String ENABLE_NOTIFICATION = "enable_notification";
    public static final String ENABLE_VIBRATION = "enable_vibration";
    public static final String START_EQUALIZER_FIRST = "start_equalizer_first";
    public static final String START_EQUALIZER_FROM_NOTIFICATION = "start_equalizer_from_notification";
    public static final String OPEN_TIMES = "open_times";
}
