/*
 * Hosts a React Native view inside a native fragment, and also serves as a plugin screen and hook
 * screen that build and present such fragments. Static factories turn ReactConfigurationOptions,
 * read from a URL scheme or UI Builder extras, into an argument Bundle. onCreateView reads it
 * back, may hide the host's top bar and tints the background from plugin configuration. The first
 * onResume after a view is created resolves the plugin and starts loading; ReactLoaderListener
 * then adds the loaded view and hides the progress bar, and onDestroyView destroys it so the next
 * view loads again. A host activity implementing ReactNativeFragmentListener gets this fragment
 * registered as a key handler on attach and unregistered on detach.
 */
package com.calletro.genericapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.fragments.mappers.ReactNativeFragmentMapper;
import com.calletro.genericapp.pluginScreen.PluginScreenUtil;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.hook_screen.HookScreenListener;
import com.calletro.hook_screen.OfflineSupportedHookScreen;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginManager;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.plugin_manager.screen.PluginScreen;
import com.calletro.plugin_manager.screen.view.AdFragment;
import com.calletro.reactnative.mappers.ReactConfigurationOptionsMapper;
import com.calletro.reactnative.mappers.RnExtraPropsMapper;
import com.calletro.reactnative.utils.ReactConfigurationOptions;
import com.calletro.util.APDebugUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles native fragment with React Native embedded.
 */
public class LegacyReactNativeFragment extends AdFragment implements KeyEventListener, OfflineSupportedHookScreen, PluginScreen, Serializable {

    private static final String TAG = LegacyReactNativeFragment.class.getName();
    private static final String RN_DEFAULT_PLUGIN_NAME = "ReactNativeDefault";
    /**
     * Name that mapToNewPluginNameIfApplicable substitutes for the default plugin name.
     */
    private static final String RN_EPG_PLUGIN_NAME = "ReactNativeMultiChannelEPG";
    /**
     * Key in the plugin's configuration map whose value is a hex color written without the leading
     * #.
     */
    private static final String PLUGIN_BG_COLOR = "backgroundViewColor";
    private static final String EXTRA_REACT_PROPS_PREFIX = "reactProps";
    private static final String EXTRA_PRESENTATION_TYPE = "extra_presentation";

    /**
     * Argument keys written by getArguments; onCreateView reads the same names as string literals,
     * so renaming a key means changing both places.
     */
    private static final String EXTRA_PLUGIN_NAME = "plugin_name";
    private static final String EXTRA_BUNDLE_NAME = "bundle_name";
    private static final String EXTRA_BUNDLE_URL = "bundle_url";
    private static final String EXTRA_MODULE_NAME = "module_name";
    private static final String EXTRA_PROPS = "extra_props";

    private String title;
    private String pluginName;
    private String bundleName;
    private String bundleURL;
    private String moduleName;
    private String extraProps;
    private RelativeLayout reactNativeViewContainer;
    /**
     * Resolved in loadReactView and kept for onKey, which opens its developer options.
     */
    private ReactNativeBasePlugin reactPlugin;
    /**
     * Set when loading finishes and destroyed in onDestroyView; null while no view is loaded.
     */
    private ReactNativeViewController reactNativeViewController;
    private View progressBar;
    /**
     * Set only when the attached context implements ReactNativeFragmentListener; onCreateView uses
     * it to hide the top bar.
     */
    private ReactNativeFragmentListener reactNativeFragmentListener;
    /**
     * Set on the first onResume so the React view is loaded only once per fragment view.
     */
    private boolean didLoadReact = false;

    HookScreenListener hookListener;
    Map<String, Object> hookProps = new HashMap<>();
    /**
     * Hook definition supplied through setHook; executeHook and executeHookOffline read its
     * screen_id entry to find the screen to present.
     */
    HashMap<String, String> hookScreen = new HashMap<>();

    /**
     * This class is listener that handles loading of React native view.
     */
    private class ReactLoaderListener implements ReactNativeBasePlugin.ReactViewLoaderListener {

