package com.calletro.controller;

import com.calletro.loader.json.APChannelLoader;
import com.calletro.loader.json.APVodItemLoader;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.player.PlayerLoaderI;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Gets a playable ready for a player. A playable that already has a stream URL is handed back as
 * it is; otherwise the item is loaded from the CMS by id (a channel through APChannelLoader,
 * anything else as a VOD item through APVodItemLoader). A free item that still has no stream URL
 * is reported through showMediaErroDialog; a paid one is handed back so the host can sell it.
 */
public class PlayerLoader {

    private static final String TAG = PlayerLoader.class.getSimpleName();

    private final PlayerLoaderI mHost;
    private final String mBroadcasterId;

    public PlayerLoader(PlayerLoaderI host) {
        this(host, AppData.getProperty("broadcasterId"));
    }

    public PlayerLoader(PlayerLoaderI host, String broadcasterId) {
        mHost = host;
        mBroadcasterId = broadcasterId;
    }

    public void loadItem() {
        Playable playable = mHost.getPlayable();
        if (playable != null && StringUtil.isNotEmpty(playable.getContentVideoURL())) {
            deliver(playable);
            return;
        }

        String itemId = mHost.getItemId();
        if (StringUtil.isEmpty(itemId)) {
            // Nothing to ask the CMS for.
            deliver(playable);
            return;
        }

        String accountId = AppData.getProperty("accountId");
        AsyncTaskListener<APModel> listener = new AsyncTaskListener<APModel>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APModel result) {
                deliver(result instanceof Playable ? (Playable) result : null);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "Failed to load item " + mHost.getItemId(), e);
                if (!mHost.isFinishing()) {
                    mHost.showMediaErroDialog();
                }
            }
        };

        if (playable instanceof APChannel) {
            new APChannelLoader(listener, itemId, accountId).loadBean();
        } else {
            new APVodItemLoader(listener, itemId, accountId, mBroadcasterId).loadBean();
        }
    }

    private void deliver(Playable playable) {
        if (mHost.isFinishing()) {
            return;
        }
        boolean playableOrSellable = playable != null
                && (StringUtil.isNotEmpty(playable.getContentVideoURL()) || !playable.isFree());
        if (playableOrSellable) {
            mHost.onItemLoaded(playable);
        } else {
            APLogger.warn(TAG, "Item " + mHost.getItemId() + " has no stream URL");
            mHost.showMediaErroDialog();
        }
    }
}
