package com.evbeto.mainpro.equalizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

/**
 * One-button widget that shows whether the sound effects are on and switches them.
 */
public class EqSwitchAppWidgetProvider2 extends AppWidgetProvider {
    /** Command EQService answers with performUpdate. */
    public static final String CMDAPPWIDGETUPDATE = "EqSwitchappwidgetupdate2";

    private static EqSwitchAppWidgetProvider2 sInstance;

    public static synchronized EqSwitchAppWidgetProvider2 getInstance() {
        if (sInstance == null) {
            sInstance = new EqSwitchAppWidgetProvider2();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Show the button right away; the service fills in its state if it is running.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, false));

        Intent updateIntent = new Intent(SystemUtil.SERVICE_ACTION);
        updateIntent.setPackage(context.getPackageName());
        updateIntent.putExtra(SystemUtil.CMDNAME, CMDAPPWIDGETUPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Refreshes the placed widgets from the service; does nothing when none are placed.
     */
    public void notifyChange(EQService service, String what) {
        if (hasInstances(service)) {
            performUpdate(service, null);
        }
    }

    /**
     * Pushes the service's on/off state to appWidgetIds, or to every placed widget when
     * appWidgetIds is null.
     */
    public void performUpdate(EQService service, int[] appWidgetIds) {
        pushUpdate(service, appWidgetIds, buildViews(service, service.getIsEffectOn()));
    }

    private RemoteViews buildViews(Context context, boolean on) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_eq_switch);
        views.setImageViewResource(R.id.widget_eq_switch_button,
                on ? R.drawable.desktop_1and1_button02_on : R.drawable.desktop_1and1_button02_off);

        Intent intent = new Intent(context, EQService.class).setAction(SystemUtil.EQ_SWITCH_ACTION);
        views.setOnClickPendingIntent(R.id.widget_eq_switch_button,
                PendingIntent.getService(context, 0, intent, 0));
        return views;
    }

    private boolean hasInstances(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return false;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        return ids != null && ids.length > 0;
    }

    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        if (appWidgetIds == null) {
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        }
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            manager.updateAppWidget(appWidgetIds, views);
        }
    }
}
