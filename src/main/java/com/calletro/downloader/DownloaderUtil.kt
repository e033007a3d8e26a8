/*
 * Helpers that tie the app to whichever general plugin implements Downloader. One finds that
 * plugin, one turns JSON holder strings into ImageHolder objects, and one finds the stored item
 * that matches a playable by id. getDownloadedPlayable asks the downloader for its holder list and
 * deserializes each entry. It then reads the model_key serializable and returns either the stored
 * VOD item itself or the playable of a stored atom entry.
 */
package com.calletro.downloader

import android.content.Context

import com.calletro.atom.model.APAtomEntry
import com.calletro.interfaces.Downloader
import com.calletro.loader.image.ImageLoader
import com.calletro.model.APVodItem
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.playersmanager.Playable
import com.calletro.util.serialization.SerializationUtils

import java.io.Serializable

object DownloaderUtil {

    /**
     * Each string is parsed as JSON into one ImageHolder, in input order; an empty list gives an
     * empty list.
     */
    fun convertImageHolder(holders: List<String>) : List<ImageLoader.ImageHolder> {
        val result = mutableListOf<ImageLoader.ImageHolder>()
        holders.map {
            val holder = SerializationUtils.fromJson(it, ImageLoader.ImageHolder::class.java)
            result.add(holder)
        }
        return result
    }

    fun getDownloaderPlugin() : Downloader? {
        // Only initiated GENERAL plugins are searched; the first whose instance implements
        // Downloader is returned, and null if none does.
        val plugins = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.GENERAL)
        plugins.let {
            for (plugin in it) {
                if (plugin.instance is Downloader) {
                    return plugin.instance
                }
            }
        }
        return null
    }

    // Match json items against a playable from an atom or vodList
    fun getDownloadedPlayable(context: Context, playable: Playable, downloader: Downloader): Playable? {
        val downloadItems = downloader.getHolderList(context, null)

        for (itemJson in downloadItems) {
            val modelKey = SerializationUtils.fromJson(itemJson, ImageLoader.ImageHolder::class.java)
                .getSerializable("model_key")

            // Items are checked in list order and the first id match wins; a VOD item is itself
            // the Playable, while an atom entry hands back its own playable.
            if (matchesVodItem(modelKey, playable)) return modelKey as Playable
            if (matchesAtomEntry(modelKey, playable)) return (modelKey as APAtomEntry).playable
        }
        return null
    }

    private fun matchesVodItem(modelKey: Serializable?, playable: Playable): Boolean {
        return modelKey is APVodItem && playable.playableId == modelKey.id
    }

    private fun matchesAtomEntry(modelKey: Serializable?, playable: Playable): Boolean {
        return modelKey is APAtomEntry && playable.playableId == modelKey.id
    }
}
