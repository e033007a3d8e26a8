/*
 * Inflates play_all_view into this layout, reads the shuffle flag and an optional image from XML
 * attributes, and turns a tap on the whole view into a PlayAllUtil call. setIsDS and setKey only
 * store values, and the click listener reads them when it fires. They can therefore be set at any
 * time before a tap. A tap with no setKey call passes a null key.
 */
package com.calletro.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.calletro.R
import com.calletro.util.playall.PlayAllUtil

class PlayAllView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(
        context, attrs, defStyleAttr) {
    private var imageDrawable: Drawable? = null
    private var playAllImage: ImageView? = null
    private var shuffle: Boolean = false
    private var isDS: Boolean = false
    private var key: String? = null
    private var clickListener: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.play_all_view, this, true)

        playAllImage = findViewById(R.id.play_all)

        val a = context.obtainStyledAttributes(attrs,
                R.styleable.PlayAllView)

        shuffle = a.getBoolean(R.styleable.PlayAllView_playAllViewShuffle, false)
        imageDrawable = a.getDrawable(R.styleable.PlayAllView_playAllViewImageSrc)
        a.recycle()

        // The listener is created once in init, but it reads isDS, key and shuffle only at click
        // time, so later setter calls take effect.
        clickListener = OnClickListener {
            if (isDS) {
                PlayAllUtil.playAllDS(key, shuffle)
            } else {
                PlayAllUtil.playAllLocal(key, shuffle)
            }
        }

        setOnClickListener(clickListener)

        imageDrawable?.let {
            playAllImage?.setImageDrawable(it)
        }
    }

    fun setIsDS(isDS: Boolean) {
        this.isDS = isDS
    }

    fun setKey(key: String) {
        this.key = key

    }
}
