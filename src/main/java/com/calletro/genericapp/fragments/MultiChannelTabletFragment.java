/*
 * Shows a tablet multi-channel programme guide: a channel list is loaded asynchronously, bound to
 * a ChannelListTabletAdapter, and then the tab strip, time bar and vertical time line are wired to
 * that list. Two repeating alarms keep it current, one every 30 minutes reloading the channel data
 * and one every minute revalidating the programme labels. The alarms reach this instance through
 * the static weak reference, which onCreate sets. onDestroy cancels the alarms, unregisters from
 * SlidingObservable and clears that reference, so a broadcast arriving afterwards finds it null
 * and does nothing.
 */
package com.calletro.genericapp.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.ChannelListAdapter;
import com.calletro.genericapp.adapters.ChannelListTabletAdapter;
import com.calletro.genericapp.helpers.SlidingObservable;
import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.loaders.ChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.genericapp.views.PagerSlidingTabStrip;
import com.calletro.genericapp.views.ScheduleTimeBar;
import com.calletro.genericapp.views.VerticalTimeLine;

import java.lang.ref.WeakReference;
import java.util.List;

public class MultiChannelTabletFragment extends Fragment {

    /**
     * Set only once a channel list arrives; update and updateProgramsLabels check its runtime type
     * to choose between rebuilding the content and refreshing it in place.
     */
    private BaseAdapter adapter;
    /**
     * Static so the static AlarmReceiver can reach the live fragment without holding it strongly;
     * null before onCreate and after onDestroy.
     */
    public static WeakReference<MultiChannelTabletFragment> fragment;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private PendingIntent alarmIntent2;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, the period of the full channel reload alarm.
     */
    private int REFRESH_TIME = 1000 * 60 * 30;
    /**
     * 1000 * 60 = 60,000 ms, the period of the programme label refresh alarm.
     */
    private int REFRESH_PROGRAM_LABEL_ON_TIME = 1000 * 60;
    private String title;
    private View view;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm manager must exist before setAlarmManager schedules anything below.
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        fragment = new WeakReference<>(MultiChannelTabletFragment.this);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        // Alarms are scheduled in onCreate rather than onResume, so they keep firing while the
        // fragment is paused, until onDestroy cancels them.
        setAlarmManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.multi_channel_tablet_epg, container, false);
        //Activate Software Rendering For This View
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The list is filled later from the loader callback, so the returned view may still be
        // empty at this point.
        setContent(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops further broadcasts; clearing the static reference then turns any
        // broadcast already on its way into a no-op.
        stopAlarmManager();
        SlidingObservable.getInstance().unregister();
        if (fragment != null) {
            fragment.clear();
            fragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgentUtil.setScreenView(getActivity(),"Multichannel EPG", title);

    }

    /**
     * Called from the loader callback right after the adapter is set, so the tab strip receives a
     * list view that already has its adapter.
     */
    private void initTabletScreen(final View viewLayout, ListView listView) {
        tabStrip = (PagerSlidingTabStrip) viewLayout.findViewById(R.id.vScheduleTabStrip);
        ScheduleTimeBar timeBar = (ScheduleTimeBar) viewLayout.findViewById(R.id.vScheduleTimeBar);
        final VerticalTimeLine timeLine = (VerticalTimeLine) viewLayout.findViewById(R.id.vTimeLine);
        final RelativeLayout nowButton = (RelativeLayout) viewLayout.findViewById(R.id.rlNowBtn);
        tabStrip.setTimeBar(timeBar);
        tabStrip.setListView(listView);
        tabStrip.setUnderlineColorResource(R.color.custom_tab_color);
        tabStrip.setIndicatorColorResource(R.color.custom_tab_color);
        tabStrip.setUnderlineHeight(2);
        tabStrip.setIndicatorHeight(6);

        //update view offsets
        SlidingObservable.getInstance().register(timeBar.getObserverInstance());
        // The time bar observer and the time line both follow scroll offsets through the shared
        // SlidingObservable; the unregister call in onDestroy is the counterpart.
        SlidingObservable.getInstance().register(timeLine);

        //add listener to see when time line is in view
        timeLine.setVisibilityListener(new ScheduleFragment.ItemVisibibleListener() {

            @Override
            public void onItemVisebleListener(boolean isVisible) {
                // The Now button is clickable only while the time line reports itself visible;
                // when it is hidden, the listener is removed and the image is made invisible but
                // keeps its space.
                if (isVisible) {
                    nowButton.setOnClickListener(nowBtnClick);
                    viewLayout.findViewById(R.id.ivChannelNowImage).setVisibility(View.VISIBLE);
                } else {
                    nowButton.setOnClickListener(null);
                    viewLayout.findViewById(R.id.ivChannelNowImage).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private final View.OnClickListener nowBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Looks the tab strip up again through the fragment's view field rather than using the
            // tabStrip field, then asks it to refresh its list.
            PagerSlidingTabStrip tab = (PagerSlidingTabStrip) view.findViewById(R.id.vScheduleTabStrip);
            tab.notifyDataSetChangedList();
            AnalyticsAgentUtil.logEvent("EPG: Now Button Clicked");
        }
    };


    private void setContent(final View view) {
        // The activity is captured here, so the callback checks the activity as it was when
        // loading started, not when the result is delivered.
        final FragmentActivity activity = getActivity();
        final ListView listView = (ListView) view.findViewById(R.id.lvChannelList);

        ChannelListLoader loader = new ChannelListLoader(new OnChannelListLoader() {

            @Override
            public void channelListLoaded(List<ChannelHolder> channelsList) {
                if (activity != null) {
                    // A fresh adapter replaces any earlier one, and initTabletScreen registers its
                    // observers again on each call.
                    adapter = new ChannelListTabletAdapter(activity, channelsList);
                    listView.setAdapter(adapter);
                    initTabletScreen(view, listView);
                }
            }
        });
        loader.loadChannelList();
    }

    /**
     * Full refresh, triggered by the 30-minute alarm.
     */
    private void update() {
        final FragmentActivity activity = getActivity();

        // Without an activity the fragment is detached, so the alarms are cancelled rather than
        // left to keep firing.
        if (activity == null) {
            stopAlarmManager();
        } else {
            if (adapter instanceof ChannelListAdapter) {
                setContent(view);
            } else {
                ChannelListLoader loader = new ChannelListLoader(new OnChannelListLoader() {

                    @Override
                    public void channelListLoaded(List<ChannelHolder> channelsList) {
                        // Pushes the reloaded list into the existing tablet adapter without
                        // re-running initTabletScreen.
                        if (activity != null && adapter != null) {
                            ((ChannelListTabletAdapter) adapter).update(channelsList);
                        }
                    }
                });
                loader.loadChannelList();
            }
        }
    }

    /**
     * Minute tick that re-evaluates the current programmes without reloading data; it does nothing
     * until the adapter exists.
     */
    private void updateProgramsLabels() {

        if (getActivity() == null) {
            stopAlarmManager();
        } else if (adapter != null) {
            if (adapter instanceof ChannelListAdapter) {
                adapter.notifyDataSetChanged();
            } else {
                ((ChannelListTabletAdapter) adapter).validate();
            }
        }
    }

    private void setAlarmManager() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, AlarmReceiver.class);
            intent.setAction("intent_extra_change_all");
            // Both PendingIntents use request code 0 but differ by action, and intents that differ
            // by action give distinct PendingIntents, so the second does not replace the first.
            alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
            // ELAPSED_REALTIME counts from boot and does not wake the device; the first delivery
            // comes one full period after scheduling.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + REFRESH_TIME,
                    REFRESH_TIME, alarmIntent);

            Intent intent2 = new Intent(activity, AlarmReceiver.class);
            intent2.setAction("intent_extra_change_program");
            alarmIntent2 = PendingIntent.getBroadcast(activity, 0, intent2, 0);


            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                            REFRESH_PROGRAM_LABEL_ON_TIME,
                    REFRESH_PROGRAM_LABEL_ON_TIME, alarmIntent2);
        }
    }

    /**
     * Each cancel is guarded, so calling this before the alarms were set, or calling it twice,
     * does nothing extra.
     */
    private void stopAlarmManager() {
        if (alarmManager != null && alarmIntent != null)
            alarmManager.cancel(alarmIntent);
        if (alarmManager != null && alarmIntent2 != null)
            alarmManager.cancel(alarmIntent2);
    }

    /**
     * Dispatches by action string: the change-all action runs update, the change-program action
     * runs updateProgramsLabels, and any other or empty action is ignored.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("intent_extra_change_all")) {
                        if (fragment != null) {
                            fragment.get().update();
                        }
                    } else if (action.equals("intent_extra_change_program")) {
                        if (fragment != null) {
                            fragment.get().updateProgramsLabels();
                        }
                    }
                }
            }
        }
    }
}
