/*
 * Serves a widget with volume and bass bars and an effects indicator in two steps: onUpdate shows
 * the layout at once with the effects shown off and broadcasts a request, and EQService later
 * calls performUpdate on the shared instance with its real state. Both steps build the views
 * through buildViews, so every push carries the click targets as well as the state.
 */
package com.evbeto.mainpro.equalizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.util.EqualizerUtils;

import net.ipod.player.music.iosmusic.R;

/**
 * Widget showing the music volume, the bass strength and whether the sound effects are on.
 * The volume and bass parts open EQActivity on the matching page.
 */
public class EQAppWidgetProvider extends ServiceAppWidgetProvider {
    /** Command EQService answers with performUpdate. */
    public static final String CMDAPPWIDGETUPDATE = "EQappwidgetupdate";

    /**
     * The single instance the service calls; the instances the system creates for widget
     * broadcasts are separate from it.
     */
    private static EQAppWidgetProvider sInstance;

    public static synchronized EQAppWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new EQAppWidgetProvider();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Show the buttons right away; the service fills in its state if it is running.
        RemoteViews views = buildViews(context);
        setEffectOn(views, false);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        requestUpdate(context, CMDAPPWIDGETUPDATE, appWidgetIds);
    }

    @Override
    public void performUpdate(EQService service, int[] appWidgetIds) {
        RemoteViews views = buildViews(service);

        // Scaled to a whole percent for a 0..100 bar; e.g. 0.456 rounds to 46.
        int volume = Math.round(service.getVolumeP() * 100);
        views.setProgressBar(R.id.widget_eq_volume_progress, 100, volume, false);
        views.setTextViewText(R.id.widget_eq_volume_text, service.getVolumeStr());

        int bass = Math.round(service.getBasslevelP() * 100);
        views.setProgressBar(R.id.widget_eq_bass_progress, 100, bass, false);
        // The bass text is the same rounded percentage, e.g. "46%", while the volume text comes
        // ready-made from the service.
        views.setTextViewText(R.id.widget_eq_bass_text, bass + "%");

        setEffectOn(views, service.getIsEffectOn());
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * The layout with its click targets; the state is set by the caller.
     */
    private RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_eq);
        views.setOnClickPendingIntent(R.id.widget_eq_volume,
                activityIntent(context, EqualizerUtils.APP_PACKAGE + ".EQActivity.Volume"));
        views.setOnClickPendingIntent(R.id.widget_eq_bass,
                activityIntent(context, EqualizerUtils.APP_PACKAGE + ".EQActivity.Bass"));
        return views;
    }

    private static PendingIntent activityIntent(Context context, String action) {
        // An implicit intent limited to this package; both targets use request code 0 and differ
        // only by action, which keeps their two PendingIntents apart.
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // NEW_TASK is needed because the activity is started from a widget click, outside any
        // activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private static void setEffectOn(RemoteViews views, boolean on) {
        views.setImageViewResource(R.id.widget_eq_switch,
                on ? R.drawable.desktop_1and1_button02_on : R.drawable.desktop_1and1_button02_off);
    }
}
