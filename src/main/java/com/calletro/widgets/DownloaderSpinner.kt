/*
 * Shows a download's state either as an image or as a circular progress bar, making only one of
 * the two visible. The iconOnImage attribute, read once in init, picks between two drawable
 * families, looked up by name through OSUtil. The names differ only by a "2" suffix. setProgress
 * shows a fixed image for queued, failed, completed, removing and restarting states. For other
 * states it shows the progress bar when no downloading animation frames exist, or else a looping
 * frame animation. Each call also tags the image with an automation identifier built from
 * programName, so setProgramName should come before setProgress.
 */
package com.calletro.widgets

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.calletro.R
import com.calletro.downloader.DownloadState
import com.calletro.util.OSUtil
import com.calletro.zapp_automation.AutomationManager

class DownloaderSpinner(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var progressBar: ProgressBar? = null
    private lateinit var imageView: ImageView
    private var iconOnImage: Boolean = false
    /**
     * This is worked out on first use, after the init block has read iconOnImage, so it checks
     * the frame names that match that flag.
     */
    val default by lazy { hasNoAnimationFrames() }
    private var programName:String = ""

    init {
        val inflatedView = View.inflate(context, R.layout.downloader_layout, null)
        imageView = inflatedView.findViewById(R.id.custom_image)
        addView(inflatedView)

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.DownloaderSpinner, 0, 0)

        try {
            iconOnImage = ta.getBoolean(R.styleable.DownloaderSpinner_iconOnImage, false)
        } finally {
            ta.recycle()
        }

        // This must run after iconOnImage is read, because the name of the progress drawable
        // depends on it.
        progressBar = initProgressBar(inflatedView)
    }

    private fun initProgressBar(inflatedView: View): ProgressBar {
        val progressBar = inflatedView.findViewById<ProgressBar>(R.id.default_progress)

        // With iconOnImage set to true this loads circle_drawable2; with false it loads
        // circle_drawable.
        progressBar.progressDrawable = resources.getDrawable(OSUtil.getDrawableResourceIdentifier("circle_drawable" + if (iconOnImage) "2" else ""))

        return progressBar
    }

    private fun setContentVisible(visible: Boolean) {
        imageView.visibility = if (visible) VISIBLE else INVISIBLE
        progressBar?.visibility = if (visible) INVISIBLE else VISIBLE
    }


    fun setProgress(downloadState: DownloadState) {
        // The image is shown first; only the downloading branch of setDefaultState hides it again
        // in favour of the progress bar.
        setContentVisible(true)

        // Removes a background left by startLoadingAnimation once the state is no longer
        // downloading. While downloading, the background is kept so the running animation is not
        // rebuilt.
        if (shouldClearBackground(downloadState)) {
            imageView.background = null
        }

        when (downloadState.state) {
            DownloadState.State.STATE_QUEUED -> imageView.setImageResource(OSUtil.getDrawableResourceIdentifier(pendingResourceName))
            DownloadState.State.STATE_FAILED -> imageView.setImageResource(OSUtil.getDrawableResourceIdentifier(errorResourceName))
            DownloadState.State.STATE_COMPLETED -> imageView.setImageResource(OSUtil.getDrawableResourceIdentifier(downloadedResourceName))
            DownloadState.State.STATE_REMOVING,
            DownloadState.State.STATE_RESTARTING -> imageView.setImageResource(OSUtil.getDrawableResourceIdentifier(downloadResourceName))
            else -> if (default) {
                setDefaultState(downloadState)
            } else {
                startLoadingAnimation()
            }
        }
        setupAccessibilityIdentifierForImageState(downloadState)
    }

    fun setProgramName(programName: String){
        this.programName = programName
    }

    private fun shouldClearBackground(state: DownloadState): Boolean {
        return state.state != DownloadState.State.STATE_DOWNLOADING && imageView.background != null
    }

    private fun startLoadingAnimation() {
        // Skips when an animation background is already set, so repeated progress updates do not
        // restart it. The image resource is cleared so only the background frames show.
        if (imageView.background !is AnimationDrawable) {
            imageView.setImageResource(0)
            imageView.background = animationResource
            (imageView.background as AnimationDrawable).start()
        }
    }

    private fun setDefaultState(state: DownloadState) {
        if (isDownloading(state)) {
            val progress = state.progress
            setContentVisible(false)
            // The animated setProgress overload exists only from API 24 (N) onward; older releases
            // set the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar?.setProgress(progress, true)
            } else {
                progressBar?.progress = progress
            }
        }
    }

    /**
     * Returns false as soon as any of frames 1 to 9 resolves to a nonzero id, for example
     * generic_item_downloading2_btn_3 when iconOnImage is set.
     */
    private fun hasNoAnimationFrames(): Boolean {
        val prefix = if (iconOnImage) "2" else ""
        for (i in 1..9) {
            val drawable = OSUtil.getDrawableResourceIdentifier("generic_item_downloading" + prefix + "_btn_" + i)
            if (drawable != 0) {
                return false
            }
        }
        return true
    }


    private fun isDownloading(state: DownloadState): Boolean {
        return state.state == DownloadState.State.STATE_DOWNLOADING
    }

    private val errorResourceName: String
        get() = if (!iconOnImage) "generic_item_error_btn" else "generic_item_error2_btn"


    private val pendingResourceName: String
        get() = if (!iconOnImage) "generic_item_pending_btn" else "generic_item_pending2_btn"

    private val downloadedResourceName: String
        get() = if (!iconOnImage) "generic_item_downloaded_btn" else "generic_item_downloaded2_btn"

    private val downloadResourceName: String
        get() = if (!iconOnImage) "generic_item_download_btn" else "generic_item_download2_btn"

    /**
     * Each read builds a new looping animation from whichever of frames 0 to 9 exist, showing each
     * for 100 ms. Ids of 0 are skipped, so gaps in the numbering are allowed.
     */
    private val animationResource: AnimationDrawable
        get() {
            val animationDrawable = AnimationDrawable()
            val prefix = if (iconOnImage) "2" else ""
            for (i in 0..9) {
                val drawable = OSUtil.getDrawableResourceIdentifier("generic_item_downloading" + prefix + "_btn_" + i)
                if (drawable != 0) {
                    @Suppress("DEPRECATION")
                    animationDrawable.addFrame(resources.getDrawable(drawable), 100)
                }
            }
            animationDrawable.isOneShot = false
            return animationDrawable
        }

    private fun setupAccessibilityIdentifierForImageState(downloadState: DownloadState) {
        // Queued and downloading share the in-progress identifier, while removing, restarting and
        // every other state map to the initial one. For a programName of "news", a failed download
        // is tagged news_download_error.
        val uniqueIdentifier =  when (downloadState.state) {
            DownloadState.State.STATE_QUEUED, DownloadState.State.STATE_DOWNLOADING -> programName + "_download_in_progress"
            DownloadState.State.STATE_FAILED -> programName + "_download_error"
            DownloadState.State.STATE_COMPLETED -> programName + "_download_completed"
            DownloadState.State.STATE_REMOVING, DownloadState.State.STATE_RESTARTING -> programName + "_download_initial"
            else -> programName + "_download_initial"
        }

        AutomationManager.getInstance().setAccessibilityIdentifier(imageView, uniqueIdentifier)
    }
}
