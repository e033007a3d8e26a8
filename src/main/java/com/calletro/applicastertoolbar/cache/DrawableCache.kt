/*
 * Serves drawables by URL from an in-memory map of soft references while the referent is still
 * alive, and otherwise loads them through ReactiveImageLoader and stores each result as it passes
 * through the stream. The map is created on the first store, so lookups before then return null.
 * Entries are not removed when their referent is collected; a cleared entry is overwritten on the
 * next load.
 */
package com.calletro.applicastertoolbar.cache

import android.content.Context
import android.graphics.drawable.Drawable
import com.calletro.loader.image.ReactiveImageLoader
import com.calletro.util.StringUtil
import rx.Observable
import rx.functions.Func1
import java.lang.ref.SoftReference

internal class DrawableCache {
    private var cache: MutableMap<String, SoftReference<Drawable>>? = null

    /**
     * Simple layer of caching that keeps soft references to the drawables so they can be
     * garbage collected if memory is low.
     */
    fun loadDrawable(url: String?, ctx: Context?): Observable<Drawable> {
        // A hit is emitted at once with Observable.just; a miss stores each drawable the loader
        // emits.
        val cachedDrawable = getCachedDrawable(url)
        return if (cachedDrawable != null) {
            Observable.just(cachedDrawable)
        } else ReactiveImageLoader().getDrawable(url, ctx).map(Func1<Drawable, Drawable> { drawable ->
            cacheDrawable(url, drawable)
            drawable
        })
    }

    private fun getCachedDrawable(key: String?): Drawable? {
        if (cache == null || StringUtil.isEmpty(key)) {
            return null
        }
        return if (!cache!!.containsKey(key)) {
            null
        } else {
            // A key whose referent has been collected yields null, so the caller loads it again.
            if (cache!![key] != null) cache!![key]?.get() else null
        }
    }

    private fun cacheDrawable(key: String?, drawable: Drawable) {
        // Empty keys are never stored, matching the lookup's refusal to search for them.
        if (StringUtil.isEmpty(key)) {
            return
        }
        if (cache == null) {
            cache = HashMap()
        }
        val oldDrawableReference = cache!![key]
        // A live entry is kept, so when two loads for one URL overlap, the first stored drawable
        // stays in place.
        if (oldDrawableReference?.get() != null) {
            return
        }

        // Put soft reference of the drawable
        val drawableReference = SoftReference(drawable)
        cache!![key!!] = drawableReference
    }
}
