/*
 * Shows a channel list filled by a ChannelListLoader callback and opens a ScheduleFragment for the
 * tapped channel. Two repeating alarms keep the list current: one reloads the channel data every
 * 30 minutes, and the other redraws program labels every minute. Both alarms broadcast to the
 * nested AlarmReceiver, which reaches the live instance through the static weak reference set in
 * onCreate and cleared in onDestroy. Alarms are scheduled in onCreate and again in onResume. They
 * are cancelled on a channel click, in onDestroy, and whenever a tick finds no activity attached.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.adapters.ChannelListAdapter;
import com.calletro.genericapp.adapters.ChannelListTabletAdapter;
import com.calletro.genericapp.helpers.SlidingObservable;
import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.loaders.ChannelListLoader;
import com.calletro.genericapp.utils.BrokerEventData;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListFragment extends Fragment {

    /**
     * Serves as both the first delay and the repeat interval, so the first reload comes one full
     * period after scheduling rather than at once.
     */
    private int REFRESH_TIME = 30 * 60 * 1000; // 30 minutes in milliseconds

    private int REFRESH_PROGRAM_LABEL_ON_TIME = 60 * 1000; // 1 minute

    /**
     * Null until the first load callback; update and updateProgramsLabels branch on its concrete
     * type.
     */
    private BaseAdapter adapter;

    private AlarmManager alarmManager;

    /**
     * Kept so stopAlarmManager can cancel the alarms; this one drives the full reload, and
     * alarmIntent2 drives the label refresh.
     */
    private PendingIntent alarmIntent;

    private PendingIntent alarmIntent2;

    private View view;

    private String title;

    /**
     * Static so AlarmReceiver, which holds no fragment of its own, can reach the current instance;
     * weak so a destroyed fragment is not kept alive by it.
     */
    public static WeakReference<ChannelListFragment> fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        fragment = new WeakReference<>(this);

        setAlarmManager();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsAgentUtil.setScreenView(getActivity(),"Multichannel EPG",title);

        // Restores the alarms that a channel click cancelled; setRepeating with an equal
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        setAlarmManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.channel_list_layout, container, false);

        setContent(view);

        Bundle bundle = getArguments();

        if(bundle != null){
            title = bundle.getString("title");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        stopAlarmManager();

        SlidingObservable.getInstance().unregister();

        // Nulling the shared reference makes AlarmReceiver drop ticks that arrive after
        // destruction.
        if (fragment != null) {
            fragment.clear();
            fragment = null;
        }

        super.onDestroy();
    }

    /**
     * Starts a load whose callback installs a new ChannelListAdapter sized by the small cell
     * height, then registers the click handler; update calls this again to rebuild the list from
     * scratch.
     */
    private void setContent(View view) {
        final GenericBaseFragmentActivity activity = (GenericBaseFragmentActivity) getActivity();

        final ListView listView = (ListView) view.findViewById(R.id.lvChannelList);

        ChannelListLoader loader = new ChannelListLoader(new OnChannelListLoader() {
            @Override
            public void channelListLoaded(List<ChannelHolder> list) {
                // The activity is captured when setContent ran; if it was null, the loaded list is
                // dropped and no adapter is set.
                if (activity != null) {
                    double height = GenericAppUIUtil.getSmallCellHeight(activity);

                    adapter = new ChannelListAdapter(activity, list, height);

                    listView.setAdapter(adapter);
                }
            }
        });

        loader.loadChannelList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String.valueOf turns a null channel name into the text "null" instead of
                // throwing.
                String channelName = String.valueOf(((ChannelListAdapter)adapter).getItem(position).getChannel().getName());

                // Alarms are cancelled when a channel opens. onResume schedules them again.
                stopAlarmManager();
                ScheduleFragment scheduleFragment = new ScheduleFragment();
                Bundle bundle = new Bundle();

                bundle.putString("argument_channel_id", String.valueOf(adapter.getItemId(position)));
                bundle.putString("argument_channel_name", channelName);

                scheduleFragment.setArguments(bundle);

                activity.getGenericAppFragmentManager().presentFragment(
                    scheduleFragment, activity.getFragmentContainerID(), true, NavigationMenuItem.Type.EPG);

                BrokerEventData brokerEventData = new BrokerEventData();
                brokerEventData.setChannelName(channelName);

                APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.icon,brokerEventData);

                Map<String, String> params = new HashMap<>();

                params.put("Channel Name", channelName);

                AnalyticsAgentUtil.logEvent("Channel List: Channel Clicked", params);
            }
        });
    }

    /**
     * Handles the 30-minute tick. Without an activity it cancels both alarms and returns. A phone
     * adapter is rebuilt through setContent; otherwise, including before any adapter exists, the
     * list is reloaded into the tablet adapter, and the callback skips an adapter that is still
     * null.
     */
    private void update() {
        if (getActivity() == null) {
            stopAlarmManager();
            return;
        }

        if (adapter instanceof ChannelListAdapter) {
            setContent(view);
        } else {
            ChannelListLoader loader = new ChannelListLoader(new OnChannelListLoader() {
                @Override
                public void channelListLoaded(List<ChannelHolder> list) {
                    if (adapter != null) {
                        ((ChannelListTabletAdapter) adapter).update(list);
                    }
                }
            });

            loader.loadChannelList();
        }

    }

    /**
     * Handles the one-minute tick without reloading any data; before the first load sets an
     * adapter it does nothing.
     */
    private void updateProgramsLabels() {
        if (getActivity() == null) {
            stopAlarmManager();
            return;
        }

        if (adapter != null) {
            if (adapter instanceof ChannelListAdapter) {
                adapter.notifyDataSetChanged();
            } else {
                ((ChannelListTabletAdapter) adapter).validate();
            }
        }
    }

    /**
     * Uses the elapsed-realtime clock, which does not wake the device, and each alarm first fires
     * one interval from now. For example, at elapsed 100,000 ms the reload comes at 1,900,000 and
     * then every 1,800,000 after that.
     */
    private void setAlarmManager() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Intent intent = new Intent(activity, AlarmReceiver.class);

            intent.setAction("intent_extra_change_all");

            alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + REFRESH_TIME, REFRESH_TIME, alarmIntent);

            Intent intent2 = new Intent(activity, AlarmReceiver.class);

            intent2.setAction("intent_extra_change_program");

            // Same request code as alarmIntent but a distinct PendingIntent because the action
            // differs, so neither alarm replaces the other.
            alarmIntent2 = PendingIntent.getBroadcast(activity, 0, intent2, 0);

            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + REFRESH_PROGRAM_LABEL_ON_TIME, REFRESH_PROGRAM_LABEL_ON_TIME, alarmIntent2);
        }
    }

    private void stopAlarmManager() {
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }

        if (alarmManager != null && alarmIntent2 != null) {
            alarmManager.cancel(alarmIntent2);
        }
    }

    /**
     * Dispatches each alarm by its action to the fragment held in the static reference; any other
     * action is ignored.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("intent_extra_change_all")) {
                        // A null reference means onDestroy already ran, so the tick is dropped.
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
