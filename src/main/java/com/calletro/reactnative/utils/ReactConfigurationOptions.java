package com.calletro.reactnative.utils;

/**
 * How a React Native screen is to be shown: the plugin, its bundle and module, the presentation
 * and title, and the extra props as JSON. Filled by ReactConfigurationOptionsMapper from a URL
 * scheme or a screen definition.
 */
public class ReactConfigurationOptions {

    private String pluginName;
    private String presentation;
    private String bundleUrl;
    private String moduleName;
    private String bundleName;
    private String title;
    private String extraProps;
    private String identifier;

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtraProps() {
        return extraProps;
    }

    public void setExtraProps(String extraProps) {
        this.extraProps = extraProps;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
