/*
 * Lists the programs on now and next. onCreate binds the two lists, the progress view and the
 * empty view, and sets the next list's starting visibility from the intent. It wires the next
 * title as a toggle, shows the progress view and asks the live drawer loader to load, passing this
 * activity. The loader answers through onChannelDataLoaded, which hides the progress view, gives
 * each list a ProgramsAdapter and shows the empty text only when both lists are empty. Each row
 * shows a title, a start time for programs and an image, and it clicks through CellClickListener.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.loaders.livedrawer.LiveDrawerLoaderUtil;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The live drawer: what is on now on the app's channels and what comes next, as loaded by
 * LiveDrawerLoaderUtil's loader. Tapping a program acts as a program cell does (plays the live
 * channel, or toggles the reminder of a program to come). The "Next" section starts open only when
 * asked to (autoDisplayFuturePrograms); its title toggles it.
 */
public class LiveDrawerActivity extends GenericBaseFragmentActivity {

    /**
     * The intent extra that holds the boolean given to launchLiveDrawerActivity.
     */
    private static final String AUTO_DISPLAY_FUTURE_PROGRAMS = "auto_display_future_programs";

    private ListView nowList;
    private ListView nextList;
    private View progress;
    private TextView emptyView;

    public static void launchLiveDrawerActivity(Context context, boolean autoDisplayFuturePrograms) {
        Intent intent = new Intent(context, LiveDrawerActivity.class);
        intent.putExtra(AUTO_DISPLAY_FUTURE_PROGRAMS, autoDisplayFuturePrograms);
        // From an Activity for a result (336), as the other screens a link opens: a caller that
        // waits (the intro) hears of its closing.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops when super.onCreate has already finished the activity, so the views are never
        // looked up.
        if (isFinishing()) {
            return;
        }
        nowList = findViewById(R.id.live_drawer_now_list);
        nextList = findViewById(R.id.live_drawer_next_list);
        progress = findViewById(R.id.live_drawer_progress);
        emptyView = findViewById(R.id.live_drawer_empty);
        // Defaults to false, so the next list starts hidden when the extra is missing.
        nextList.setVisibility(getIntent().getBooleanExtra(AUTO_DISPLAY_FUTURE_PROGRAMS, false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.live_drawer_next_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible becomes GONE, and any other state becomes VISIBLE.
                nextList.setVisibility(nextList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // The progress view stays visible until onChannelDataLoaded hides it.
        progress.setVisibility(View.VISIBLE);
        LiveDrawerLoaderUtil.getLoaderClass().loadChannelsData(this);
    }

    /**
     * Called by the loader once every channel has answered.
     */
    public void onChannelDataLoaded(List<ImageHolder> now, List<ImageHolder> next) {
        // Results that arrive after the screen has begun closing are dropped.
        if (isFinishing()) {
            return;
        }
        progress.setVisibility(View.GONE);
        nowList.setAdapter(new ProgramsAdapter(now));
        nextList.setAdapter(new ProgramsAdapter(next));
        // The empty text shows only when both lists are null or empty. With nothing on now and two
        // programs next, it stays hidden.
        boolean empty = (now == null || now.isEmpty()) && (next == null || next.isEmpty());
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.live_drawer_layout;
    }

    @Override
    public int getFragmentContainerID() {
        // The container the base class presents fragments into, such as the offline screen.
        return R.id.live_drawer_content;
    }

    private class ProgramsAdapter extends BaseAdapter {
        private final List<ImageHolder> holders;

        ProgramsAdapter(List<ImageHolder> holders) {
            // A null list becomes an empty one, so getCount returns 0 and the list shows no rows.
            this.holders = holders != null ? holders : new ArrayList<ImageHolder>();
        }

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public ImageHolder getItem(int position) {
            return holders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Every field below is set again on each bind, so a recycled row
            // never keeps an earlier program's text, time or image.
            View view = convertView;
            if (view == null) {
                view = OSUtil.getLayoutInflater(LiveDrawerActivity.this).inflate(R.layout.live_drawer_item, parent, false);
            }
            ImageHolder holder = getItem(position);
            ((TextView) view.findViewById(R.id.live_drawer_item_title)).setText(holder.getTitle());
            String time = "";
            // Only an APProgram under MODEL_KEY yields a time. Any other model leaves the time
            // empty.
            Serializable model = holder.getSerializable(ImageHoldersUtil.MODEL_KEY);
            if (model instanceof APProgram) {
                // The start time goes through DateUtil.getOrderDate before GenericDateUtil formats
                // it for display.
                time = GenericDateUtil.parseProgramTime(DateUtil.getOrderDate(((APProgram) model).getStarts_at()));
            }
            ((TextView) view.findViewById(R.id.live_drawer_item_time)).setText(time);
            ImageView image = view.findViewById(R.id.live_drawer_item_image);
            if (StringUtil.isNotEmpty(holder.getUrl())) {
                new CustomImageLoader(image, holder).loadImage();
            } else {
                // Clears the image so a recycled row does not keep the previous picture.
                CustomImageLoader.clear(image);
            }
            // A new listener is set on each bind, so a tap acts on the holder the row shows now.
            view.setOnClickListener(new CellClickListener(LiveDrawerActivity.this, view, holder, null));
            return view;
        }
    }
}
