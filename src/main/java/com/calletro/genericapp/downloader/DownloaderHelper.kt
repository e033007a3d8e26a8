/*
 * Decides what a download tap does for one content item, held as either an APAtomEntry or an
 * APVodItem, and drives the downloader plugin to match. processDownloadRequest is the entry point.
 * When the plugin already has the item, it toggles it off; otherwise it routes by model type and
 * price. A VOD item is first reloaded asynchronously, and the fetched item replaces the model
 * before the free or paid branch runs. Paid items go through the login plugin when it reports them
 * locked, or, for VOD items only, through the storefront.
 */
package com.calletro.genericapp.downloader

import android.content.Context
import android.net.Uri

import com.calletro.atom.model.APAtomEntry
import com.calletro.downloader.DownloadState
import com.calletro.downloader.DownloaderUtil
import com.calletro.genericapp.components.model.ComponentMetaData
import com.calletro.interfaces.Downloader
import com.calletro.loader.image.ImageLoader
import com.calletro.loader.json.APVodItemLoader
import com.calletro.model.APVodItem
import com.calletro.plugin_manager.login.LoginContract
import com.calletro.plugin_manager.login.LoginManager
import com.calletro.storefront.StoreFrontUtil
import com.calletro.storefront.calledviewhandlers.StoreFrontDownloaderHandler
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.asynctask.AsyncTaskListener
import com.calletro.util.serialization.SerializationUtils

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class DownloaderHelper(
    val holder: ImageLoader.ImageHolder?,
    val metaData: ComponentMetaData?
) {
    private val DOWNLOADABLE_KEY = "is_downloadable"
    private val HQME_KEY = "hqme"
    private val MODEL_KEY = "model_key"
    private val EXPIRATION_DATE = "download_expiration_date"

    /**
     * Restored from the holder in init and replaced by setModel. Every getter below dispatches on
     * its runtime type and falls back to an empty string or false for any other type.
     */
    private var model: Serializable? = null

    init {
        model = holder?.getSerializable(MODEL_KEY)
    }

    fun setModel(model: Serializable) {
        this.model = model
        // Writing it back under MODEL_KEY lets a later DownloaderHelper built on the same holder
        // restore this model in its init block.
        holder?.setSerializable(MODEL_KEY, model, model::class.java.getName())
    }


    private fun getSourceUrl(): String {
        if (model is APAtomEntry) {
            return (model as APAtomEntry).content.src ?: ""
        } else if (model is APVodItem) {
            return (model as APVodItem).stream_url ?: ""
        }
        return ""
    }

    private val TAG = "DownloaderHelper"
    /**
     * Computed once during construction, after init has read the model, so it reflects the
     * holder's model at that moment; setModel does not recompute it. Moving this declaration above
     * init would make it empty.
     */
    val title: String = getTitleFromModel()

    fun processDownloadRequest(context: Context) {

        // A null plugin means the request is ignored.
        val downloaderPlugin = DownloaderUtil.getDownloaderPlugin()

        //if the download exists then remove it
        //if not exists then process the download
        downloaderPlugin?.let {
            // Both a finished and an in-progress download count as existing, so a second tap on
            // the same item goes to remove.
            if (isDownloadExist(context, downloaderPlugin)) {
                remove(context, downloaderPlugin)
            } else {
                processDownload(context, downloaderPlugin)
            }
        }

    }

    /**
     * The cast requires a VOD model, which holds because only the isAPVodItem branch leads here.
     * The item id plus account and broadcaster ids from app properties key the load, and the
     * result arrives on the given listener.
     */
    private fun loadAPVodItem(asyncTaskListener: AsyncTaskListener<APVodItem>) {
        val model = model as APVodItem

        val atomEntryId = model.id
        val accountId = AppData.getProperty("accountId")
        val broadcasterId = AppData.getProperty("broadcasterId")

        val loader = APVodItemLoader(
            asyncTaskListener,
            atomEntryId,
            accountId,
            broadcasterId
        )
        loader.loadBean()
    }

    private fun getTitleFromModel(): String {
        if (model is APAtomEntry) {
            return (model as APAtomEntry).title ?: ""
        } else if (model is APVodItem) {
            return (model as APVodItem).title ?: ""
        }
        return ""
    }

    private fun isFree(): Boolean {
        if (model is APAtomEntry) {
            return (model as APAtomEntry).isFree
        } else if (model is APVodItem) {
            return (model as APVodItem).isFree
        }
        return false
    }

    private fun isDownloadExist(
        context: Context,
        downloaderPlugin: Downloader
    ): Boolean {
        val downloadState = downloaderPlugin.getDownloadState(context, id)
        return downloadState.state == DownloadState.State.STATE_COMPLETED ||
                downloadState.state == DownloadState.State.STATE_DOWNLOADING
    }

    /**
     * True only when the item's extensions mark it downloadable and any expiration date has not
     * yet passed.
     */
    fun isDownloadable(): Boolean {
        return isDownloadableExtension() && !isExpired()
    }

    private fun isExpired(): Boolean {
        if (model is APAtomEntry) {
            val extentions = (model as APAtomEntry).extensions
            if (extentions != null) {
                return isExpiredExtension(extentions)
            }
        } else if (model is APVodItem) {
            val extentions = (model as APVodItem).extensions
            if (extentions != null) {
                // VOD extensions are stored as a JSON string, so they are parsed into a map before
                // the expiration key is read; atom entry extensions are already a map.
                val asJson = SerializationUtils.fromJson(extentions, Map::class.java)
                return isExpiredExtension(asJson as Map<String, Any>)
            }
        }

        return false
    }

    private fun isExpiredExtension(extentions: Map<String, Any?>): Boolean {

        // A missing key means never expired. The value has no zone suffix, so SimpleDateFormat
        // reads it in the device default time zone. Expiry holds only once the current time is
        // strictly later.
        val expirationExtension = extentions[EXPIRATION_DATE] as String?

        expirationExtension?.let {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val expiredDate = formatter.parse(it)!!.time
            val currentDate = Date().time

            return currentDate > expiredDate
        }

        return false
    }

    val id: String
        get() {
            if (model is APAtomEntry) {
                return (model as APAtomEntry).id
            } else if (model is APVodItem) {
                return (model as APVodItem).id
            }
            return ""
        }

    private fun isDownloadableExtension(): Boolean {

        return if (model is APAtomEntry) {
            val extensions = (model as APAtomEntry).extensions
            // Either key may hold a Boolean or a string; a string counts only if Boolean.valueOf
            // accepts it, meaning "true" in any letter case. VOD items instead require hqme to
            // equal "true" exactly.
            getBooleanValue(extensions[DOWNLOADABLE_KEY]) ||
                    getBooleanValue(extensions[HQME_KEY])
        } else if (model is APVodItem) {
            (model as APVodItem).hqme == "true"
        } else {
            false
        }
    }

    private fun getSourceUri(): Uri? {

        return Uri.parse(getSourceUrl())
    }

    private fun getDataSourceMap(): HashMap<String, Any?> {
        val dataSourceHolder = HashMap<String, Any?>()
        // The holder is serialized into the map alongside a class tag, so a later reader of the
        // map can tell which model type produced it.
        val jsonHolder = SerializationUtils.toJson(holder, ImageLoader.ImageHolder::class.java)
        dataSourceHolder["holder"] = jsonHolder

        if (model is APAtomEntry) {
            dataSourceHolder["class"] = "APAtomEntry"
        } else if (model is APVodItem) {
            dataSourceHolder["class"] = "APVodItem"
        }

        return dataSourceHolder
    }

    private fun processPaidAtomEntry(
        context: Context,
        downloaderPlugin: Downloader
    ) {
        val loginPlugin = LoginManager.getLoginPlugin()

        // Only a locked item proceeds, to login. When the plugin is absent or the item is
        // unlocked, this method ends without starting a download.
        if (isLoginLocked(loginPlugin)) {
            //login first
            processLoginPlugin(context, downloaderPlugin, loginPlugin)
        }
    }

    private fun processPaidAPVodItemDownload(
        context: Context,
        downloaderPlugin: Downloader
    ) {
        val loginPlugin = LoginManager.getLoginPlugin()

        // Unlocked paid VOD items open the storefront, which receives the same title, id,
        // data-source map and URI that a direct download would pass.
        if (isLoginLocked(loginPlugin)) {
            //login plugin logic
            processLoginPlugin(context, downloaderPlugin, loginPlugin)
        } else {
            //storefront logic
            processStorefrontDownload(context)
        }
    }

    private fun processDownload(context: Context, downloaderPlugin: Downloader) {

        // VOD items are fetched first, so the free/paid decision and the source URL come from the
        // loaded item, which setModel stores before processAPVodItem runs.
        if (isAPVodItem()) {
            //we should load the APVodItem first
            loadAPVodItem(context, downloaderPlugin)
        } else {
            //we should use the APAtomEntry model
            processAtomEntry(context, downloaderPlugin)
        }
    }

    private fun loadAPVodItem(context: Context, downloaderPlugin: Downloader) {
        val asyncTaskListener = object : AsyncTaskListener<APVodItem> {

            override fun onTaskComplete(result: APVodItem) {
                setModel(result)
                processAPVodItem(context, downloaderPlugin)
            }

            override fun onTaskStart() {
                //do nothing
            }

            // Load failures are dropped, so the tap then has no visible effect.
            override fun handleException(e: Exception) {
                //do nothing
            }

        }

        loadAPVodItem(asyncTaskListener)
    }

    private fun isAPVodItem(): Boolean = model is APVodItem

    private fun processAtomEntry(context: Context, downloaderPlugin: Downloader) {
        if (isFree()) {
            download(context, downloaderPlugin)
        } else {
            processPaidAtomEntry(context, downloaderPlugin)
        }
    }

    private fun processAPVodItem(context: Context, downloaderPlugin: Downloader) {
        if (isFree()) {
            download(context, downloaderPlugin)
        } else {
            processPaidAPVodItemDownload(context, downloaderPlugin)
        }
    }

    private fun remove(
        context: Context,
        downloaderPlugin: Downloader
    ) {
        // Removal uses the same toggleDownload call as download, with the same title, id and
        // data-source map.
        downloaderPlugin.toggleDownload(context, title, id, getDataSourceMap(), getSourceUri())
    }

    private fun download(
        context: Context,
        downloaderPlugin: Downloader
    ) {
        val sourceUri = getSourceUri()
        // Uri.parse of an empty string yields a URI whose string form is empty. That is what an
        // unknown model type, or a missing src or stream_url, produces here.
        if (sourceUri == null || sourceUri.toString().isEmpty()) {
            APLogger.error(TAG, "Empty url was passed to download request. Exiting")
            return
        }

        downloaderPlugin.toggleDownload(
            context,
            title,
            id,
            getDataSourceMap(),
            sourceUri
        )
    }

    private fun getBooleanValue(value: Any?): Boolean {
        // Any type other than Boolean or String counts as false.
        if (null == value) return false
        return when (value) {
            is Boolean -> value
            is String -> java.lang.Boolean.valueOf(value)
            else -> false
        }
    }

    private fun isLoginLocked(loginPlugin: LoginContract?): Boolean {
        // A missing login plugin counts as unlocked.
        return (loginPlugin?.isItemLocked(model) ?: false)
    }

    private fun processLoginPlugin(
        context: Context,
        downloaderPlugin: Downloader,
        loginPlugin: LoginContract?
    ) {
        // The model is passed only when it is an APVodItem, otherwise null. Download runs only
        // after a successful login; a failed login ends the request.
        loginPlugin?.login(context, model as? APVodItem, null, object : LoginContract.Callback {
            override fun onResult(success: Boolean) {
                if (success) {
                    download(context, downloaderPlugin)
                }
            }
        })
    }

    private fun processStorefrontDownload(
        context: Context,
    ) {
        //storefront logic
        val storeFrontViewHandlerI = StoreFrontDownloaderHandler(
            context, title, id,
            getDataSourceMap(),
            getSourceUri()
        )
        // The cast holds because only the paid VOD path reaches this method.
        StoreFrontUtil.openStoreFrontWithPlayable(
            storeFrontViewHandlerI,
            model as APVodItem
        )
    }
}
