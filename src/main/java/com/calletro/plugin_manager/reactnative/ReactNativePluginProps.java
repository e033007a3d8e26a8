/*
 * Holds the inputs of ReactNativeBasePlugin.loadReactNativeView, filled through the nested builder
 * and copied into final fields by build. The activity is fixed when the builder is created. Every
 * other value is optional and stays null, or false for the local-bundle flag, until its setter is
 * called. Setters return the builder, so calls can be chained.
 */
package com.calletro.plugin_manager.reactnative;

import android.app.Activity;

import com.facebook.react.ReactInstanceEventListener;

/**
 * What a React Native plugin is to load: the activity to show it in, the bundle URL, the module
 * name and its extra props (JSON), whether to load the bundle from the local development server,
 * and who is told about the load and the React context.
 */
public class ReactNativePluginProps {

    /**
     * When this is null, or the module name is null or empty, loadReactNativeView reports an
     * IllegalArgumentException through fail instead of loading.
     */
    private final Activity activity;
    /**
     * Ignored when shouldLoadLocalBundle is true. Otherwise a null or empty URL makes
     * loadReactNativeView report an error before anything is downloaded.
     */
    private final String bundleURL;
    private final String moduleName;
    /**
     * Turned by InitialProperties.getBundle into the root view's initial props when the module is
     * started.
     */
    private final String extraProps;
    /**
     * When true, the view is shown with no bundle path, so the React instance is keyed by the dev
     * main module and built with developer support.
     */
    private final boolean shouldLoadLocalBundle;
    /**
     * May be null; each load notification is then skipped, and failures are only logged.
     */
    private final ReactNativeBasePlugin.ReactViewLoaderListener listener;
    /**
     * Called once the React context exists: at once if the instance is already initialized,
     * otherwise from a one-shot listener that removes itself.
     */
    private final ReactInstanceEventListener reactInstanceEventListener;

    /**
     * Copies the builder's values, so setters called on the same builder later do not change props
     * already built.
     */
    private ReactNativePluginProps(ReactNativePluginPropsBuilder builder) {
        this.activity = builder.activity;
        this.bundleURL = builder.bundleURL;
        this.moduleName = builder.moduleName;
        this.extraProps = builder.extraProps;
        this.shouldLoadLocalBundle = builder.shouldLoadLocalBundle;
        this.listener = builder.listener;
        this.reactInstanceEventListener = builder.reactInstanceEventListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBundleURL() {
        return bundleURL;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getExtraProps() {
        return extraProps;
    }

    public boolean shouldLoadLocalBundle() {
        return shouldLoadLocalBundle;
    }

    public ReactNativeBasePlugin.ReactViewLoaderListener getListener() {
        return listener;
    }

    public ReactInstanceEventListener getReactInstanceEventListener() {
        return reactInstanceEventListener;
    }

    public static class ReactNativePluginPropsBuilder {
        private final Activity activity;
        private String bundleURL;
        private String moduleName;
        private String extraProps;
        private boolean shouldLoadLocalBundle;
        private ReactNativeBasePlugin.ReactViewLoaderListener listener;
        private ReactInstanceEventListener reactInstanceEventListener;

        /**
         * The activity is not checked here; a null activity is only caught when loading.
         */
        public ReactNativePluginPropsBuilder(Activity activity) {
            this.activity = activity;
        }

        public ReactNativePluginPropsBuilder setBundleURL(String bundleURL) {
            this.bundleURL = bundleURL;
            return this;
        }

        public ReactNativePluginPropsBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativePluginPropsBuilder setExtraProps(String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

        public ReactNativePluginPropsBuilder setShouldLoadLocalBundle(boolean shouldLoadLocalBundle) {
            this.shouldLoadLocalBundle = shouldLoadLocalBundle;
            return this;
        }

        public ReactNativePluginPropsBuilder setListener(ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativePluginPropsBuilder setReactInstanceEventListener(ReactInstanceEventListener reactInstanceEventListener) {
            this.reactInstanceEventListener = reactInstanceEventListener;
            return this;
        }

        /**
         * Can be called more than once, and each call gives a new, separate snapshot of the
         * builder.
         */
        public ReactNativePluginProps build() {
            return new ReactNativePluginProps(this);
        }
    }
}
