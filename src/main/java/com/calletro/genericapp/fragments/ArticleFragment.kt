/*
 * Android fragment that shows one atom entry as an article and serves as the view for
 * ArticleFragmentPresenter. onCreateView inflates the layout, builds a new presenter, injects an
 * AtomFeedRepository when the entry's content type is a feed, then registers itself and asks the
 * presenter to load the entry. The presenter fills the screen through the overridden setters,
 * which look up child views by id on the inflated root. It receives user input as RxJava
 * observables of clicks, touches and attach events from the font buttons and the media image. The
 * presenter is unregistered again in onDestroy.
 */
package com.calletro.genericapp.fragments

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calletro.activities.APThinPlayerActivity
import com.calletro.atom.model.APAtomEntry
import com.calletro.genericapp.R
import com.calletro.genericapp.components.data.AtomFeedRepository
import com.calletro.genericapp.components.utils.ComponentsUtil
import com.calletro.genericapp.presenters.ArticleFragmentPresenter
import com.calletro.genericapp.utils.getSubTextViewFontSize
import com.calletro.genericapp.utils.rxClick
import com.calletro.genericapp.utils.rxTouch
import com.calletro.genericapp.utils.rxViewAttached
import com.calletro.genericapp.utils.scaleSubTextViewText
import com.calletro.genericapp.utils.setSubTextViewText
import com.calletro.genericapp.utils.setSubViewClickable
import com.calletro.genericapp.utils.setSubViewVisibility
import com.calletro.genericapp.views.ShareButtonsView
import com.calletro.loader.image.ImageLoader
import com.calletro.plugin_manager.PluginSchemeI
import com.calletro.plugin_manager.playersmanager.PlayerContract
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager
import com.calletro.util.APLogger
import com.calletro.util.TextUtil
import com.calletro.zapp_automation.AutomationManager
import io.reactivex.Observable

class ArticleFragment : GenericAtomEntryFragment(), ArticleFragmentPresenter.ArticleFragment {

    /**
     * Root of the inflated layout, and every sub-view lookup goes through it, so any override
     * called before onCreateView throws because the lateinit is not yet set.
     */
    internal lateinit var view: View
    internal lateinit var presenter: ArticleFragmentPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.article_fragment_layout, container, false)
        AutomationManager.getInstance().setAccessibilityIdentifier(view, "article_screen")
        // onCreateView can run more than once for the same fragment instance, so a presenter left
        // from an earlier view is unregistered before it is replaced.
        if (::presenter.isInitialized) {
            presenter.unregister()
        }
        presenter = ArticleFragmentPresenter()

        // If the atom entry is a feed, load it through a feed repository
        if (APAtomEntry.Type.FEED.toString() == mAtomEntry.content.type) {
            // A feed entry with no src gets no repository injected.
            mAtomEntry.content.src?.let { src ->
                presenter.inject(AtomFeedRepository(src))
            }
        }

        // Pass the fragment to its presenter
        presenter.register(this)
        // register comes before loadData, so the presenter already holds this view when loading
        // starts.
        presenter.loadData(mAtomEntry)

        // The share bar is updated only while the fragment has a host activity.
        if (activity != null) {
            (view.findViewById<View>(R.id.share_buttons_layout) as ShareButtonsView).updateEntry(activity as Activity, mAtomEntry, null)
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unregister()
    }

    override fun setSubViewVisibility(res: Int, visibility: Int) {
        view.setSubViewVisibility(res, visibility)
    }

    override fun setSubViewClickable(res: Int, clickable: Boolean) {
        view.setSubViewClickable(res, clickable)
    }

    override fun setText(res: Int, text: String) {
        view.setSubTextViewText(res, text)
    }

    /**
     * HTML is rendered into the TextView through TextUtil instead of being set as plain text.
     */
    override fun setHtml(res: Int, html: String) {
        val subView = view.findViewById<View>(res) as TextView
        TextUtil.populateHTMLContent(context, subView, html)
    }

    override fun scaleText(res: Int, scale: Float) {
        view.scaleSubTextViewText(res, scale)
    }

    /**
     * HTML and plain text share the same scaling and font-size helpers, since both live in
     * TextViews.
     */
    override fun scaleHtml(res: Int, scale: Float) {
        view.scaleSubTextViewText(res, scale)
    }

    override fun getTextFontSize(res: Int): Float {
        return view.getSubTextViewFontSize(res)
    }

    override fun getHtmlFontSize(res: Int): Float {
        return view.getSubTextViewFontSize(res)
    }

    override fun playButtonPressed(pressed: Boolean) {
        (view.findViewById<View>(R.id.article_media_play_button) as ImageView).isPressed = pressed
    }

    override fun showVideoPlayer(videoUri: Uri) {
        APThinPlayerActivity.launchActivity(activity, videoUri)
    }

    override fun showMediaPlayer(audioUrl: String) {
        // The bare audio URL is wrapped in an atom entry of type audio so the players manager can
        // build a player from its playable form.
        val entry = APAtomEntry().apply {
            val c = APAtomEntry.Content().apply {
                src = audioUrl
                type = "audio"
            }

            content = c
            setType("audio")
        }

        val playerContract = PlayersManager.getInstance().createPlayer(entry.playable, context)

        // Only players that implement PluginSchemeI are started, in fullscreen and with no request
        // code, and context!! throws if the fragment is detached.
        if (playerContract is PluginSchemeI) {
            playerContract.playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, context!!)
        }
    }

    /**
     * Errors are only logged under this class's simple name and are never shown on screen.
     */
    override fun showErrorMessage(errorMessage: String?) {
        APLogger.error(javaClass.simpleName, errorMessage)
    }

    override fun loadImageFromUrl(idRes: Int, imageUrl: String) {
        val image = view.findViewById<View>(idRes) as ImageView
        val imageHolder = ImageLoader.ImageHolder(imageUrl)
        ComponentsUtil.loadScaledImage(activity, image, imageHolder)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setShareListeners()
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Each call looks up the button again and returns a new click observable for the presenter to
     * subscribe to.
     */
    override fun increaseUserFontClick(): Observable<View> {
        val increaseFontButton = view.findViewById<View>(R.id.enlarge_text_button)
        return increaseFontButton.rxClick()
    }

    override fun decreaseUserFontClick(): Observable<View> {
        return (view.findViewById<View>(R.id.reduce_text_size_button) as ImageView).rxClick()
    }

    /**
     * The touch, click and attach streams all come from the same article_media image view.
     */
    override fun articleMediaTouched(): Observable<Int> {
        return (view.findViewById<View>(R.id.article_media) as ImageView).rxTouch()
    }

    override fun articleMediaClicked(): Observable<View> {
        return (view.findViewById<View>(R.id.article_media) as ImageView).rxClick()
    }

    override fun articleMediaAttached(): Observable<View> {
        return (view.findViewById<View>(R.id.article_media) as ImageView).rxViewAttached()
    }

    private fun setShareListeners() {

    }


}