        @Override
        public void onLoadStart() {
            // progressBar is null until onCreateView has run, hence the check.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFinished(ReactNativeViewController reactNativeViewController) {
            // Stored even when the container is gone, so onDestroyView can still destroy the
            // controller.
            LegacyReactNativeFragment.this.reactNativeViewController = reactNativeViewController;
            if (reactNativeViewContainer != null) {
                View rootView = LegacyReactNativeFragment.this.reactNativeViewController.getView();
                reactNativeViewContainer.addView(rootView);

                // Uses the container's laid-out height when it has one, else fills the parent: a
                // container measured at 800 px gives the view a fixed 800 px height, while one not
                // yet laid out (height 0) gives MATCH_PARENT.
                int containerHeight = reactNativeViewContainer.getHeight() > 0 ? reactNativeViewContainer.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        containerHeight
                );

                rootView.setLayoutParams(layoutParams);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadCanceled() {
            // Cancel and error are only logged.
            Log.e(TAG, "React loading was canceled.");
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateView, so the listener is in place when onCreateView may ask
        // it to hide the top bar.
        boolean isReactNativeFragmentListener = context instanceof ReactNativeFragmentListener;

        if (isReactNativeFragmentListener) {
            reactNativeFragmentListener = (ReactNativeFragmentListener) context;
        }

        // Registering as a key handler lets onKey receive the host's key events; onDetach removes
        // the registration.
        if (context instanceof ReactNativeFragmentListener) {
            ((ReactNativeFragmentListener) context).addKeyEventHandler(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.react_native_fragment, container, false);

        Bundle bundle = getArguments();

        // Without arguments every field stays null, and loadReactView gets no bundle URL or bundle
        // name from them.
        if (bundle != null) {
            this.title = bundle.getString("title");

            this.bundleName = bundle.getString("bundle_name");
            this.pluginName = bundle.getString("plugin_name");
            this.bundleURL = bundle.getString("bundle_url");
            this.moduleName = bundle.getString("module_name");
            this.extraProps = bundle.getString("extra_props");

            // Only the presentNoNavigation presentation, matched ignoring case, hides the host's
            // top bar.
            if (bundle.getString("extra_presentation") != null &&
                    bundle.getString("extra_presentation").equalsIgnoreCase("presentNoNavigation")) {
                if (reactNativeFragmentListener != null) {
                    reactNativeFragmentListener.hideTopBar();
                }
            }

            // Applied to the inflated root view, so the plugin's background color covers the whole
            // fragment layout.
            handlePluginConfiguration(view);
        }

        progressBar = view.findViewById(R.id.progress_bar);
        reactNativeViewContainer = (RelativeLayout) view.findViewById(R.id.react_native_view_container);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag stops a return to the foreground from loading the view again; onDestroyView
        // clears it, so a recreated view loads once more.
        if (!didLoadReact) {
            didLoadReact = true;
            loadReactView();
        }

        // A screen view is reported on every resume, but only when a title was supplied.
        if (StringUtil.isNotEmpty(title)) {
            AnalyticsAgentUtil.setScreenView(getActivity(), title);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        int action = event.getAction();

        // Only the release of the menu key counts, and only in debug mode with a resolved plugin;
        // then the event is consumed, otherwise returning false leaves it to other handlers.
        if ((action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_MENU)) {

            /* For debug builds only */
            if (APDebugUtil.getIsInDebugMode() && reactPlugin != null) {
                reactPlugin.showDevOptions();
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (reactNativeViewController != null) {
            // Destroying the controller releases the React view tied to this fragment view;
            // clearing the flag below makes the next onResume load a fresh one.
            reactNativeViewController.destroyView();
            reactNativeViewController = null;
        }
        didLoadReact = false;
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();

        // Mirrors the registration in onAttach; getActivity still returns the host here because
        // super.onDetach runs last.
        if (activity instanceof ReactNativeFragmentListener) {
            ((ReactNativeFragmentListener) activity).removeKeyEventHandler(this);
        }

        super.onDetach();
    }

    /**
     * Creates instance of this fragment with properties read from Calletro URL scheme.
     *
     * @param uri Calletro URL scheme from which ReactConfigurationOptions is can be got.
     * @return instance of this fragment with set arguments with all necessary properties
     * to be able to load React Native plugin view.
     */
    public static LegacyReactNativeFragment createFromUrlScheme(Uri uri) {
        return createFromUrlScheme(uri, null);
    }

    /**
     * Creates instance of this fragment with properties read from Calletro URL scheme.
     *
     * @param uri Calletro URL scheme from which ReactConfigurationOptions is can be got.
     * @param allExtras contains properties for react-native view in Map<String, Object> format
     * @return instance of this fragment with set arguments with all necessary properties
     * to be able to load React Native plugin view.
     */
    public static LegacyReactNativeFragment createFromUrlScheme(Uri uri, HashMap<String, Object> allExtras) {

        // The one-argument overload passes null extras here, so the mapper must cope with a
        // missing map.
        ReactConfigurationOptions reactConfigurationOptions = ReactConfigurationOptionsMapper.INSTANCE.map(uri, allExtras);
        return createReactNativeFragment(reactConfigurationOptions);
    }

    /**
     * Creates fragment with provided properties.
     *
     * @param reactConfigurationOptions contains properties from reading apps url scheme.
     * @return fragment that will handle showing react native view.
     */
    public static LegacyReactNativeFragment createReactNativeFragment(ReactConfigurationOptions reactConfigurationOptions) {
        LegacyReactNativeFragment fragment = new LegacyReactNativeFragment();
        // All properties travel in the argument Bundle, which the framework keeps when it
        // recreates the fragment.
        fragment.setArguments(getArguments(reactConfigurationOptions));

        return fragment;
    }

    /**
     * Creates fragment from properties in HashMap format.
     * @param allExtras properties from UI Builder.
     * @return fragment that will handle showing react native view.
     */
    public static LegacyReactNativeFragment createFromUIBuilder(HashMap<String, Object> allExtras) {
        ReactConfigurationOptions reactConfigurationOptions = ReactConfigurationOptionsMapper.INSTANCE.map(allExtras);
        return createReactNativeFragment(reactConfigurationOptions);
    }

    private void loadReactView() {
        // The plugin is looked up by id first, then by name, with the same pluginName value.
        this.reactPlugin = ReactNativePluginManager.getReactNativePluginById(pluginName);

        if (this.reactPlugin == null) {
            this.reactPlugin = ReactNativePluginManager.getReactNativePlugin(pluginName);
        }

        if (this.reactPlugin != null) {
            // A bundle URL from the arguments wins; the plugin's own reactBundleUrl is used only
            // when none was given.
            if (bundleURL == null && this.reactPlugin.getPlugin() != null && this.reactPlugin.getPlugin().reactBundleUrl != null) {
                this.bundleURL = this.reactPlugin.getPlugin().reactBundleUrl;
            }

            // Outside single-bundle mode the module is always RNRoot, so the first branch below
            // then depends only on the bundle URL.
            moduleName = APUIUtils.isSingleBundleReactNative() ?
                    moduleName : "RNRoot";

            // With a bundle URL and module the view loads from that URL; otherwise a bundle name
            // gives the URL through ReactNativeBasePlugin.getBundleURL with module RNRoot; with
            // neither, nothing loads.
            if (StringUtil.isNotEmpty(bundleURL) && StringUtil.isNotEmpty(moduleName)) {
                ReactNativePluginProps pluginProps = new ReactNativePluginProps
                        .ReactNativePluginPropsBuilder(getActivity())
                        .setBundleURL(bundleURL)
                        .setModuleName(moduleName)
                        .setListener(new ReactLoaderListener())
                        .setExtraProps(extraProps)
                        .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
                        .build();

                this.reactPlugin.loadReactNativeView(pluginProps);
            } else if (StringUtil.isNotEmpty(bundleName)) {
                ReactNativePluginProps pluginProps = new ReactNativePluginProps
                        .ReactNativePluginPropsBuilder(getActivity())
                        .setBundleURL(ReactNativeBasePlugin.getBundleURL(bundleName))
                        .setModuleName("RNRoot")
                        .setListener(new ReactLoaderListener())
                        .setExtraProps(extraProps)
                        .setShouldLoadLocalBundle(APDebugUtil.shouldLoadReactNativeLocalBundle())
                        .build();

                this.reactPlugin.loadReactNativeView(pluginProps);
            }
        }
    }

    private void handlePluginConfiguration(View fragment_layout) {
        // Looked up by name only, whereas loadReactView tries the id first.
        ReactNativeBasePlugin reactNativePlugin = ReactNativePluginManager.
                getReactNativePlugin(pluginName);

        if (reactNativePlugin != null && reactNativePlugin.getPlugin() != null) {
            Map<String, String> pluginConfiguration = reactNativePlugin.getPlugin().configuration;

            if (pluginConfiguration == null) {
                return;
            }

            String backgroundViewColor = pluginConfiguration.get(PLUGIN_BG_COLOR);
            if (backgroundViewColor != null) {
                // A configured value FF0000 gives #FF0000; Color.parseColor throws
                // IllegalArgumentException for text it cannot parse.
                fragment_layout.setBackgroundColor(Color.parseColor("#" + backgroundViewColor));
            }
        }
    }

    private static Bundle getArguments(ReactConfigurationOptions reactConfigurationOptions) {
        // Null option values are stored as null and read back as null in onCreateView.
        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_PLUGIN_NAME, reactConfigurationOptions.getPluginName());
        bundle.putString(EXTRA_PRESENTATION_TYPE, reactConfigurationOptions.getPresentation());
        bundle.putString(EXTRA_BUNDLE_URL, reactConfigurationOptions.getBundleUrl());
        bundle.putString(EXTRA_MODULE_NAME, reactConfigurationOptions.getModuleName());
        bundle.putString(EXTRA_BUNDLE_NAME, reactConfigurationOptions.getBundleName());
        bundle.putString("title", reactConfigurationOptions.getTitle());
        bundle.putString(EXTRA_PROPS, reactConfigurationOptions.getExtraProps());

        return bundle;
    }

    private static ReactConfigurationOptions getReactConfigurationFromScheme() {
        return new ReactConfigurationOptions();
    }

    /**
     * Swaps the default plugin name for the EPG plugin name; any other name, null included, is
     * returned unchanged.
     */
    private static String mapToNewPluginNameIfApplicable(String pluginName) {
        if (RN_DEFAULT_PLUGIN_NAME.equals(pluginName)) {
            pluginName = RN_EPG_PLUGIN_NAME;
        }

        return pluginName;
    }

    @Override
    public void present(Context context, HashMap<String, Object> allExtras, Serializable extras, boolean needsNavigation) {
        // allExtras must not be null, and its title entry, when present, must be a String.
        String title = (String) allExtras.get("title");
        Fragment reactNativeFragment = generateFragment(allExtras, extras);

        // With navigation the fragment opens in its own activity under the title; otherwise it
        // goes through presentRNFragment with the flag set to true.
        if (needsNavigation) {
            PluginScreenUtil.presentFragmentActivity(context, title, reactNativeFragment);
        } else {
            PluginScreenUtil.presentRNFragment(context, reactNativeFragment, title, true);
        }
    }

    @Override
    public Fragment generateFragment(HashMap<String, Object> stringObjectHashMap, Serializable serializable) {
        // Props are normalized with the serializable extras first; single-bundle mode then builds
        // the fragment through ReactNativeFragmentMapper instead of this class's own factory.
        stringObjectHashMap = RnExtraPropsMapper.INSTANCE.normalizeProps(stringObjectHashMap, serializable);
        if (APUIUtils.isSingleBundleReactNative()) {
            return ReactNativeFragmentMapper.INSTANCE.createFromUIBuilder(stringObjectHashMap);
        }
        return createFromUIBuilder(stringObjectHashMap);
    }

    @Override
    public void executeHook(Context context, HookScreenListener listener, Map<String, ?> hookProps) {
        // Listener and props are kept so that getListener and the failure report can reach them.
        this.hookListener = listener;
        this.hookProps = (Map<String, Object>) hookProps;
        String id = hookScreen.get("screen_id");
        // An unknown or missing screen id fails the hook at once with the stored props.
        if (!ScreensManager.getInstance().hasScreen(id)) {
            hookListener.hookFailed(this.hookProps);
            return;
        }
        HashMap<String, Object> properties =  ScreensManager.getInstance().getScreenForID(id).screenMap;
        // Presents without navigation; this method itself reports no success to the listener.
        present(context, properties,null, false);
    }

    @Override
    public void executeHookOffline(Context context, HookScreenListener listener, Map<String, Object> hookProps) {
        String id = hookScreen.get("screen_id");
        // The online path runs only for a known screen marked as supporting offline; anything else
        // fails the hook without presenting.
        if (ScreensManager.getInstance().hasScreen(id) && ScreensManager.getInstance().getScreenForID(id).supportsOffline) {
            executeHook(context, listener, hookProps);
        }
        else {
            this.hookListener = listener;
            this.hookProps = hookProps;
            hookListener.hookFailed(this.hookProps);
        }
    }

    @Override
    public HookScreenListener getListener() { return hookListener; }

    @Override
    public HashMap<String, String> getHook() { return hookScreen; }

    @Override
    public void setHook(HashMap<String, String> hook) { this.hookScreen = hook; }

    /**
     * Fixed answers: the hook is always presented, never blocks the flow, and recurs; dismissal
     * needs no cleanup.
     */
    @Override
    public boolean shouldPresent() { return true; }

    @Override
    public void hookDismissed() { }

    @Override
    public boolean isFlowBlocker() { return false; }

    @Override
    public boolean isRecurringHook() { return true; }
}
