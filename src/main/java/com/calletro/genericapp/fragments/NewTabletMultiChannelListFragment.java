/*
 * Shows the channel list on the left of the tablet guide. onCreateView starts an asynchronous
 * channel load behind a progress bar. onChannelsLoaded then binds the adapter, applies the click
 * listener the parent stored through setClickListener, and tells the parent to show the first
 * channel.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.NewTabletMultiChannelListAdapter;
import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.loaders.ChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;

import java.util.List;

public class NewTabletMultiChannelListFragment extends Fragment {

    /**
     * The parent given to newInstance, held by this instance only.
     */
    private NewTabletMultiChannelFragment mEpgFragment;
    private ProgressBar mProgressBar;
    private ListView listview;
    private NewTabletMultiChannelListAdapter channelListAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public static NewTabletMultiChannelListFragment newInstance(NewTabletMultiChannelFragment epgFragment) {
        // Construction by the system after recreation skips this factory, which is why
        // onChannelsLoaded falls back to the parent fragment.
        NewTabletMultiChannelListFragment fragment = new NewTabletMultiChannelListFragment();
        fragment.mEpgFragment = epgFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_multichannel_list_fragment, container, false);
        listview = (ListView) view.findViewById(R.id.channels_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        new ChannelListLoader(new OnChannelListLoader() {
            @Override
            public void channelListLoaded(List<ChannelHolder> channelsList) {
                onChannelsLoaded(channelsList);
            }
        }).loadChannelList();

        return view;
    }

    public void onChannelsLoaded(List<ChannelHolder> channelsList) {
        // The load may finish after the fragment was removed, so the result is dropped unless the
        // fragment is still added.
        if (isAdded()) {
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);

            channelListAdapter = new NewTabletMultiChannelListAdapter(getActivity(), channelsList);
            // The listener is applied only here, so it must be set before the channels arrive; a
            // later setClickListener call does not reach the list view.
            listview.setOnItemClickListener(onItemClickListener);
            listview.setAdapter(channelListAdapter);

            // Recovers the parent after recreation, when newInstance was not used and the field is
            // null.
            if (mEpgFragment == null && getParentFragment() instanceof NewTabletMultiChannelFragment)
                mEpgFragment = (NewTabletMultiChannelFragment) getParentFragment();
            // Index 0 is shown and marked selected, so the parent's click handler ignores a tap on
            // the channel already displayed.
            mEpgFragment.setCurrentContentFragment(channelsList.get(0));
            channelListAdapter.setSelectedIndex(0);
        }
    }

    public NewTabletMultiChannelListAdapter getChannelListAdapter() {
        return channelListAdapter;
    }

    public void setClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
