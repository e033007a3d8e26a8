/*
 * Kotlin extensions on Android views. Some turn click, touch and attach or detach callbacks into
 * RxJava streams. Others set visibility, clickability, text or text size on a child found by id,
 * or walk up the parent chain. The last group suspends until a view's measured height passes a
 * minimum, with an optional timeout. The pending layout listener is kept in the view's tag between
 * getCallback and the timeout wrapper.
 */
package com.calletro.genericapp.utils

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.IdRes
import io.reactivex.Observable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

fun View.rxClick(): Observable<View> =
    Observable.create { subscriber -> setOnClickListener { subscriber.onNext(this) } }

fun View.rxTouch(): Observable<Int> =
    Observable.create { subscriber ->
        setOnTouchListener { _, event ->
            subscriber.onNext(event.action)
            // Returning false leaves the touch unconsumed, so the view's own touch handling still
            // runs.
            false
        }
    }

fun View.rxViewAttached(): Observable<View> =
    Observable.create { subscriber ->
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                subscriber.onNext(v)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

fun View.rxViewDettached(): Observable<View> =
    Observable.create { subscriber ->
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                subscriber.onNext(v)
            }

        })
    }

fun View.setSubViewVisibility(@IdRes res: Int, visibility: Int) {
    // If no child has this id, nothing changes.
    findViewById<View?>(res)?.run {
        this.visibility = visibility
    }
}

fun View.setSubViewClickable(@IdRes res: Int, clickable: Boolean) {
    findViewById<View?>(res)?.run {
        this.isClickable = clickable
    }
}

fun View.setSubTextViewText(@IdRes res: Int, text: String) {
    (findViewById<View>(res) as TextView)?.run {
        this.text = text
    }
}

fun View.scaleSubTextViewText(@IdRes res: Int, scale: Float) {
    (findViewById<View>(res) as TextView)?.run {
        // The size is applied only to non-empty text, and scale is an absolute size in pixels, not
        // a factor.
        if (!TextUtils.isEmpty(this.text)) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scale)
        }
    }
}

fun View.getSubTextViewFontSize(@IdRes res: Int): Float {
    (findViewById<View>(res) as TextView)?.run {
        return this.textSize
    }

    return 0f
}

fun View.isChildOf(candidateParent: View): Boolean {
    var p = this.parent
    // The walk starts at the parent, so a view is never its own child; at the root p becomes null
    // and the result is false.
    while (p != null && p != candidateParent) {
        p = p.parent
    }
    return (p == candidateParent)
}

@Suppress("UNCHECKED_CAST")
fun <T> View.findParent(classType: Class<T>): T? {
    var p = this.parent
    // Only an exact class match counts; subclasses of classType are passed over.
    while (p != null && p.javaClass != classType) {
        p = p.parent
    }

    return (p as? T)
}

/**
 * Without the timeout wrapper, this suspends until a layout pass measures more than minHeight.
 */
suspend fun <T : View> T.waitForRenderMinHeight(minHeight: Int) : Int = suspendCoroutine { cont ->
    viewTreeObserver.addOnGlobalLayoutListener(getCallback(cont, minHeight))
}

// The pending listener is kept in the view's tag so a timed-out wait can still remove it.
fun View.getCallback(cont: Continuation<Int>, minHeight: Int): ViewTreeObserver.OnGlobalLayoutListener =
    object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // This overwrites any tag the view already had, on every layout pass.
            tag = this
            val height = measuredHeight
            // The comparison is strict: with minHeight 100, a height of 100 keeps waiting and 101
            // resumes with 101.
            if (height > minHeight) {
                setTag(null)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (cont.context.isActive) {
                    cont.resume(height)
                }
            }
        }
    }

suspend fun <T : View> T.waitForRenderMinHeightWithTimout(minHeight: Int, timeoutMillis: Long) : Int? {
    // The layout listener is added at once, on the main thread where the view's tree is laid out.
    val job = GlobalScope.async(Dispatchers.Main.immediate) { waitForRenderMinHeight(minHeight) }
    // Null if the height is not reached in time.
    val result = withTimeoutOrNull(timeoutMillis) { job.await() }

    (tag as ViewTreeObserver.OnGlobalLayoutListener?)?.run { viewTreeObserver.removeOnGlobalLayoutListener(this) }
    return result
}
