/*
 * Drives a player widget in two steps: onUpdate shows the buttons and placeholder texts at once
 * and broadcasts a request, and EQService answers with performUpdate on the shared instance.
 * performUpdate rebuilds the whole layout from the service's playing state, current media, cached
 * cover and volume text, so each push carries the buttons' click targets too. Every button is a
 * PendingIntent that starts EQService with one action from SystemUtil.
 */
package com.evbeto.mainpro.equalizer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.entity.Media;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

import java.lang.ref.SoftReference;

/**
 * Player widget: cover, title and artist of the current track, previous / play-pause / next and
 * volume buttons, and the volume as text.
 */
public class PlayAppWidgetProvider extends ServiceAppWidgetProvider {
    /** Command EQService answers with performUpdate. */
    public static final String CMDAPPWIDGETUPDATE = "PLAY_UPDATE";

    /**
     * The single instance the service calls; the system's own instances serve widget broadcasts.
     */
    private static PlayAppWidgetProvider sInstance;

    public static synchronized PlayAppWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new PlayAppWidgetProvider();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Show the buttons right away; the service fills in its state if it is running.
        RemoteViews views = buildViews(context, false);
        // No media and no cover, so the placeholder texts and the app icon show until the service
        // answers.
        setMedia(context, views, null, null);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        requestUpdate(context, CMDAPPWIDGETUPDATE, appWidgetIds);
    }

    @Override
    public void performUpdate(EQService service, int[] appWidgetIds) {
        RemoteViews views = buildViews(service, service.isPlaying());

        Media media = service.getCurMedia();
        Bitmap cover = null;
        if (media != null) {
            // The cover is looked up by album ID in the service's cache; a missing entry or one
            // the garbage collector has cleared gives null, and setMedia then shows the app icon.
            SoftReference<Bitmap> ref = service.getBitmap(media.getAlbumID());
            cover = ref == null ? null : ref.get();
        }
        setMedia(service, views, media, cover);
        // The volume appears only as text; the up and down buttons just send their actions to the
        // service.
        views.setTextViewText(R.id.widget_play_volume_text, service.getVolumeStr());

        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * The layout with its click targets and the play/pause button; the rest is set by the caller.
     */
    private RemoteViews buildViews(Context context, boolean playing) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_play);

        // The button shows pause while playing and play otherwise, and sends the matching action.
        if (playing) {
            views.setImageViewResource(R.id.widget_play_toggle, R.drawable.button02_selector);
            views.setOnClickPendingIntent(R.id.widget_play_toggle,
                    serviceIntent(context, SystemUtil.MEDIA_PAUSE));
        } else {
            views.setImageViewResource(R.id.widget_play_toggle, R.drawable.button03_selector);
            views.setOnClickPendingIntent(R.id.widget_play_toggle,
                    serviceIntent(context, SystemUtil.MEDIA_PLAY));
        }
        views.setOnClickPendingIntent(R.id.widget_play_prev,
                serviceIntent(context, SystemUtil.MEDIA_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_play_next,
                serviceIntent(context, SystemUtil.MEDIA_NEXT));
        views.setOnClickPendingIntent(R.id.widget_play_volume_up,
                serviceIntent(context, SystemUtil.UP_VOLUME));
        views.setOnClickPendingIntent(R.id.widget_play_volume_down,
                serviceIntent(context, SystemUtil.DOWN_VOLUME));
        return views;
    }

    /**
     * Title, artist and cover of the media; placeholder texts and the app icon without one.
     */
    private static void setMedia(Context context, RemoteViews views, Media media, Bitmap cover) {
        String title = media == null ? context.getString(R.string.abc_font_family_body_1_material)
                : media.getTitle();
        String artist = media == null ? context.getString(R.string.notification_tips)
                : media.getArtist();
        views.setTextViewText(R.id.widget_play_title, title);
        views.setTextViewText(R.id.widget_play_artist, artist);
        // The cover is chosen apart from the texts, so a known track without a cached cover still
        // shows its title and artist next to the app icon.
        if (cover != null) {
            views.setImageViewBitmap(R.id.widget_play_cover, cover);
        } else {
            views.setImageViewResource(R.id.widget_play_cover, R.drawable.icon);
        }
    }

    // Each action gets its own PendingIntent; the differing actions keep them distinct.
    private static PendingIntent serviceIntent(Context context, String action) {
        Intent intent = new Intent(context, EQService.class).setAction(action);
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
