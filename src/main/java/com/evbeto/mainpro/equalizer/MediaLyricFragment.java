/*
 * Shows lyrics for the activity's selected track, in either a single-line LrcView or a TwoLrcView,
 * with a button that switches between them. When selection brings a new track, initLyric parses
 * its lyrics on a worker thread, hands the rows to mHandler to load into both views, and starts
 * playRun if playback is on. playRun reads the player position every 100 ms and seeks whichever
 * view isTwoLyric picks. While selected, the broadcast receiver restarts that loop on play and
 * stops it on pause or stop. mLrcRows is written on the worker thread and read on the handler's
 * thread.
 */
package com.evbeto.mainpro.equalizer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbeto.mainpro.equalizer.lyric.DefaultLrcParser;
import com.evbeto.mainpro.equalizer.lyric.ILrcParser;
import com.evbeto.mainpro.equalizer.lyric.LrcRow;
import com.evbeto.mainpro.equalizer.lyric.LrcView;
import com.evbeto.mainpro.equalizer.lyric.TwoLrcView;
import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.util.SystemUtil;
import com.evbeto.mainpro.equalizer.util.ThreadExecutorUtil;

import java.util.List;

import net.ipod.player.music.iosmusic.R;

public class MediaLyricFragment extends Fragment implements IFragment {
    private boolean isTwoLyric = false;
    private ImageView switchLyric;
    private LrcView mLrcView;
    private TwoLrcView twoLrcView;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mLrcView.setLrcRows(mLrcRows);
            twoLrcView.setLrcRows(mLrcRows);
        }
    };

    private String title, data;

    private List<LrcRow> mLrcRows;
    /**
     * Reads title and data as onFragmentSelected set them just before queuing this task. The poll
     * is only started when playback is on and at least one row was parsed.
     */
    Runnable initLyric = new Runnable() {
        @Override
        public void run() {
            //解析歌词
            ILrcParser parser = new DefaultLrcParser();
            mLrcRows = parser.parserLyric(title, data);
            mHandler.sendEmptyMessage(1);
            if (MediaController.getInstance().isPlaying()
                    && mLrcRows != null && mLrcRows.size() > 0) {
                mHandler.post(playRun);
            }
        }
    };


    int curRow = 0, duration = 0;

    /**
     * Posts itself again every 100 ms until removeCallbacks stops it. Each extra post would start
     * a second chain, so callers remove it before restarting.
     */
    Runnable playRun = new Runnable() {
        @Override
        public void run() {
            final int cp = MediaController.getInstance().getCurrentPosition();
            if (isTwoLyric) {
                twoLrcView.seekTo(cp, false, false);
            } else {
                mLrcView.seekTo(cp, true, false);
            }
            mHandler.postDelayed(playRun, 100);
        }
    };

    /**
     * Broadcasts are ignored while the page is not selected.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (curSelected) {
                String action = intent.getAction();
                if (action.equals(SystemUtil.MEDIA_PLAY)) {
                    mHandler.removeCallbacks(playRun);
                    // Re-running selection loads lyrics for a new track, or restarts the poll for
                    // the same one. The poll was removed on the line above, so only one chain
                    // runs.
                    onFragmentSelected();
                } else if (action.equals(SystemUtil.MEDIA_PAUSE)) {
                    mHandler.removeCallbacks(playRun);
                } else if (action.equals(SystemUtil.MEDIA_STOP)) {
                    mHandler.removeCallbacks(playRun);
                }
            }
        }
    };
    /**
     * Starting at -1 makes the first valid selection always load lyrics.
     */
    private int lastSelectP = -1;

    public static MediaLyricFragment getInstance() {
        return new MediaLyricFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.medialyric_fragment, container, false);

        mLrcView = (LrcView) v.findViewById(R.id.lrcView);
        twoLrcView = (TwoLrcView) v.findViewById(R.id.twoLrcView);

        switchLyric = (ImageView) v.findViewById(R.id.switchLyric);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Besides swapping the visible view and button art, isTwoLyric decides which view playRun
        // and the same-track seek drive.
        switchLyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTwoLyric) {
                    isTwoLyric = false;
                    switchLyric.setBackgroundResource(R.drawable.home_lyrics_button02_selector);
                    twoLrcView.setVisibility(View.GONE);
                    mLrcView.setVisibility(View.VISIBLE);
                } else {
                    isTwoLyric = true;
                    switchLyric.setBackgroundResource(R.drawable.home_lyrics_button01_selector);
                    mLrcView.setVisibility(View.GONE);
                    twoLrcView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Dragging the single-line view seeks the player. The two-line view gets no listener.
        mLrcView.setOnSeekToListener(new LrcView.OnSeekToListener() {
            @Override
            public void onSeekTo(int progress) {
                MediaController.getInstance().seekTo(progress);
            }
        });

        // Loads whatever rows are already parsed, which is still null if no track has been
        // selected.
        mLrcView.setLrcRows(mLrcRows);
        twoLrcView.setLrcRows(mLrcRows);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SystemUtil.MEDIA_COMPLETION);
        filter.addAction(SystemUtil.MEDIA_PAUSE);
        filter.addAction(SystemUtil.MEDIA_PLAY);
        filter.addAction(SystemUtil.MEDIA_STOP);
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Gates the receiver and is set and cleared by the selection callbacks.
     */
    private boolean curSelected = false;

    @Override
    public void onFragmentSelected() {
        curSelected = true;
        EQActivity main = (EQActivity) getActivity();
        int selectP = main.getSelectP();

        // An out-of-range index, for example 5 with five items, returns with title, data and rows
        // unchanged.
        if (selectP < 0 || selectP >= EQService.mediaLists.size()) {
            return;
        }

        // Only a change of track triggers parsing. title and data are stored first because
        // initLyric reads them.
        if (lastSelectP != selectP) {
            lastSelectP = selectP;
            title = EQService.mediaLists.get(selectP).getTitle();
            data = EQService.mediaLists.get(selectP).getData();
            // With no data path nothing is parsed, and the previous track's rows are cleared.
            if (data != null && !data.isEmpty()) {
                //获取Lrc数据
                ThreadExecutorUtil.getInstance().execute(initLyric);
            } else {
                mLrcRows = null;
                mHandler.sendEmptyMessage(1);
            }
        } else {
            // Same track: the rows are already loaded, so only the visible view is reapplied.
            if (isTwoLyric) {
                twoLrcView.setVisibility(View.VISIBLE);
                mLrcView.setVisibility(View.GONE);
            } else {
                twoLrcView.setVisibility(View.GONE);
                mLrcView.setVisibility(View.VISIBLE);
            }

            if (MediaController.getInstance().isPlaying()
                    && mLrcRows != null && mLrcRows.size() > 0) {
                mHandler.post(playRun);
            } else {
                // When not playing, or with no rows, a single seek still shows the line at the
                // current position.
                final int cp = MediaController.getInstance().getCurrentPosition();
                if (isTwoLyric) {
                    twoLrcView.seekTo(cp, false, false);
                } else {
                    mLrcView.seekTo(cp, true, false);
                }
            }
        }
    }

    @Override
    public void onFragmentUnSelected() {
        curSelected = false;
        // The receiver stays registered, but curSelected now blocks it.
        mHandler.removeCallbacks(playRun);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(playRun);
        getActivity().unregisterReceiver(mReceiver);
    }
}
