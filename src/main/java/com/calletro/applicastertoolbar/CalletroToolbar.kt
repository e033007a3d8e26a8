/*
 * Builds and styles an app toolbar from navigation metadata, and fills its menu and left-hand
 * action button. configureToolbar must run first: it creates the ToolbarConfig, inflates the
 * ToolbarLayout from a view stub, applies per-screen styles and installs the toolbar as the
 * support action bar. createOptionMenu later rebuilds the config from new metadata, reapplies the
 * styles and adds one always-shown menu item per primary item, each filled in asynchronously. All
 * images (logo, background, item icons, hamburger and back buttons) come from DrawableCache
 * observables delivered on the main thread, with per-image fallbacks on error. setActionButton
 * uses the screen id saved by createOptionMenu and the fragment back stack to show either a menu
 * toggle or a back button.
 */
package com.calletro.applicastertoolbar

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentManager
import com.calletro.applicastertoolbar.cache.DrawableCache
import com.calletro.applicastertoolbar.layout.ToolbarLayout
import com.calletro.plugin_manager.Plugin
import com.calletro.util.OSUtil
import com.calletro.util.TextUtil
import com.calletro.util.ui.CustomTextView
import com.calletro.zapp_automation.AutomationManager
import com.calletro.zapproot.R
import com.calletro.zapproot.RootActivityManager
import com.calletro.zapproot.datatype.NavigationMenuItem
import com.calletro.zapproot.datatype.NavigationMenuViewHolder
import com.calletro.zapproot.internal.analytics.AnalyticsReporter
import com.calletro.zapproot.model.NavigationStyle
import com.calletro.zapproot.model.ToolbarNavigationMetaData
import com.calletro.zapproot.toolbar.ToolbarItemClickListener
import com.calletro.zapproot.toolbar.ToolbarPlugin
import kotlin.jvm.internal.Ref
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

open class CalletroToolbar : ToolbarPlugin {

    private val logTag = CalletroToolbar::class.java.simpleName
    /**
     * Item icon height in dp; the width follows the bitmap's aspect ratio in sizeItemView.
     */
    private val iconSizeDp = 44
    /**
     * Minimum gap in milliseconds between handled item clicks, compared against
     * SystemClock.elapsedRealtime in handleItemClick.
     */
    private val clickDebounceMs = 1000

    /**
     * Time of the last click that reached the listener; it starts at 0, so a first click passes
     * once the device has been up for more than a second.
     */
    private var lastItemClickTime: Long = 0

    /**
     * One loader serves the logo, background, item icons and action button images; each load
     * returns an observable.
     */
    private var drawableLoader: DrawableCache = DrawableCache()
    /**
     * Set by configureToolbar; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbarLayout: ToolbarLayout
    /**
     * Set by configureToolbar and replaced in createOptionMenu; every style lookup reads the
     * current instance.
     */
    internal lateinit var toolbarStyleManager: ToolbarConfig

    /**
     * Screen id saved by createOptionMenu and later handed to back-click analytics when
     * setActionButton builds the back button.
     */
    private var currentScreenId: String? = ""

    override fun configureToolbar(activity: AppCompatActivity, navigationMetaData: ToolbarNavigationMetaData?,
                                  stubId: Int, isMainActivity: Boolean, screenId: String?): Toolbar? {

        // The config must exist before inflateToolbar and applyScreenStyles, which both read it.
        toolbarStyleManager = ToolbarConfig(navigationMetaData, isMainActivity, OSUtil.isTablet(activity))

        val viewStub = activity.findViewById<ViewStub>(stubId)

        toolbarLayout = toolbarStyleManager.inflateToolbar(viewStub)
        applyScreenStyles(screenId)
        // Installed as the support action bar only after styling; the possibly null toolbar view
        // is also the return value.
        configureSupportActionBar(toolbarLayout.toolbarView, activity)

        return toolbarLayout.toolbarView
    }

    private fun applyScreenStyles(screenId: String?) {
        // Visibility goes first because loadLogo only loads into a logo view that is already
        // VISIBLE.
        updateVisibility(screenId)
        applyTitleStyle()
        applyBackground()
        loadLogo()
        applyTitleGravity()
    }

