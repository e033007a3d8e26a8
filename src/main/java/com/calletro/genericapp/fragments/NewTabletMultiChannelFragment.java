/*
 * Hosts the tablet multi-channel guide in landscape, with a NewTabletMultiChannelListFragment
 * child in the channels container and, beside it, a ScheduleFragment for the chosen channel in the
 * content container. The list fragment shows the first channel itself once loaded. Later taps go
 * through the click listener set here, which swaps the schedule and records the channel name that
 * onResume reports to analytics.
 */
package com.calletro.genericapp.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.NewTabletMultiChannelListAdapter;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.util.StringUtil;

public class NewTabletMultiChannelFragment extends Fragment {

    private View view;
    /**
     * The child fragment manager, so both inner fragments live and die with this one.
     */
    private FragmentManager supportFragmentManager;
    private String title;
    private String screenName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_multichannel_epg_fragment, container, false);
        setContent(view);
        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("title");
        }
        return view;
    }

    private void setContent(final View view) {
        // Locks the host activity to landscape each time the view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        NewTabletMultiChannelListFragment channelListFragment = NewTabletMultiChannelListFragment.newInstance(this);
        // channel list fragment
        supportFragmentManager.beginTransaction().replace(R.id.channels, channelListFragment).commit();
        view.findViewById(R.id.content_epg).setVisibility(View.VISIBLE);
        // commit() only schedules the transaction, so this listener is stored in time: the list
        // fragment applies it only when its channels arrive.
        channelListFragment.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NewTabletMultiChannelListAdapter channelListAdapter = channelListFragment.getChannelListAdapter();
                // Tapping the channel already shown does nothing, which avoids a needless schedule
                // fragment replacement.
                if (position != channelListAdapter.getSelectedIndex()) {
                    ChannelHolder selectedChannelHolder = channelListAdapter.getItem(position);
                    setCurrentContentFragment(selectedChannelHolder);
                    channelListAdapter.setSelectedIndex(position);

                    // update analytics screen name
                    if(selectedChannelHolder.getChannel()!=null
                            && StringUtil.isNotEmpty(selectedChannelHolder.getChannel().getName()))
                    {
                        // Kept for onResume, so returning to this screen reports the last chosen
                        // channel; a channel with no name leaves the previous value.
                        screenName = selectedChannelHolder.getChannel().getName();
                    }
                }
            }
        });
    }

    /**
     * Called by the list fragment for the initial channel and by the click handler; each call
     * replaces the content container with a new ScheduleFragment given the channel id and name.
     */
    protected void setCurrentContentFragment(ChannelHolder channelHolder) {
        Bundle bundle = new Bundle();
        bundle.putString("argument_channel_id", channelHolder.getChannel().getId());
        bundle.putString("argument_channel_name", channelHolder.getChannel().getName());
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        scheduleFragment.setArguments(bundle);
        supportFragmentManager.beginTransaction().replace(R.id.content_epg, scheduleFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the title alone until a named channel has been tapped, since screenName
        // starts null.
        if (StringUtil.isNotEmpty(screenName))
            AnalyticsAgentUtil.setScreenView(getActivity(),"Multichannel EPG", screenName, title);
        else
            AnalyticsAgentUtil.setScreenView(getActivity(),"Multichannel EPG", title);
    }
}
