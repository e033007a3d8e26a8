package com.calletro.reactnative.plugins;

import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;

/**
 * The plugin class of React Native plugins ("class_name" of an RN plugin entry): the plugin
 * manager makes one per entry and hands it the entry; screens and the React menu root load the
 * plugin's views through it.
 */
public class APReactNativeAdapter extends ReactNativeBasePlugin {
}
