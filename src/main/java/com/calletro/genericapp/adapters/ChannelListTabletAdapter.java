/*
 * Builds rows for the older tablet EPG grid: a channel column plus a horizontally scrolling strip
 * with the day's programs placed by start time and length. Each new row's ProgramRowView is
 * registered with the SlidingObservable singleton so it scrolls with the others. The adapter also
 * registers its own observer, which records the last shared scroll position in sharedScrollX; each
 * bind posts a scroll to that value so recycled or new rows line up with the rest. Clicking a
 * program opens the intermediate dialog, and setting a reminder rebinds all rows.
 */
package com.calletro.genericapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.helpers.SlidingObservable;
import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.genericapp.views.ParalellScrollView;
import com.calletro.genericapp.views.ScheduleTimeBar;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;

import java.util.Date;
import java.util.List;

/**
 * Rows of the old tablet EPG grid: the channel column (logo and name) and the channel's programs
 * of today laid out on the time axis, in a horizontal scroller that scrolls together with the time
 * bar and the other rows (SlidingObservable). The program on air is highlighted; tapping a
 * program shows its details and reminder button.
 */
public class ChannelListTabletAdapter extends BaseAdapter {

    /**
     * Background of an ordinary program cell.
     */
    private static final int COLOR_PROGRAM = 0xFF3A3A3A;
    /**
     * Background of the cell whose program DateUtil reports as currently running.
     */
    private static final int COLOR_PROGRAM_ON_AIR = 0xFF1565C0;

    private final Activity activity;
    private List<ChannelHolder> channels;
    /**
     * The scroll position the rows share, so that new rows open where the others are.
     */
    private int sharedScrollX;

    /**
     * Only scroll updates matter here; page, fling and listener callbacks are ignored because the
     * rows always show today.
     */
    private final Observer scrollTracker = new Observer() {
        @Override
        public void updateScrollPosition(int position, boolean smooth) {
            sharedScrollX = position;
        }

        @Override
        public void updatePageState(Date date) {
        }

        @Override
        public void horizontalFling(int velocity) {
        }

        @Override
        public void setScrollListener(IScrollListener listener) {
        }
    };

    public ChannelListTabletAdapter(Activity activity, List<ChannelHolder> channels) {
        this.activity = activity;
        this.channels = channels;
        // Registering here means sharedScrollX follows the shared scroll from the moment the
        // adapter exists.
        SlidingObservable.getInstance().register(scrollTracker);
    }

