/*
 * Lists equalizer preset names behind a fixed first row that holds the save-preset entry. Row 0 is
 * the save row, and row n shows preset n-1. The save row takes up its slot whether or not it is
 * shown.
 */
package com.evbeto.mainpro.equalizer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbeto.mainpro.equalizer.entity.PresetEqualizer;

import java.util.List;

import net.ipod.player.music.iosmusic.R;

public class presetListAdapter extends BaseAdapter {
    private List<PresetEqualizer> mpresetEqualizers;
    private LayoutInflater listContainer;
    private boolean isShowSave=false;
    public presetListAdapter(Context context, List<PresetEqualizer> presetEqualizers) {
        mpresetEqualizers=presetEqualizers;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The extra row is the save entry at position 0.
        return mpresetEqualizers.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public void setShowSave(boolean _isShowSave){
        isShowSave=_isShowSave;
    }
    public boolean getShowSave(){
        return isShowSave;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A new view is inflated on every call; convertView is not reused.
        if(position==0){
            view = listContainer.inflate(R.layout.save_preset_txt,null);
            if(!isShowSave){
                // INVISIBLE keeps the row's height, so the preset rows below do not move when
                // saving is hidden.
                view.setVisibility(View.INVISIBLE);
            }
        }else{
            view = listContainer.inflate(R.layout.preset_item, null);
            TextView preset_name = (TextView)view.findViewById(R.id.preset_name);
            // Shifted by one for the save row: position 1 shows the first preset.
            preset_name.setText(mpresetEqualizers.get(position-1).getName());
        }
        return view;
    }
}