    private fun applyTitleGravity() {
        // Only LEFT and CENTER change the gravity; any other style keeps the container's existing
        // gravity. The cast requires the container's params to be Toolbar.LayoutParams.
        toolbarStyleManager.style?.style?.let { toolbarStyle ->
            toolbarLayout.mainContainer?.let { container ->
                val params = container.layoutParams as Toolbar.LayoutParams
                when (toolbarStyle) {
                    NavigationStyle.Style.LEFT -> params.gravity = Gravity.START
                    NavigationStyle.Style.CENTER -> params.gravity = Gravity.CENTER
                    else -> {
                    }
                }
            }
        }
    }

    private fun loadLogo() {
        // A hidden or missing logo view skips the image load entirely.
        val logoView = toolbarLayout.logoView?.let {
            if (it.visibility == View.VISIBLE) {
                it
            } else {
                null
            }
        }
        logoView?.let {
            drawableLoader.loadDrawable(toolbarStyleManager.getAppLogoUrl(), logoView.context)
                    .onErrorReturn { throwable ->
                        Log.d(logTag, "Could not load background image: ${throwable.message}")
                        // A failed load becomes a null drawable, so the subscriber clears the logo
                        // image.
                        return@onErrorReturn null
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LogoSubscriber(logoView))
        }
    }

    /**
     * Runs on the main thread because of observeOn; a null drawable clears the image.
     */
    private class LogoSubscriber constructor(private val logoView: ImageView) : Action1<Drawable> {
        override fun call(drawable: Drawable?) {
            logoView.setImageDrawable(drawable)
        }
    }

    private fun updateVisibility(screenId: String?) {
        toolbarLayout.titleView?.let {
            // Each screen id can show or hide the title; a hidden title also loses its text.
            it.visibility = toolbarStyleManager.getTitleVisibility(screenId)
            if (it.visibility != View.VISIBLE) {
                it.text = ""
            }
        }
        toolbarLayout.logoView?.visibility = toolbarStyleManager.getLogoVisibility(screenId)
    }


    private fun applyBackground() {
        // Only IMAGE and COLOR change the background; any other style leaves it as inflated.
        when (toolbarStyleManager.getBackgroundStyle()) {
            NavigationStyle.BackgroundStyle.IMAGE -> loadBackgroundImage()
            NavigationStyle.BackgroundStyle.COLOR -> applyBackgroundColor()
            else -> { }
        }
    }

    private fun loadBackgroundImage() {
        val toolbar = toolbarLayout.toolbarView
        drawableLoader.loadDrawable(toolbarStyleManager.getBackgroundImageUrl(), toolbar?.context)
                .onErrorReturn { throwable ->
                    Log.d(logTag, "Could not load background image: ${throwable.message}")
                    // On failure the background is set to null, which removes any existing
                    // background.
                    return@onErrorReturn null
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { drawable -> toolbarLayout.toolbarView?.background = drawable }
    }

    /**
     * An unparseable color is logged and no color is applied. In the ON_TOP state the alpha is
     * forced to 255, so "#80FF0000" becomes opaque 0xFFFF0000; other states keep the given alpha.
     */
    private fun applyBackgroundColor() {
        toolbarStyleManager.getBackgroundColor()?.let { colorStr ->
            try {
                val color = Ref.IntRef()
                color.element = Color.parseColor(colorStr)

                if(NavigationStyle.State.ON_TOP == toolbarStyleManager.getState())
                color.element = ColorUtils.setAlphaComponent(color.element, 255)

                // Posted to the main thread, so the color lands after the current message
                // finishes.
                runOnMainThread(BackgroundColorRunnable(color, this))
            } catch (e: IllegalArgumentException) {
                Log.d(logTag, "error parsing the toolbar background color: ${e.message}")
            }
        }
    }

    /**
     * Reads toolbarView when it runs rather than when posted, so it colors whichever toolbar view
     * is current then.
     */
    private class BackgroundColorRunnable constructor(private val colorRef: Ref.IntRef,
                                                      private val toolbar: CalletroToolbar) : Runnable {

        override fun run() {
            val toolbarLayout = toolbar.toolbarLayout
            toolbarLayout.toolbarView?.setBackgroundColor(colorRef.element)
        }

    }

    private fun applyTitleStyle() {
        // Each attribute is applied on its own, and a null config value leaves that attribute
        // alone. The size is taken as dp, so 18 gives an 18dp title.
        toolbarLayout.titleView?.let { titleView ->
            toolbarStyleManager.getFontName()?.let { fontName ->
                TextUtil.setTextFont(titleView, fontName)
            }

            toolbarStyleManager.getTitleSize()?.let { titleSize ->
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize.toFloat())
            }

            toolbarStyleManager.getTitleColor()?.let { titleColor ->
                try {
                    titleView.setTextColor(Color.parseColor(titleColor))
                } catch (e: IllegalArgumentException) {
                    Log.d(logTag, "error parsing the toolbar title color: ${e.message}")
                }
            }
        }
    }

