/*
 * Binds the phone EPG channel list: each row shows a channel's logo and name, the program on air
 * with a 0–100 progress bar, and the next program. getView takes everything from the ChannelHolder
 * at that position, so a recycled row only needs its views overwritten. Every branch sets a value,
 * so no state from the row's previous channel leaks through. formatProgram builds the "start time
 * name" label and is shared with NewTabletMultiChannelListAdapter.
 */
package com.calletro.genericapp.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.genericapp.views.CustomProgressBar;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;

import java.util.List;

/**
 * Phone channel list: per channel its logo and name, the program on air with its progress, and the
 * next program. Rows are rebuilt from the data on every bind, so notifyDataSetChanged refreshes the
 * now/next labels.
 */
public class ChannelListAdapter extends BaseAdapter {

    private final GenericBaseFragmentActivity activity;
    private final List<ChannelHolder> channels;
    /**
     * Height in pixels given to newly inflated rows; 0 or less keeps the layout's own height.
     */
    private final int rowHeight;

    public ChannelListAdapter(GenericBaseFragmentActivity activity, List<ChannelHolder> channels, double rowHeight) {
        this.activity = activity;
        this.channels = channels;
        // The double height is truncated, e.g. 72.9 becomes 72.
        this.rowHeight = (int) rowHeight;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public ChannelHolder getItem(int position) {
        return channels.get(position);
    }

    /**
     * The channel id when it is numeric (the channel list opens the schedule by this id), else the
     * position.
     */
    @Override
    public long getItemId(int position) {
        String id = getItem(position).getChannel().getId();
        try {
            // For example, an id of "42" gives 42, while "abc" falls back to the row position.
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = OSUtil.getLayoutInflater(activity).inflate(R.layout.epg_channel_list_item, parent, false);
            // The height is applied only when a row is first inflated; recycled rows already carry
            // these params.
            if (rowHeight > 0) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
        }
        ChannelHolder holder = getItem(position);

        TextView name = view.findViewById(R.id.epg_channel_name);
        name.setText(holder.getChannel().getName());

        ImageView logo = view.findViewById(R.id.epg_channel_logo);
        ImageHolder logoHolder = ImageHoldersUtil.createImageHolder(holder.getChannel(), null, "logo");
        // With no logo URL the image is cleared, so a recycled row does not keep the previous
        // channel's logo.
        if (logoHolder != null && logoHolder.getUrl() != null) {
            new CustomImageLoader(logo, logoHolder).loadImage();
        } else {
            CustomImageLoader.clear(logo);
        }

        TextView now = view.findViewById(R.id.epg_channel_now);
        CustomProgressBar progress = view.findViewById(R.id.epg_channel_progress);
        APProgram current = holder.getCurrentProgram();
        if (current != null) {
            now.setText(formatProgram(current));
            // The bar is set on a 0–100 scale, matching the value from
            // APProgramDateUtils.getProgress.
            progress.setMax(100);
            progress.setProgress(APProgramDateUtils.getProgress(current));
            progress.setVisibility(View.VISIBLE);
        } else {
            // The text is emptied and the bar hidden (INVISIBLE keeps its space) so a reused row
            // shows no stale program and the row layout does not shift.
            now.setText("");
            progress.setVisibility(View.INVISIBLE);
        }

        TextView next = view.findViewById(R.id.epg_channel_next);
        APProgram nextProgram = holder.getNextProgram();
        next.setText(nextProgram != null ? formatProgram(nextProgram) : "");
        return view;
    }

    static String formatProgram(APProgram program) {
        // The start time is formatted from the parsed starts_at string, followed by two spaces and
        // the program name, e.g. "20:15  News" for a program starting at 20:15.
        return GenericDateUtil.parseProgramTime(DateUtil.getOrderDate(program.getStarts_at())) + "  " + program.getName();
    }
}
