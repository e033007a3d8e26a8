/*
 * Shows one day of a channel's program guide as a scrolling list and keeps it pointed at the right
 * time. onCreate takes the channel and day and starts a one-minute repeating alarm, and
 * AlarmReceiver refreshes the adapter of the most recently created page through a static weak
 * reference. onCreateView loads the day's guide once, drops a leading program that began on
 * another day, and scrolls either to the program airing now or to an hour handed over by
 * ScheduleFragment. List scrolling tells ScheduleFragment's listener whether the current time is
 * on screen, and taps open the program dialog and log analytics.
 */
package com.calletro.genericapp.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.SchedulePageListAdapter;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulePageFragment extends Fragment  {

    private ListView list;
    private Date date;
    private String channelId;
    private SchedulePageListAdapter adapter;
    private List<APProgram> programs;
    private ScheduleFragment.ItemVisibibleListener itemVisibibleListener;
    /**
     * Created with the fragment, so the loader callback posts list updates to the looper of the
     * thread that constructed the fragment.
     */
    Handler handler = new Handler();
    /**
     * Hour of day to scroll to, set by setListStartHours; -1 means none was requested, in which
     * case a finished load scrolls to the current program.
     */
    private long listStartTime = -1;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * Alarm interval in milliseconds, which is one minute.
     */
    private int REFRESH_PROGRAM_LABEL_ON_TIME = 60000;
    private static String TAG = SchedulePageFragment.class.getSimpleName();
    /**
     * Most recently created page, read by AlarmReceiver; each onCreate overwrites it and each
     * onDestroy clears it.
     */
    public static WeakReference<SchedulePageFragment> fragment;

    public SchedulePageFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = getArguments().getString("channel_id");
        // A page restored by the pager gets its day from the arguments before its view loads.
        if (date == null) date = (Date) getArguments().getSerializable("day");
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        fragment = new WeakReference<SchedulePageFragment>(this);
        setAlarmReceiver();
    }

    // Schedules a repeating broadcast that refreshes the current program label
    private void setAlarmReceiver() {
        Intent alarmIntentLocal = new Intent(getActivity(), AlarmReceiver.class);
        alarmIntentLocal.putExtra("intent_extra_change_program", true);
        // Every page builds an equal intent with request code 0 and flags 0, so all pages get the
        // same PendingIntent; setRepeating replaces the single alarm, and cancelling it in any
        // page's onDestroy stops it for all pages.
        alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntentLocal, 0);
        // With ELAPSED_REALTIME the trigger time counts from boot, so 60000 ms has already passed
        // on a running device and the first broadcast comes at once, followed by one every minute.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, REFRESH_PROGRAM_LABEL_ON_TIME, REFRESH_PROGRAM_LABEL_ON_TIME, alarmIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.schedule_page_layout, container,
                false);
        list = (ListView) v.findViewById(R.id.lvEpgList);
        // Divider colour and height apply unless the app is multi-channel on a tablet; the height
        // uses the same pixel-to-dp division as ScheduleFragment's bottom line, so a 2dp dimension
        // at density 3.0 gives 6px, then 2px.
        if (!GenericAppConfigurationUtil.isMultiChannel() || !APUIUtils.shouldUseTabletBehavior()) {
            Resources resources = CustomApplication.getAppContext().getResources();
            list.setDivider(new ColorDrawable(resources.getColor(R.color.epg_cell_divider_color)));
            float scale = (resources.getDisplayMetrics().density);
            float dimension = resources.getDimension(R.dimen.schedule_row_list_divider_height);
            list.setDividerHeight((int) (dimension / scale));
        }

        // The guide is loaded only the first time a view is created; a recreated view reuses
        // programs and scrolls to the current program.
        if (programs == null) {
            APProgramsGuideLoader loader = new APProgramsGuideLoader(new AsyncTaskListener<APProgramsGuide>() {

                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(final APProgramsGuide apProgramsGuide) {

                    programs = apProgramsGuide.getPrograms();
                    if (programs != null && programs.size() > 0){
                        // Only a non-empty list is filtered, and at most one leading program is
                        // removed.
                        programs = filterProgramsStartedYesterday(programs);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            FragmentActivity activity = getActivity();
                            // The load can return after the fragment has been detached, in which
                            // case nothing is bound.
                            if(activity != null){
                                adapter = new SchedulePageListAdapter(activity, apProgramsGuide.getPrograms());
                                list.setAdapter(adapter);
                                // An hour handed over before the load finished takes precedence
                                // over jumping to the current program.
                                if (listStartTime == -1) {
                                    setListStartTime();
                                } else {
                                    setListStartHours(listStartTime);
                                }
                            }

                        }
                    });
                }

                @Override
                public void handleException(Exception e) {
                }
            }, channelId,
                    AppData.getProperty("accountId"), date);
            loader.loadBean();
        } else {
            adapter = new SchedulePageListAdapter(getActivity(), programs);
            list.setAdapter(adapter);
            setListStartTime();
        }

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Skipped while the list is at the top, before data arrives, or when no listener
                // is attached; ScheduleFragment attaches one only to the first page.
                if (programs != null && firstVisibleItem != 0 && itemVisibibleListener != null) {
                    long startTimeFirstItem = DateUtil.getOrderDate(programs.get(firstVisibleItem).getStarts_at())
                            .getTime();

                    APProgram endItemProgram;
                    try {
                        // The start of the program after the last visible row marks the end of the
                        // visible range; past the end of the list the access throws and the last
                        // visible row's start is used instead.
                        endItemProgram = programs.get(firstVisibleItem + visibleItemCount);
                    } catch (Exception e) {
                        endItemProgram = programs.get(firstVisibleItem + visibleItemCount - 1);
                    }

                    long stopTimeEndItem = DateUtil.getOrderDate(endItemProgram.getStarts_at())
                            .getTime();
                    long now = System.currentTimeMillis();
                    // Example: rows starting 10:00, 11:00 and 12:00 are visible and the next
                    // program starts 13:00; at 11:30 the listener gets true, at 13:10 it gets
                    // false.
                    if (stopTimeEndItem > now && now > startTimeFirstItem) {
                        itemVisibibleListener.onItemVisebleListener(true);

                    } else {
                        itemVisibibleListener.onItemVisebleListener(false);
                    }
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    final int position, long arg3) {
                // A tap before the load has bound an adapter does nothing.
                if(adapter == null){
                    return;
                }
                APProgram program = adapter.getItem(position);
                if (program == null) {
                    return;
                }

                Map<String, String> analit_targaet = new HashMap<String, String>();
                ImageLoader.ImageHolder holder = ImageHoldersUtil.createImageHolder(program,null, "");

                // The program dialog opens only when intermediate screens or the UI builder are
                // enabled; toggling a reminder there redraws the tapped row through
                // updatePosition.
                if (GenericAppConfigurationUtil.isIntermediateSupported() || GenericAppConfigurationUtil.isUIBuilder()) {
                    GenericAppUIUtil.showNewIntermediateDialog(getActivity(), v, null, holder, new OnReminderSetListener() {

                        @Override
                        public void onClicked(boolean isReminder) {
                            adapter.updatePosition(position);
                        }
                    }, GenericAppConstants.ReminderScreenType.EPG);
                }

                analit_targaet.put("Channel Name",AdaptersUtil.getChannelName(holder.getExtension("cell program channel id")));
                analit_targaet.put( "Program Name", holder.getTitle());

                // The tap is logged only on non-tablet devices, although the analytics map is
                // built in every case.
                if(!APUIUtils.shouldUseTabletBehavior()){
                    AnalyticsAgentUtil.logEvent("Channel List: Program Clicked",analit_targaet);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Rebinds existing rows when the page resumes; a page with no adapter yet is left alone.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The shared static reference is cleared even when a newer page has replaced it.
        if (fragment != null){
            fragment.clear();
            fragment = null;
        }
        if(alarmManager != null && alarmIntent != null){
            alarmManager.cancel(alarmIntent);
        }
        super.onDestroy();
    }

    /**
     * Overrides the "day" argument only when called before onCreate; the date is used by the
     * loader and by filterProgramsStartedYesterday.
     */
    public void setFragmentData(Date date) {
        this.date = date;
    }

    /**
     * Needs the view, since list is assigned in onCreateView.
     */
    public void setListStartTime(){
        list.setSelection(getIndexFromStartTime());
    }

    /**
     * Hour of day (0 to 23, local time via Date.getHours) of the program at index; 0 when no
     * programs are loaded.
     */
    private long getStartHourFromListIndex(int index) {
        if(programs == null || programs.isEmpty()){
            return 0;
        }
        return DateUtil.getOrderDate(programs.get(index).getStarts_at()).getHours();
    }

    /**
     * Called by ScheduleFragment on the page being left, using its first visible row.
     */
    public long getListStartHour(){
        return getStartHourFromListIndex(list.getFirstVisiblePosition());
    }

    // Index of the program that started last before now
    private int getIndexFromStartTime(){
        if(programs != null){
            for(int i=0;i<programs.size();i++){
                if(DateUtil.getOrderDate(programs.get(i).getStarts_at()).getTime() > System.currentTimeMillis()){
                    // Returns the row before the first program that starts in the future; starts
                    // at 09:00, 10:00 and 11:00 give 1 at 10:30. It gives -1 if the first program
                    // is still ahead, the last index if all have started, and 0 with no programs.
                    return i - 1;
                }
            }
            if(!programs.isEmpty()){
                return programs.size() - 1;
            }
        }

        return 0;
    }

    public void setListStartHours(long hour){
        // Stored first so a page whose data has not arrived yet applies the hour when its load
        // completes.
        listStartTime = hour;
        if(programs != null){
            for(int i=0;i<programs.size();i++){
                // Selects the row before the first program with a greater start hour; hour 14 with
                // programs at 13:00, 14:30 and 15:00 selects 14:30, and if no program is later the
                // list does not move.
                if(DateUtil.getOrderDate(programs.get(i).getStarts_at()).getHours() > hour){
                    list.setSelection(i - 1);
                    break;
                }
            }
        }
    }

    public void setItemVisibilityListener(ScheduleFragment.ItemVisibibleListener itemVisibibleListener) {
        this.itemVisibibleListener = itemVisibibleListener;
    }

    /**
     * Static and public with a no-argument constructor so the system can instantiate it for the
     * broadcast; it reaches a page only through the static weak reference.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        public AlarmReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().getBoolean("intent_extra_change_program") && fragment != null) {
                // Refreshes only the adapter of the most recently created page.
                SchedulePageListAdapter adapter = fragment.get().adapter;
                if (adapter != null) {
                    adapter.updatePosition(0);
                    Log.d(TAG, "Update schedule adapter");
                }
            }
        }
    }

    /**
     * Compares only the day of month (Date.getDate) of the first program's start with the page
     * date, so a program that began late on the 14th is removed from the page for the 15th. Later
     * entries are not checked, the list is changed in place, and date must already be set.
     */
    protected List<APProgram> filterProgramsStartedYesterday(List<APProgram> programs) {
        if (programs != null && programs.size() > 0) {
            final APProgram firstProgram = programs.get(0);

            final int dayOfStartedAt = DateUtil.getOrderDate(firstProgram.getStarts_at()).getDate();
            final int dayOfDateField = date.getDate();

            if (dayOfStartedAt != dayOfDateField) {
                programs.remove(0);
            }
        }
        return programs;
    }
}
