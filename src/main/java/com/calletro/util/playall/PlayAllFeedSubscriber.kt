/*
 * Casts the loaded result to a feed, keeps the playables of its video entries and passes them to
 * PlayAllUtil.playItems, shuffled if the constructor flag is set.
 */
package com.calletro.util.playall

import com.calletro.atom.model.APAtomFeed
import rx.functions.Action1

internal class PlayAllFeedSubscriber( private val shouldShuffle: Boolean) : Action1<Any> {
    override fun call(o: Any?) {
        val rootFeed = o as APAtomFeed
        val playableArray = PlayAllUtil.filterToPlayableEntries(rootFeed)
        PlayAllUtil.playItems(playableArray, shouldShuffle)
    }
}
