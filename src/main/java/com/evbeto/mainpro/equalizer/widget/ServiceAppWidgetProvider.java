/*
 * Base for the widget providers: each subclass supplies performUpdate, requestUpdate broadcasts a
 * command that EQService answers by calling it for the given ids, and notifyChange lets the
 * service refresh every placed widget of one kind. Placed widgets are looked up by the subclass's
 * own component, so each provider counts and updates only its own widgets.
 */
package com.evbeto.mainpro.equalizer.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

/**
 * What the four widgets share: they ask the running service for its state, and the service
 * pushes it to them through notifyChange and performUpdate.
 */
public abstract class ServiceAppWidgetProvider extends AppWidgetProvider {
    /**
     * Builds the views from the service's state and pushes them to appWidgetIds, or to every
     * placed widget when appWidgetIds is null.
     */
    public abstract void performUpdate(EQService service, int[] appWidgetIds);

    /**
     * Refreshes the placed widgets from the service; does nothing when none are placed.
     */
    public void notifyChange(EQService service, String what) {
        // The what argument is not used; any change refreshes the whole widget.
        if (hasInstances(service)) {
            performUpdate(service, null);
        }
    }

    /** Asks the running service to answer the command with performUpdate for appWidgetIds. */
    protected static void requestUpdate(Context context, String command, int[] appWidgetIds) {
        Intent updateIntent = new Intent(SystemUtil.SERVICE_ACTION);
        // Limiting the broadcast to this package keeps the command and widget ids inside the app.
        updateIntent.setPackage(context.getPackageName());
        updateIntent.putExtra(SystemUtil.CMDNAME, command);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(updateIntent);
    }

    private boolean hasInstances(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return false;
        }
        // getClass gives the subclass, so the component is the widget kind actually being asked
        // about.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        return ids != null && ids.length > 0;
    }

    protected void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        if (appWidgetIds == null) {
            // Null ids mean every placed widget of this kind, as notifyChange passes.
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        }
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            manager.updateAppWidget(appWidgetIds, views);
        }
    }
}
