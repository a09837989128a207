/*
 * Binds a list of media titles into RecyclerView rows and relays row clicks to one registered
 * listener. The list, the selected position and the play state come from the constructor and are
 * replaced through notifyData, which redraws every row. During binding each row is numbered, and
 * its highlight and play-line animation are set from the stored position and state. The media list
 * is held by reference, not copied.
 */
package com.evbeto.mainpro.equalizer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.entity.Media;
import com.evbeto.mainpro.equalizer.view.MelodyView;

import java.util.List;

import net.ipod.player.music.iosmusic.R;

/**
 * Media list adapter.
 * The selected item's itemLayout is marked with setSelected(true) and its play line animates while playing.
 */
public class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.ViewHolder> {
    private List<Media> mediaLists;
    /**
     * -1 matches no adapter position, so no row is highlighted until a real position is stored.
     */
    private int selectP = -1;
    private boolean isPlaying = false;


    public MediaItemAdapter(){

    }

    public MediaItemAdapter(List<Media> _mediaLists, int _selectP, boolean _isPlaying) {
        mediaLists = _mediaLists;
        selectP = _selectP;
        isPlaying = _isPlaying;
    }

    /**
     * Static, so every instance of this adapter shares one listener and the latest
     * setOnItemClickListener call replaces it for all of them.
     */
    private static OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout itemLayout;
        private final TextView numFlag;
        private final TextView title;
        private final MelodyView playLine;

        public ViewHolder(View v) {
            super(v);
            itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
            numFlag = (TextView) v.findViewById(R.id.numFlag);
            title = (TextView) v.findViewById(R.id.title);
            playLine = (MelodyView) v.findViewById(R.id.playLine);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        // Reports the holder's current adapter position at click time, not the
                        // position it had when it was bound.
                        onItemClickListener.OnItemClick(getPosition());
                    }
                }
            });
        }

        public RelativeLayout getItemLayout() {
            return itemLayout;
        }

        public TextView getNumFlag() {
            return numFlag;
        }

        public TextView getTitle() {
            return title;
        }

        public MelodyView getPlayLine() {
            return playLine;
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, shows an empty list instead of
        // throwing.
        return mediaLists == null ? 0 : mediaLists.size();
    }

    /**
     * Stores the current playing position and play state, then refreshes the list.
     *
     * @param position  current playing position
     * @param _isPlaying whether the media is playing
     */
    public void notifyData(int position, boolean _isPlaying) {
        selectP = position;
        isPlaying = _isPlaying;
        // Every row is rebound, so both the previously selected row and the new one get their
        // highlight and animation updated.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Each branch sets the highlight and the animation explicitly, because recycled holders
        // keep the state of the row they showed before.
        if (selectP == position) {
            viewHolder.getItemLayout().setSelected(true);
            if (isPlaying) {
                viewHolder.getPlayLine().start();
            } else {
                viewHolder.getPlayLine().stop();
            }
        } else {
            viewHolder.getItemLayout().setSelected(false);
            viewHolder.getPlayLine().stop();
        }
        // Numbers are 1-based, so position 0 shows "1.".
        viewHolder.getNumFlag().setText((position + 1) + ".");
        viewHolder.getTitle().setText(mediaLists.get(position).getTitle());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.media_item, viewGroup, false);
        return new ViewHolder(v);
    }
}
