/*
 * Shows the service's media list in a vertical RecyclerView, marking the activity's selected
 * position and play state, and passes item taps to the activity's startMedia. The adapter is only
 * built in initData, which onActivityCreated calls just when EQService.hasInitData is set.
 * notifyAdapter and setPosition do nothing until the adapter or list view exist. The selection
 * callbacks are empty.
 */
package com.evbeto.mainpro.equalizer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbeto.mainpro.equalizer.adapter.MediaItemAdapter;
import com.evbeto.mainpro.equalizer.util.MediaController;

import net.ipod.player.music.iosmusic.R;

public class MediaFragment extends Fragment implements IFragment {
    private RecyclerView mListView;
    /**
     * Stays -1 until initData copies the activity's selection into it.
     */
    private int lastP = -1;
    private boolean lastIsPlaying = false;
    private MediaItemAdapter adapter;

    public static MediaFragment getInstance() {
        return new MediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.media_fragment, container, false);
        mListView = (RecyclerView) v.findViewById(R.id.mediaList);
        mListView.setHasFixedSize(true);//让RecyclerView避免重新计算大小
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (EQService.hasInitData) {
            initData();
        }
    }

    public void initData() {
        EQActivity main = (EQActivity) getActivity();
        // With no attached activity the highlight falls back to position 0.
        lastP = main == null ? 0 : main.getSelectP();
        lastIsPlaying = MediaController.getInstance().isPlaying();

        adapter = new MediaItemAdapter(EQService.mediaLists, lastP, lastIsPlaying);
        adapter.setOnItemClickListener(new MediaItemAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // The activity is fetched again at tap time because the fragment may have been
                // detached since initData ran.
                EQActivity main = (EQActivity) getActivity();
                if (main != null) {
                    main.startMedia(position);
                }
            }
        });

        mListView.setAdapter(adapter);
    }

    /**
     * Does nothing before initData has built the adapter.
     */
    public void notifyAdapter(int position, boolean isPlaying) {
        if (adapter != null) {
            adapter.notifyData(position, isPlaying);
        }
    }

    public void setPosition(int position) {
        // Null before onCreateView. An offset of 0 puts the given item flush with the top of the
        // list.
        if (mListView != null) {
            ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onFragmentSelected() {
    }

    @Override
    public void onFragmentUnSelected() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
