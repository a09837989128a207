/*
 * Keeps static app-wide values: broadcast action names prefixed with EqualizerUtils.APP_PACKAGE,
 * storage paths under external storage, and screen metrics. initSystemBar fills the width, height
 * and density from an Activity's display metrics and, on KitKat and later, makes the status bar
 * translucent and records its height. Other classes read SCREEN_DENSITY, so initSystemBar must run
 * first.
 */
package com.evbeto.mainpro.equalizer.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SystemUtil {
    /**
     * Stays 0 below KitKat, since it is set only inside the version check.
     */
    public static int statusBarHeight;
    /**
     * Each action carries the package prefix, so it differs from other apps' action names.
     */
    public static final String SERVICE_ACTION = EqualizerUtils.APP_PACKAGE + ".musicservice";
    public static final String CLOSE_ACTION = EqualizerUtils.APP_PACKAGE + ".colse";
    public static final String Exit_ACTION = EqualizerUtils.APP_PACKAGE + ".exit";
    public static final String SOUND_STATE_CHANGE_ACTION = EqualizerUtils.APP_PACKAGE + ".sound_state_change";
    public static final String UPDATE_UI_ACTION = EqualizerUtils.APP_PACKAGE + ".updateui";
    public static final String EQ_SWITCH_ACTION = EqualizerUtils.APP_PACKAGE + ".eq_switch";
    public static final String MEDIA_COMPLETION = EqualizerUtils.APP_PACKAGE + ".media_completion";
    public static final String MEDIA_PLAY = EqualizerUtils.APP_PACKAGE + ".media_play";
    public static final String MEDIA_PAUSE = EqualizerUtils.APP_PACKAGE + ".media_pause";
    public static final String MEDIA_STOP = EqualizerUtils.APP_PACKAGE + ".media_stop";
    public static final String MEDIA_PREVIOUS = EqualizerUtils.APP_PACKAGE + ".media_previous";
    public static final String MEDIA_NEXT = EqualizerUtils.APP_PACKAGE + ".media_next";
    public static final String UP_VOLUME = EqualizerUtils.APP_PACKAGE + ".up_volume";
    public static final String DOWN_VOLUME = EqualizerUtils.APP_PACKAGE + ".down_volume";

    public static final String CMDNAME = "command";
    /**
     * This one has a fixed prefix instead of the package prefix.
     */
    public static final String STOP_SERVICE_ACTION = "coocent.equalizer.service.stop";
    public static final String INIT_DATA = EqualizerUtils.APP_PACKAGE + ".init_data";

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + "/PodPlayer";

    /**
     * The trailing slash lets a file name be appended directly; TwoLrcView puts this path into its
     * no-lyrics message.
     */
    public static final String BASE_LYRIC_PATH = BASE_DIR + "/lrc/";

    /**
     * These stay 0 until initSystemBar runs.
     */
    public static int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
    public static float SCREEN_DENSITY = 0;

    public static void initSystemBar(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
        Log.e("init==", SCREEN_WIDTH + "==" + SCREEN_HEIGHT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setTranslucentStatus(activity, true);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
            // getPixelInsetTop(false) yields the status bar's height in pixels, recorded for
            // layout offsets.
            statusBarHeight = tintManager.getConfig().getPixelInsetTop(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        // Turning the flag on sets this bit and turning it off clears it with a mask, leaving
        // other flags intact. setAttributes then applies the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
