/*
 * Maps a local-list key to playables: only "favorites" is recognised and returns the favorites
 * list, while any other key gives an empty list.
 */
package com.calletro.util.playall

import com.calletro.plugin_manager.playersmanager.Playable
import com.calletro.util.FavoritesClientUtil

object PlayAllLocalHelper {

    fun getLocalItems(key: String): List<Playable> {

        var localItems: List<Playable> = ArrayList()

        when (key) {
            "favorites" -> {
                localItems = FavoritesClientUtil.getFavoritesPlayableArray()
            }
        }

        return localItems
    }
}
