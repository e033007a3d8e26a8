/*
 * Binds the channel column of the landscape tablet EPG: each row shows the channel's name, logo
 * and current program, using the same formatter as the phone list. selectedIndex marks the channel
 * whose schedule is shown. setSelectedIndex stores the index and rebinds, and getView marks only
 * the matching row, so exactly one row looks selected.
 */
package com.calletro.genericapp.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.OSUtil;

import java.util.List;

/**
 * Channel column of the landscape tablet EPG: logo, name and the program on air; the channel
 * whose schedule is shown is marked as selected.
 */
public class NewTabletMultiChannelListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ChannelHolder> channels;
    /**
     * -1 means no channel is selected, because no position matches it.
     */
    private int selectedIndex = -1;

    public NewTabletMultiChannelListAdapter(Activity activity, List<ChannelHolder> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public ChannelHolder getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = OSUtil.getLayoutInflater(activity).inflate(R.layout.epg_new_tablet_channel_item, parent, false);
        }
        ChannelHolder holder = getItem(position);
        ((TextView) view.findViewById(R.id.epg_channel_name)).setText(holder.getChannel().getName());
        APProgram current = holder.getCurrentProgram();
        ((TextView) view.findViewById(R.id.epg_channel_now)).setText(current != null ? ChannelListAdapter.formatProgram(current) : "");
        ImageView logo = view.findViewById(R.id.epg_channel_logo);
        ImageHolder logoHolder = ImageHoldersUtil.createImageHolder(holder.getChannel(), null, "logo");
        if (logoHolder != null && logoHolder.getUrl() != null) {
            new CustomImageLoader(logo, logoHolder).loadImage();
        } else {
            // Clearing the image keeps a reused row from showing another channel's logo.
            CustomImageLoader.clear(logo);
        }
        // Both the selected and the activated state are set, so the row's background selector can
        // react to either one.
        view.setSelected(position == selectedIndex);
        view.setActivated(position == selectedIndex);
        return view;
    }
}