    private fun configureSupportActionBar(toolbar: Toolbar?, activity: AppCompatActivity) {
        activity.setSupportActionBar(toolbar)
        // Hides the action bar's own title, up arrow and home icon, because the toolbar layout
        // draws its own title and action button.
        activity.getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        activity.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(false)
        activity.getSupportActionBar()!!.setDisplayShowHomeEnabled(false)
    }

    override fun createOptionMenu(activity: AppCompatActivity, toolbarView: Toolbar?, menu: Menu,
                                  navigationMetaData: ToolbarNavigationMetaData, screenId: String?,
                                  isMainActivity: Boolean, listener: ToolbarItemClickListener?) {
        // Saved for setActionButton, which may run after this call.
        this.currentScreenId = screenId
        // Adopts the toolbar view passed in, so later title and background updates target it.
        if (toolbarView != this.toolbarLayout.toolbarView) {
            this.toolbarLayout.toolbarView = toolbarView
        }

        toolbarStyleManager = ToolbarConfig(navigationMetaData, isMainActivity, OSUtil.isTablet(activity))

        // A null toolbar view still updates the config and screen id but leaves the menu
        // untouched.
        toolbarView?.let {
            menu.clear()

            applyScreenStyles(screenId)

            navigationMetaData.primaryItems.forEach { holder ->
                val item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null as CharSequence?)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                item.setEnabled(true)
                // The icon loads asynchronously, so an item has no view until its drawable
                // arrives.
                loadMenuItemIcon(holder, activity, listener, item)
            }
        }
    }

    private fun loadMenuItemIcon(holder: NavigationMenuViewHolder,
                                 activity: AppCompatActivity,
                                 listener: ToolbarItemClickListener?,
                                 item: MenuItem) {

        // A failed load falls back to the bundled default button icon, so every item still gets a
        // view.
        drawableLoader.loadDrawable(holder.defaultImageHolder.url, activity)
                .onErrorReturn { throwable ->
                    Log.d(logTag, "Could not load toolbar item image:${throwable.message}")
                    val resources = activity.getResources()
                    return@onErrorReturn resources.getDrawable(R.drawable.toolbar_default_button_icon)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { drawable -> setupMenuItemView(activity, listener, holder, item, drawable) }
    }

    private fun setupMenuItemView(activity: AppCompatActivity,
                                  listener: ToolbarItemClickListener?,
                                  holder: NavigationMenuViewHolder,
                                  item: MenuItem,
                                  drawable: Drawable) {

        // Builds the view, tags it for automation, attaches it, sizes it from the bitmap, and only
        // then sets the image and click handling.
        val view = createItemView(activity, holder)

        AutomationManager.getInstance().setAccessibilityIdentifier(view, holder.navigationMenuItem.id)

        attachActionView(item, view)

        // Sizing needs the bitmap, so the delivered drawable must be a BitmapDrawable.
        val bitmapDrawable = drawable as BitmapDrawable
        val bitmap = bitmapDrawable.getBitmap()
        sizeItemView(view, bitmap)

        // Chromecast items and custom views that are not ImageViews keep their own content and get
        // no click listener here.
        when (NavigationMenuItem.Type.CHROMECAST != holder.navigationMenuItem.type && view is ImageView) {

            true -> {
                view.setImageDrawable(drawable)
                item.getActionView()?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        handleItemClick(listener, holder)
                    }
                })

                // Animated drawables start only after they are set on the view.
                if (drawable is Animatable) {
                    drawable.start()
                }
            }
            else -> {}
        }
    }

    private fun handleItemClick(listener: ToolbarItemClickListener?,
                                holder: NavigationMenuViewHolder) {
        // Example: a click handled at 5000 ms blocks one at 5600 ms (600 < 1000); one at 6000 ms
        // passes, because the gap is measured from the last handled click, not from the last tap.
        val currentTime = SystemClock.elapsedRealtime()
        // Prevent click event, if more frequent than one second ago.
        if ((currentTime - lastItemClickTime) >= clickDebounceMs) {
            listener?.onItemClick(holder.navigationMenuItem)
            reportItemClick(holder)
            // Updated only for handled clicks, so ignored taps do not extend the wait.
            lastItemClickTime = currentTime
        }
    }

    private fun attachActionView(item: MenuItem?, view: View?){
        view?.let {
            // setActionView may change the view's visibility, so the view's own value is restored
            // afterwards.
            val visibility = it.visibility
            item?.setActionView(view)
            it.setVisibility(visibility)
        }
    }

    private fun createItemView(activity: AppCompatActivity,
                               holder: NavigationMenuViewHolder): View? {
        var view: View? = null
        val factory = holder.customViewFactory

        // A factory's custom view wins; a missing factory or a null result falls back to inflating
        // navBarLayout without a parent.
        if (factory != null) {
            view = factory.getCustomView(activity)
        }

        if (view == null) {
            view = LayoutInflater.from(activity)
                    .inflate(toolbarLayout.navBarLayout, null)
        }
        return view
    }

    private fun sizeItemView(view: View?, bitmap: Bitmap) {
        view?.let {
            view.getLayoutParams()
            // Example: density 2.0 and a 100x50 bitmap give width 2.0*44*100/50 = 176 px and
            // height 88 px.
            val width = (OSUtil.getScreenDensity() * iconSizeDp * bitmap.width / bitmap.height).toInt()
            val height = (OSUtil.getScreenDensity() * iconSizeDp).toInt()
            val params = ActionMenuView.LayoutParams(width, height)
            params.gravity = Gravity.CENTER_VERTICAL
            view.setLayoutParams(params)
            if (view is ImageView) {
                val imageView = view as ImageView
                // CENTER_CROP fills the sized bounds, cropping the image if it does not match.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            }
        }
    }

    override fun setActionButton(activity: Activity,
                                 fragmentManager: FragmentManager,
                                 configurator: RootActivityManager.ContentConfigurator) {
        // The button is looked up in the activity by the layout's id; if it is missing, this logs
        // and returns.
        val actionBtn = activity.findViewById<ImageView>(toolbarLayout.actionButtonId)

        AutomationManager.getInstance()
                .setAccessibilityIdentifier(actionBtn, "special_button")

        if (actionBtn == null) {
            Log.d(logTag, "could not set the menu icon - image view is null")
            return
        }
        runOnMainThread(object : Runnable {
            override fun run() {
                try {
                    // Runs pending transactions first, so the back stack count read in
                    // isMainFragmentRoot is current.
                    fragmentManager.executePendingTransactions()
                    setupActionButton(activity,fragmentManager,configurator,actionBtn,currentScreenId)
                } catch (e: IllegalStateException) {
                    Log.d(logTag, "fragment is in illegal state: ${e.message}")
                } catch (e: Exception) {
                    Log.d(logTag, "failed to set menu button: ${e.message}")
                }
            }
        })
    }


    private fun setupActionButton(activity: Activity,
                              fragmentManager: FragmentManager,
                              configurator: RootActivityManager.ContentConfigurator,
                              actionBtn: ImageView,
                              screenId: String?){
        // At the root the button toggles the menu; elsewhere it navigates back.
        when (isMainFragmentRoot(activity, fragmentManager)) {
            true -> setHamburgerButton(activity, configurator, actionBtn)
            false -> setBackButton(activity, actionBtn, screenId)
        }

    }

    private fun isMainFragmentRoot(activity: Activity, fragmentManager: FragmentManager): Boolean {
        val className = activity.javaClass.simpleName
        // Root means the activity's simple class name is exactly "GenericMainFragmentActivity" and
        // the back stack is empty; a subclass with another name is never root.
        return "GenericMainFragmentActivity" == className && 0 == fragmentManager.backStackEntryCount
    }

    private fun setHamburgerButton(activity: Activity,
                                   configurator: RootActivityManager.ContentConfigurator,
                                   actionBtn: ImageView) {

        // Without a toggleable menu the button is hidden; otherwise the menu image loads, falling
        // back to the layout's menuIconId.
        when(configurator.hasToggleableMenu()){
            true ->{
                actionBtn.visibility = View.VISIBLE
                drawableLoader.loadDrawable(toolbarStyleManager.getMenuButtonUrl(), activity)
                        .onErrorReturn { throwable ->
                            Log.d(logTag, "could not load hamburger asset" + throwable.message)
                            ContextCompat.getDrawable(activity, toolbarLayout.menuIconId)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MenuToggleSubscriber(actionBtn, configurator))
            }

            false -> actionBtn.visibility = View.GONE
        }

}

/**
 * Sets the image, then a click closes the menu if open and opens it otherwise, based on the
 * configurator's state at click time.
 */
private class MenuToggleSubscriber constructor(private val actionBtn: ImageView,
                                               private val configurator: RootActivityManager.ContentConfigurator) : Action1<Drawable> {
    override fun call(t: Drawable?) {
        showToggleImage(t)
    }

    private fun showToggleImage(drawable: Drawable?){
        actionBtn.setImageDrawable(drawable)
        actionBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (configurator.isMenuOpen()) {
                    true -> configurator.closeMenu()
                    false -> configurator.openMenu()
                }
            }
        })
    }

}

