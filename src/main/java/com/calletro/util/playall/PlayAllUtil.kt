/*
 * Starts full-screen playback of playables from a data-source URL or from a local list named by
 * key. The URL path loads through JSManager on the io scheduler and delivers on the main thread to
 * PlayAllFeedSubscriber, which filters video entries; load errors go to PlayAllErrorLogger. Both
 * paths end in playItems, which hands the list to a newly created player.
 */
package com.calletro.util.playall

import com.calletro.app.CustomApplication
import com.calletro.atom.model.APAtomEntry
import com.calletro.atom.model.APAtomFeed
import com.calletro.jspipes.JSManager
import com.calletro.plugin_manager.playersmanager.Playable
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager
import com.calletro.util.FavoritesClientUtil
import rx.android.schedulers.AndroidSchedulers
import java.util.Collections

object PlayAllUtil {

    fun playAllDS(dsUrl: String?, shuffle: Boolean) {
        if (dsUrl != null) {
            playAllFeed(dsUrl, shuffle)
        }
    }

    fun playAllLocal(key: String?, shuffle: Boolean) {
        if (key != null) {
            val localItems = PlayAllLocalHelper.getLocalItems(key)
            playItems(localItems, shuffle)
        }
    }

    private fun playAllFavorites(shouldShuffle: Boolean) {
        val list = FavoritesClientUtil.getFavoritesPlayableArray()
        playItems(list, shouldShuffle)
    }

    private fun playAllFeed(dsurl: String, shouldShuffle: Boolean) {
        JSManager.getInstance().get(dsurl)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlayAllFeedSubscriber(shouldShuffle), PlayAllErrorLogger)

    }

    /**
     * Entries of any type other than VIDEO are dropped; a null feed or null entry list gives an
     * empty list.
     */
    internal fun filterToPlayableEntries(result: APAtomFeed?): List<Playable> {
        val playableList = mutableListOf<Playable>()
        if (result != null && result.entries != null) {
            result.entries?.forEach { entry ->
                if (entry.type == APAtomEntry.Type.VIDEO) {
                    playableList.add(entry.playable)
                }
            }
        }
        return playableList
    }

    fun playItems(playableArray: List<Playable>?, shouldShuffle: Boolean) {
        // A null or empty list starts no player.
        if (playableArray != null && !playableArray.isEmpty()) {
            if(shouldShuffle){
                // Shuffles the caller's list in place, so the list passed in must be mutable or
                // the call throws.
                Collections.shuffle(playableArray)
            }
            val playerManager = PlayersManager.getInstance().createPlayer(playableArray, CustomApplication.getAppContext())
            playerManager.playInFullscreen(null, 333, CustomApplication.getAppContext())
        }

    }
}