    /**
     * Shows a newly loaded channel list.
     */
    public void update(List<ChannelHolder> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    /**
     * Redraws the rows, so the highlight moves to the programs on air now.
     */
    public void validate() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        // The row is cast to LinearLayout because the program strip is appended to it as a
        // weighted child.
        LinearLayout row = (LinearLayout) convertView;
        ProgramRowView programs;
        if (row == null) {
            row = (LinearLayout) OSUtil.getLayoutInflater(activity).inflate(R.layout.epg_channel_tablet_item, parent, false);
            // Each new row gets its own strip, which takes the width left over by the channel
            // column (width 0, weight 1).
            programs = new ProgramRowView(activity, null);
            row.addView(programs, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            // Only new strips are registered; a recycled row's strip is already registered from
            // when it was created.
            SlidingObservable.getInstance().register(programs.getObserverInstance());
        } else {
            // The strip was added last when the row was built, so it is always the row's last
            // child.
            programs = (ProgramRowView) row.getChildAt(row.getChildCount() - 1);
        }
        ChannelHolder holder = getItem(position);
        ((TextView) row.findViewById(R.id.epg_channel_name)).setText(holder.getChannel().getName());
        ImageView logo = row.findViewById(R.id.epg_channel_logo);
        ImageHolder logoHolder = ImageHoldersUtil.createImageHolder(holder.getChannel(), null, "logo");
        if (logoHolder != null && logoHolder.getUrl() != null) {
            new CustomImageLoader(logo, logoHolder).loadImage();
        } else {
            CustomImageLoader.clear(logo);
        }
        // Rebuilding the cells on every bind also refreshes the on-air highlight.
        programs.setPrograms(holder.getPrograms());
        final ProgramRowView target = programs;
        // The scroll is posted so it runs after the row has been attached and laid out, when the
        // strip's content width is known.
        programs.post(new Runnable() {
            @Override
            public void run() {
                target.scrollTo(sharedScrollX, 0);
            }
        });
        return row;
    }

    /**
     * Wraps the program in an image holder for the dialog; the cell serves as the dialog's anchor
     * view.
     */
    private void onProgramClicked(View cell, APProgram program) {
        ImageHolder holder = ImageHoldersUtil.createProgramHolder(program, null, "");
        GenericAppUIUtil.showNewIntermediateDialog(activity, cell, cell, holder, new OnReminderSetListener() {
            @Override
            public void onClicked(boolean isReminder) {
                // Rebinds every row so the changed reminder state is shown.
                notifyDataSetChanged();
            }
        }, GenericAppConstants.ReminderScreenType.EPG);
    }

    /**
     * A channel's programs on the day's time axis (ScheduleTimeBar.getHourWidth per hour).
     */
    private class ProgramRowView extends ParalellScrollView {

        ProgramRowView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void initContainerLayout(Context context) {
            // The pixel scale comes from the time bar, so cells line up with its hour marks.
            HOUR_IN_PIXELS = ScheduleTimeBar.getHourWidth();
            MINUTE_IN_PIXELS = HOUR_IN_PIXELS / 60f;
            BACKGROUND_COLOR = Color.BLACK;
            setHorizontalScrollBarEnabled(false);
            mItemContainer = new RelativeLayout(context);
            // The container spans a whole day, e.g. 24 × 120 = 2880 px at 120 px per hour.
            addView(mItemContainer, new LayoutParams(24 * HOUR_IN_PIXELS, LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void updatePageState(Date date) {
            // The rows always show today.
        }

        void setPrograms(List<APProgram> programs) {
            // Old cells are removed first, since a recycled row still holds the previous channel's
            // programs.
            mItemContainer.removeAllViews();
            long dayStart = APProgramDateUtils.getDayStart(0).getTime();
            long dayEnd = APProgramDateUtils.getDayStart(1).getTime();
            for (final APProgram program : programs) {
                Date start = DateUtil.getOrderDate(program.getStarts_at());
                Date end = DateUtil.getOrderDate(program.getEnds_at());
                // Programs with an unparseable start or end, or that lie entirely outside today,
                // are skipped.
                if (start == null || end == null || end.getTime() <= dayStart || start.getTime() >= dayEnd) {
                    continue;
                }
                // Programs crossing midnight are clipped to today, e.g. one running 23:30–00:45
                // starts at 0 with 45 minutes of width.
                long from = Math.max(start.getTime(), dayStart);
                long to = Math.min(end.getTime(), dayEnd);
                // Milliseconds are cut to whole minutes before scaling; at 2 px per minute a
                // program at 10:30 has left = 630 × 2 = 1260.
                int left = (int) ((from - dayStart) / 60000L * MINUTE_IN_PIXELS);
                // Two pixels are taken off to leave a gap between neighbours, with at least 1 px
                // kept: a 45-minute program is 88 px wide, while a 1-minute program would be 0 and
                // becomes 1.
                int width = Math.max(1, (int) ((to - from) / 60000L * MINUTE_IN_PIXELS) - 2);

                TextView cell = new TextView(getContext());
                cell.setText(GenericDateUtil.parseProgramTime(start) + "\n" + program.getName());
                cell.setTextColor(Color.WHITE);
                cell.setSingleLine(false);
                cell.setMaxLines(2);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setPadding(8, 0, 8, 0);
                cell.setBackgroundColor(DateUtil.isProgramCurrentlyRunning(program) ? COLOR_PROGRAM_ON_AIR : COLOR_PROGRAM);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProgramClicked(v, program);
                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.leftMargin = left;
                mItemContainer.addView(cell, params);
            }
        }
    }
}
