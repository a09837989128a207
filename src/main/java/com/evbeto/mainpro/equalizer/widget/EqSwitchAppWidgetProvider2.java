/*
 * Keeps a single switch image in step with the effects state: onUpdate shows it off and broadcasts
 * a request, and EQService answers with performUpdate on the shared instance, which rebuilds the
 * same layout with the current state. A press starts EQService with the switch action; nothing is
 * changed here.
 */
package com.evbeto.mainpro.equalizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

/**
 * One-button widget that shows whether the sound effects are on and switches them.
 */
public class EqSwitchAppWidgetProvider2 extends ServiceAppWidgetProvider {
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
        requestUpdate(context, CMDAPPWIDGETUPDATE, appWidgetIds);
    }

    @Override
    public void performUpdate(EQService service, int[] appWidgetIds) {
        // The whole layout is rebuilt, click target included, because each push replaces what the
        // widget shows.
        pushUpdate(service, appWidgetIds, buildViews(service, service.getIsEffectOn()));
    }

    private RemoteViews buildViews(Context context, boolean on) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_eq_switch);
        views.setImageViewResource(R.id.widget_eq_switch_button,
                on ? R.drawable.desktop_1and1_button02_on : R.drawable.desktop_1and1_button02_off);

        // An explicit intent to EQService, so only the service needs to understand the action.
        Intent intent = new Intent(context, EQService.class).setAction(SystemUtil.EQ_SWITCH_ACTION);
        views.setOnClickPendingIntent(R.id.widget_eq_switch_button,
                PendingIntent.getService(context, 0, intent, 0));
        return views;
    }
}
