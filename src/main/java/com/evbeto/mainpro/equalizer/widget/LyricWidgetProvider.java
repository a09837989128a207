/*
 * Shows the current title and the lyric row at the playback position, and keeps the line current
 * without being asked: after each push, while playing, it posts mRefresh on the main thread for
 * when the next row starts, and mRefresh goes back through notifyChange to performUpdate. Parsed
 * rows are cached per title and path in getRows, so repeated refreshes of one track parse it once.
 * Each performUpdate first drops any pending refresh, so at most one is waiting.
 */
package com.evbeto.mainpro.equalizer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evbeto.mainpro.equalizer.EQService;
import com.evbeto.mainpro.equalizer.entity.Media;
import com.evbeto.mainpro.equalizer.lyric.DefaultLrcParser;
import com.evbeto.mainpro.equalizer.lyric.LrcRow;
import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.SystemUtil;

import net.ipod.player.music.iosmusic.R;

import java.util.List;

/**
 * Widget showing the current track's title and the lyric line at the playback position.
 */
public class LyricWidgetProvider extends ServiceAppWidgetProvider {
    /** Command EQService answers with performUpdate. */
    public static final String CMDAPPWIDGETUPDATE = "lyricappwidgetupdate";

    private static LyricWidgetProvider sInstance;

    // Rows of the last parsed track; parsing reads and may copy files, so it is done once per
    // title and path.
    private String mTitle;
    private String mData;
    private List<LrcRow> mRows;
    /**
     * Forces the first call to parse; once set, a parse that gave null or threw stays the answer
     * until the title or path changes.
     */
    private boolean mParsed = false;

    // While playing, the widget is refreshed again when the next line starts.
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // The service is read when the refresh fires, so nothing happens if it has gone by
            // then.
            EQService service = EQService.instance;
            if (service != null) {
                notifyChange(service, null);
            }
        }
    };

    public static synchronized LyricWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LyricWidgetProvider();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Show the placeholder right away; the service fills in its state if it is running.
        RemoteViews views = buildViews(context);
        views.setTextViewText(R.id.widget_lyric_title,
                context.getString(R.string.abc_font_family_body_1_material));
        views.setTextViewText(R.id.widget_lyric_text, noLyric(context));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        requestUpdate(context, CMDAPPWIDGETUPDATE, appWidgetIds);
    }

    @Override
    public void performUpdate(EQService service, int[] appWidgetIds) {
        mHandler.removeCallbacks(mRefresh);
        RemoteViews views = buildViews(service);

        Media media = service.getCurMedia();
        List<LrcRow> rows = null;
        if (media == null) {
            views.setTextViewText(R.id.widget_lyric_title,
                    service.getString(R.string.abc_font_family_body_1_material));
        } else {
            views.setTextViewText(R.id.widget_lyric_title, media.getTitle());
            rows = getRows(media.getTitle(), media.getData());
        }

        if (rows == null || rows.isEmpty()) {
            views.setTextViewText(R.id.widget_lyric_text, noLyric(service));
        } else {
            int position = MediaController.getInstance().getCurrentPosition();
            int index = findRow(rows, position);
            views.setTextViewText(R.id.widget_lyric_text, rows.get(index).getContent());

            // Come back when the next line starts.
            if (index + 1 < rows.size() && service.isPlaying()) {
                // E.g. the next row at 9000 ms and position 6000 give a 3000 ms wait; a late or
                // negative value still waits 100 ms.
                int delay = rows.get(index + 1).getTime() - position;
                mHandler.postDelayed(mRefresh, Math.max(delay, 100));
            }
        }

        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Index of the last row starting at or before position; the first row before any starts.
     */
    private static int findRow(List<LrcRow> rows, int position) {
        // Assumes rows sorted by start time, as the scan stops at the first later row; with rows
        // at 2000, 5000 and 9000, position 6000 gives 1 and position 500 gives 0.
        int index = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTime() <= position) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    // Synchronized: the service may update from a binder thread as well as the main thread.
    private synchronized List<LrcRow> getRows(String title, String data) {
        // Without a title there is no lookup, and the cache is left as it was.
        if (title == null) {
            return null;
        }
        // TextUtils.equals lets a null path match a cached null path.
        if (!mParsed || !title.equals(mTitle) || !TextUtils.equals(data, mData)) {
            mTitle = title;
            mData = data;
            mParsed = true;
            try {
                // An empty path makes the parser skip the search near the media file.
                mRows = new DefaultLrcParser().parserLyric(title, data == null ? "" : data);
            } catch (RuntimeException e) {
                // A malformed time tag makes the reader throw; treat it as no lyrics.
                mRows = null;
            }
        }
        return mRows;
    }

    // The text names the lyric folder through "$dir", as in TwoLrcView.
    private static String noLyric(Context context) {
        return context.getString(R.string.no_lyric).replace("$dir", SystemUtil.BASE_LYRIC_PATH);
    }

    private RemoteViews buildViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_lyric);
    }
}
