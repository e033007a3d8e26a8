/*
 * Builds the EPG channel list in two stages. First it works out the ordered ids and names, from
 * the order category or the single-channel properties. Then loadChannels fires a channel request
 * and a guide request per channel and counts the answers. Results go into arrays by position, so
 * the order in which answers arrive does not matter. Provided each request answers once, the
 * listener is called once per loadChannelList, even when everything fails or nothing is
 * configured.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APChannelLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the app's channels for the EPG: the children of the channel-order category (extension
 * "channels_order_category_id" of the broadcaster, else of the app), whose ui_tag is the channel
 * id, or the single channel (property "singleChannelId") when there is no such category. For each
 * channel it loads the channel and today's guide, then reports all of them in category order. A
 * channel that fails to load keeps the id and name from the category; a failed guide is empty.
 */
public class ChannelListLoader {

    private static final String TAG = ChannelListLoader.class.getSimpleName();
    private static final String CHANNELS_ORDER_CATEGORY_ID = "channels_order_category_id";

    private final OnChannelListLoader listener;

    public ChannelListLoader(OnChannelListLoader listener) {
        this.listener = listener;
    }

    public void loadChannelList() {
        final String accountId = AppData.getProperty("accountId");
        String categoryId = getChannelOrderCategoryId();
        // With no order category there is at most one channel, from "singleChannelId"; with
        // neither set, the listener gets an empty list.
        if (StringUtil.isEmpty(categoryId)) {
            List<APChannel> channels = new ArrayList<>();
            String singleChannelId = AppData.getProperty("singleChannelId");
            if (StringUtil.isNotEmpty(singleChannelId)) {
                channels.add(newChannel(singleChannelId, AppData.getProperty("singleChannelName")));
            }
            loadChannels(channels, accountId);
            return;
        }
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APCategory category) {
                List<APChannel> channels = new ArrayList<>();
                // Only children with a non-empty ui_tag become channels; a category without
                // children gives an empty list.
                if (category != null && category.getChildren() != null) {
                    for (APCategory child : category.getChildren()) {
                        if (child != null && StringUtil.isNotEmpty(child.getUi_tag())) {
                            channels.add(newChannel(child.getUi_tag(), child.getName()));
                        }
                    }
                }
                loadChannels(channels, accountId);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "channel order category not loaded: " + e.getMessage());
                // A failed category load is reported as an empty channel list, so the listener is
                // not left waiting.
                loadChannels(new ArrayList<APChannel>(), accountId);
            }
        }, categoryId, accountId, AppData.getProperty("broadcasterId")).loadBean();
    }

    /**
     * The broadcaster's extension wins; the app extension is used when the broadcaster is missing
     * or its value is null or empty text. Returns null when neither has one.
     */
    private static String getChannelOrderCategoryId() {
        Object id = null;
        APBroadcaster broadcaster = AppData.getBroadcaster();
        if (broadcaster != null) {
            id = broadcaster.getExtension(CHANNELS_ORDER_CATEGORY_ID);
        }
        if (id == null || StringUtil.isEmpty(id.toString())) {
            id = AppData.getAPExtension(CHANNELS_ORDER_CATEGORY_ID);
        }
        return id != null ? id.toString() : null;
    }

    /**
     * A channel with only id and name; the list shows it when the full channel cannot be loaded.
     */
    private static APChannel newChannel(String id, String name) {
        APChannel channel = new APChannel();
        channel.setId(id);
        channel.setName(name);
        return channel;
    }

    /**
     * Two requests per channel; the listener is called once the last one has answered.
     */
    private void loadChannels(final List<APChannel> channels, String accountId) {
        final int count = channels.size();
        // No channels means no requests, so the counter below could never reach zero; the empty
        // list is reported directly.
        if (count == 0) {
            listener.channelListLoaded(new ArrayList<ChannelHolder>());
            return;
        }
        // Each slot starts as the bare channel and is replaced only by a successfully loaded one.
        final APChannel[] loadedChannels = channels.toArray(new APChannel[count]);
        @SuppressWarnings("unchecked")
        final List<APProgram>[] guides = new List[count];
        // A one-element array lets the anonymous callbacks share a counter. It starts at two
        // answers per channel: for 3 channels it starts at 6, and the list is built only when the
        // sixth answer arrives.
        final int[] pending = {count * 2};
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                // Only the answer that brings the counter to zero builds and reports the list;
                // earlier answers just decrement it.
                if (--pending[0] == 0) {
                    List<ChannelHolder> holders = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        holders.add(new ChannelHolder(loadedChannels[i], guides[i]));
                    }
                    listener.channelListLoaded(holders);
                }
            }
        };
        // One date for all guide requests, so every channel's guide is asked for the same day.
        Date today = new Date();
        for (int i = 0; i < count; i++) {
            final int index = i;
            final APChannel fallback = channels.get(i);
            new APChannelLoader(new AsyncTaskListener<APChannel>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(APChannel channel) {
                    // A loaded channel missing its id or name borrows it from the category entry;
                    // a null channel leaves the bare one in place.
                    if (channel != null) {
                        if (StringUtil.isEmpty(channel.getId())) {
                            channel.setId(fallback.getId());
                        }
                        if (StringUtil.isEmpty(channel.getName())) {
                            channel.setName(fallback.getName());
                        }
                        loadedChannels[index] = channel;
                    }
                    done.run();
                }

                @Override
                public void handleException(Exception e) {
                    APLogger.error(TAG, "channel " + fallback.getId() + " not loaded: " + e.getMessage());
                    // A failure still counts as an answer; skipping done.run would keep the
                    // counter above zero and the listener would never hear back.
                    done.run();
                }
            }, fallback.getId(), accountId).loadBean();

            new APProgramsGuideLoader(new AsyncTaskListener<APProgramsGuide>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(APProgramsGuide guide) {
                    guides[index] = guide != null ? guide.getPrograms() : null;
                    done.run();
                }

                @Override
                public void handleException(Exception e) {
                    // A failed guide leaves its slot null and still counts down.
                    APLogger.error(TAG, "guide of channel " + fallback.getId() + " not loaded: " + e.getMessage());
                    done.run();
                }
            }, fallback.getId(), accountId, today).loadBean();
        }
    }
}