/**
 * Shows the button and loads the back image, falling back to the layout's backButtonId. A click
 * calls onBackPressed and then reports the screen id captured when the button was set up.
 */
private fun setBackButton(activity: Activity, actionBtn: ImageView,screenId: String?) {

    actionBtn.setVisibility(View.VISIBLE)
    drawableLoader.loadDrawable(toolbarStyleManager.backButtonUrl, activity)
            .onErrorReturn { throwable ->
                Log.d(logTag, "could not load back asset: ${throwable.message}")
                ContextCompat.getDrawable(activity, toolbarLayout.backButtonId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { drawable ->
                actionBtn.setImageDrawable(drawable)
                actionBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity.onBackPressed()
                        reportBackClick(screenId)
                    }
                })
            }
}

/**
 * A null metadata object gives ON_TOP.
 */
override fun getToolbarState(navigationMetaData: ToolbarNavigationMetaData?): NavigationStyle.State {
    return navigationMetaData?.let {
        navigationMetaData.style.state
    }?: NavigationStyle.State.ON_TOP
}

    /**
     * A toolbar other than the stored one has its title found by R.id.title; the stored toolbar
     * uses the layout's titleView. The text is set through a main-thread post.
     */
    override fun setTitle(toolbarView: Toolbar, title: String?) {
        val titleView: CustomTextView?

        if (toolbarView != toolbarLayout.toolbarView) {
            titleView = toolbarView.findViewById(R.id.title)
        } else {
            titleView = toolbarLayout.titleView
        }

        titleView?.let {
            runOnMainThread(Runnable { it.text = title })
        }
    }

    private fun runOnMainThread(runnable: Runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current message.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    private fun reportItemClick(holder: NavigationMenuViewHolder?) {
        // A new reporter is created for every click.
        AnalyticsReporter().reportButtonClicked(holder)
    }

    private fun reportBackClick(screenId: String?) {
        AnalyticsReporter().reportBackClicked(screenId, true)
    }

    /**
     * The plugin model is ignored; all settings come from the navigation metadata.
     */
    override fun setPluginModel(plugin: Plugin?) {
        // Do nothing
    }
}
