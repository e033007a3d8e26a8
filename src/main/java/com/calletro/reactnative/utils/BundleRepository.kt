/*
 * Downloads React Native JavaScript bundles through a Retrofit ContentService and caches them as
 * files in the app's private files directory. Each URL maps to a file name by URL-encoding it and
 * appending .js when missing. The same name also gives the local path, so saves and lookups agree.
 * fetchAllReactNativeBundles downloads the bundle of every React Native plugin. The path helpers
 * report the local path through success or error callbacks: one always downloads, the other reuses
 * a saved file first.
 */
package com.calletro.reactnative.utils

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.calletro.di.network.NetworkModule
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class BundleRepository(
    var context: Context
) {
    /**
     * Built once per repository from the Retrofit instance that NetworkModule creates for this
     * context.
     */
    var service:ContentService = NetworkModule(context).run {
        val retrofit = createRetrofit()

        createContentService(retrofit)
    }

    fun fetchAllReactNativeBundles() {

        // Runs on GlobalScope's default dispatcher. Each download suspends until it finishes, so
        // bundles are fetched one after another, type by type.
        GlobalScope.launch {
            Plugin.Type.values().forEach { type ->
                fetchReactNativeBundlesByType(type)
            }
        }
    }

    suspend fun fetchReactNativeBundlesByType(type: Plugin.Type) {
        PluginManager.getInstance().pluginsMap[type]?.let { list ->

            list.filter {
                it.isRNPlugin && it.reactBundleUrl != null
            }.forEach {
                fetchReactNativeBundle(it.reactBundleUrl)
            }
        }
    }

    /**
     *  return name of the saved file in file system, or null if fetching failed
     *  @param bundleURL - URL link
     */
    suspend fun fetchReactNativeBundle(bundleURL: String): String? = suspendCoroutine { cont ->

        mapToFileName(bundleURL)?.let { fileName ->

            GlobalScope.launch {
                // The download runs in its own GlobalScope coroutine. It resumes the caller with
                // the file name, or with null on any exception, including write failures in
                // saveBundle.
                try {
                    val contentStr = service.getStringContent(bundleURL)
                    saveBundle(fileName, contentStr)
                    cont.resume(fileName)
                }catch (e:Exception){
                    Log.e(this.javaClass.simpleName,
                        "Fetching ${bundleURL} has failed sue to: ${e.localizedMessage}")
                    cont.resume(null)
                }
            }

        }
    }

    fun isReactNativeBundleSaved(bundleURL: String?): Boolean {
        // A null URL maps to a file literally named null in the files directory.
        with(File(mapToLocalFilePath(mapToFileName(bundleURL)))){
            if(exists()){
                return true
            }
        }

        return false
    }

    /**
     * Launched on Main, so success or error is called on the main thread after the download
     * completes.
     */
    fun fetchReactNativeBundlePathAsync(bundleURL: String, success: (String) -> Unit, error: (Exception) -> Unit): Job = GlobalScope.launch(Dispatchers.Main){

        fetchReactNativeBundlePath(bundleURL, success, error)

    }

    suspend fun fetchReactNativeBundlePath(bundleURL: String, success: (String) -> Unit, error: (Exception) -> Unit) {
        // Always downloads and overwrites any saved copy. The download runs in a separate
        // coroutine, and await suspends without blocking the main thread.
        val deferred = GlobalScope.async {
            fetchReactNativeBundle(bundleURL)
        }

        deferred.await()?.let {
            success(mapToLocalFilePath(mapToFileName(bundleURL)))
        } ?: error(Exception("Could not download the bundle from $bundleURL"))

    }

    fun getExistingReactNativeBundlePathAsync(bundleURL: String, success: (String) -> Unit, error: (Exception) -> Unit): Job = GlobalScope.launch(Dispatchers.Main) {
        getExistingReactNativeBundlePath(bundleURL, success, error)
    }

    suspend fun getExistingReactNativeBundlePath(bundleURL: String, success: (String) -> Unit, error: (Exception) -> Unit) {

        // A saved file is reported at once without checking its content. Only a missing file
        // triggers a download.
        if(isReactNativeBundleSaved(bundleURL)){
            success(mapToLocalFilePath(mapToFileName(bundleURL)))
        }else{
            val deferred = GlobalScope.async {
                fetchReactNativeBundle(bundleURL)
            }

            deferred.await()?.let {
                success(mapToLocalFilePath(mapToFileName(bundleURL)))
            } ?: error(Exception("Could not download the bundle from $bundleURL"))
        }
    }

    /**
     *  save data to file
     */
    @Throws(IOException::class)
    fun saveBundle(
        filename: String,
        stringToWrite: String
    ) {
        val file = File(mapToLocalFilePath(filename))
        // Replaces any existing file, writing UTF-8, and use closes the writer even when the write
        // throws.
        file.bufferedWriter().use { out ->
            out.write(stringToWrite)
        }
    }

    /**
     * return link of file in file system
     */
    fun mapToLocalFilePath(filename: String?): String {
        return "${context.filesDir.path}/${filename}"
    }

    /**
     * return name file from link
     */
    fun mapToFileName(bundleURL: String?) =
        bundleURL?.let {
            var fileName = URLEncoder.encode(it, "UTF-8")
            if (!fileName.endsWith(".js")) {
                fileName = "${fileName}.js"
            }

            fileName
        }

}

/**
 * Makes a Volley GET request for this string used as a URL and forwards the VolleyError as the
 * Exception. The request is not queued here.
 */
fun String.request(success: (String) -> Unit, error: (Exception) -> Unit): StringRequest {
    return StringRequest(this, Response.Listener<String> { success(it) }, Response.ErrorListener { error(it) })
}
