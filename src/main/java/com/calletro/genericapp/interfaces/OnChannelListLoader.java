package com.calletro.genericapp.interfaces;

import com.calletro.genericapp.viewholders.ChannelHolder;

import java.util.List;

/**
 * Gets the app's channels, in the channel-order category's order, once ChannelListLoader has them.
 */
public interface OnChannelListLoader {
    void channelListLoaded(List<ChannelHolder> list);
}
