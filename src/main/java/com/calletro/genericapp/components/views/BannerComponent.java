/*
 * Shows an inline banner ad as a UI component, driven by the advertisement plugin. Attaching to a
 * window loads the ad; inside a ViewPager this waits until the view is on the current page. The
 * plugin's presenter then calls adLoaded, which places the ad view either directly or in a banner
 * layout from the component repository, and then applies the label and background style. The
 * presenter and its config are created once and kept for reloads, and detaching removes the page
 * listener added on attach.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calletro.analytics.AdAnalyticsUtilCommon;
import com.calletro.genericapp.R;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.components.utils.ViewPagerExtensionsKt;
import com.calletro.genericapp.utils.ViewExtentionsKt;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugins.advertisement.AdCacheManager;
import com.calletro.plugins.advertisement.AdPlugin;
import com.calletro.plugins.advertisement.model.AdConfig;
import com.calletro.plugins.advertisement.model.AdConfigMapper;
import com.calletro.plugins.advertisement.presenter.AdViewPresenter;
import com.calletro.plugins.advertisement.view.AdType;
import com.calletro.plugins.advertisement.view.AdView;
import com.calletro.plugins.advertisement.view.AdViewState;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;
import com.calletro.zapp_automation.AutomationManager;

import javax.inject.Inject;

public class BannerComponent extends ComponentLayout implements AdView {

    private static final String TAG = BannerComponent.class.getSimpleName();

    /**
     * Created on the first load and reused after that. Whether it is null decides if loadAd does a
     * first load or a reload.
     */
    private AdViewPresenter adPresenter;
    /**
     * Mapped from the metadata on first load, then reused for the reload size and for the
     * automation id in adLoaded.
     */
    private AdConfig adConfig;
    private LinearLayout container;
    private TextView title;
    private Context context;
    @Inject
    ComponentRepository componentRepository;

    /**
     * The ad view or this component, kept between loads; once set, the banner layout is not
     * inflated again.
     */
    private View view;

    /**
     * Kept so that detach removes the same listener instance that attach added.
     */
    private ViewPager.OnPageChangeListener presentSinglePageListener;

    private static final String DEFAULT_LABEL_SIZE = "9";
    private static final String DEFAULT_LABEL_COLOR = "#767676";
    private static final String DEFAULT_BACKGROUND_COLOR = "#393939";
    private static final String DEFAULT_LABEL = "Advertisement";

    public BannerComponent(Context context) {
        super(context);
        this.context = context;
        // Both constructors inject, because adLoaded reads componentRepository.
        initInjector();
    }

    public BannerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initInjector();
    }

    private void initInjector() {
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
    }

    @Override
    public void init(ComponentMetaData componentMetadata) {
        setMetaData(componentMetadata);
    }

    /**
     * Does nothing when no advertisement plugin is initiated. The first call creates the presenter
     * and requests the ad; later calls reload with the stored size only when the presenter says it
     * should.
     */
    public void loadAd() {
        PluginManager pluginManager = PluginManager.getInstance();
        PluginManager.InitiatedPlugin plugin = pluginManager.getInitiatedPlugin(Plugin.Type.ADVERTISEMENT);

        if (plugin != null) {
            if (adPresenter == null) {
                AdPlugin adPlugin = (AdPlugin) plugin.getInstance();
                adPresenter = adPlugin.createAd(context, this);
                adConfig = AdConfigMapper.INSTANCE.map(AdType.INLINE_BANNER, getMetaData());
                adPresenter.loadAd(adConfig);
            } else if(adPresenter.shouldReload()) {
                adPresenter.reloadAdWithSize(adConfig.getAdSize());
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Inside a ViewPager the ad loads now only if this view is horizontally within the current
        // page. The listener registered here receives later page changes.
        ViewPager root = ViewExtentionsKt.findParent(this, ViewPager.class);
        if(root != null) {
            presentSinglePageListener = ViewPagerExtensionsKt.presentSinglePageListener(root, this, this);
            root.addOnPageChangeListener(presentSinglePageListener);
            int position = root.getCurrentItem();
            if (ViewPagerExtensionsKt.horizontallyInPage(root, this, position))
                loadAd();
        }else {
            loadAd();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the listener before the superclass detach; outside a ViewPager no listener was
        // registered.
        ViewPager root = ViewExtentionsKt.findParent(this, ViewPager.class);
        if(root != null) {
            root.removeOnPageChangeListener(presentSinglePageListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Empty label text or size falls back to the defaults, so a missing font size gives 9. A bad
     * color falls back to the default label color.
     */
    private void setTitle(ComponentStyle componentStyle) {
        title.setText(StringUtil.isNotEmpty(componentStyle.getBackgroundLabelText()) ? componentStyle.getBackgroundLabelText() : DEFAULT_LABEL);
        String titleTextSize = componentStyle.getBackgroundFontSize();
        title.setTextSize(Float.parseFloat(StringUtil.isNotEmpty(titleTextSize) ? titleTextSize : DEFAULT_LABEL_SIZE));
        TextUtil.setTextFont(title, componentStyle.getBackgroundLabelFont());
        int titleTextColor = getColor(componentStyle.getBackgroundLabelColor(), DEFAULT_LABEL_COLOR);
        title.setTextColor(titleTextColor);
    }

    /**
     * Returns the parsed default when colorValue is null or malformed, so the default itself must
     * parse.
     */
    private int getColor(String colorValue, String defaultColor) {
        int color;
        try {
            color = Color.parseColor(colorValue);
        } catch (Exception e) {
            color = Color.parseColor(defaultColor);
            Log.e(TAG, "Color parsing failed for " + colorValue);
        }
        return color;
    }

    @Override
    public void adLoaded(AdViewPresenter presenter, View adView) {
        AutomationManager.getInstance().setAccessibilityIdentifier(adView, adConfig.getAdUnitId());
        if (presenter.getConfig().getCustomizedLayout()) {
            view = adView;
            addView(view);
        } else {
            // Load the banner layout if any
            String bannerLayoutName = (String) componentRepository.getBannerLayout(getMetaData(), getMetaData().getComponentStyle().getBannerType()).blockingFirst();
            int layoutId = OSUtil.getLayoutResourceIdentifier(bannerLayoutName);
            // With attachToRoot true, inflate returns this component, so view is this component
            // and not the inflated layout. A reloaded ad comes into the layout already inflated.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(layoutId, this, true);

            FrameLayout bannerFrame = findViewById(R.id.inner_banner_ad);
            bannerFrame.setForegroundGravity(14);
            // Setting the frame's own params again makes it request a new layout pass.
            bannerFrame.setLayoutParams(bannerFrame.getLayoutParams());
            // The ad view is added only to an empty frame and only when it has no parent. Android
            // rejects adding a view that already has a parent, and a reload must not stack a
            // second ad.
            if (bannerFrame.getChildCount() == 0 && adView.getParent() == null) {
                bannerFrame.addView(adView);
            }
        }
        // Styling runs after every load, because it looks up views that exist only once a layout
        // is in place.
        applyStyle();
    }

    @Override
    public void load() {
        // Do nothing
    }

    /**
     * The label text decides the styling. With text, the label is styled and the container gets
     * the configured or default background; without it, the label is hidden and the container is
     * transparent. Views absent from the current layout are skipped.
     */
    public void applyStyle() {
        container = findViewById(R.id.inline_banner_container);
        title = findViewById(R.id.inner_banner_text);
        FrameLayout bannerAd = findViewById(R.id.inner_banner_ad);
        if (bannerAd != null) {
            bannerAd.setForegroundGravity(14);
        }

        if (StringUtil.isNotEmpty(getMetaData().getComponentStyle().getBackgroundLabelText())) {
            if (title != null)
                setTitle(getMetaData().getComponentStyle());

            if (container != null) {
                container.setBackgroundColor(getColor(getMetaData().getComponentStyle().getBackgroundColor(), DEFAULT_BACKGROUND_COLOR));
            }
        } else {
            if (title != null) {
                title.setVisibility(GONE);
            }

            if (container != null) {
                container.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void stateChanged(AdViewPresenter presenter, AdViewState state) {
        // Logs the state change with the UIBuilder cache priority name.
        AdAnalyticsUtilCommon.logStateChanged(presenter, state, AdCacheManager.Priority.UIBuilder.name());
    }

    @Override
    public void adLoadFailed(AdViewPresenter presenter, Exception e) {
        // String.valueOf turns a null message into the text "null".
        Log.e(this.getClass().getSimpleName(), String.valueOf(e.getLocalizedMessage()));
    }
}
