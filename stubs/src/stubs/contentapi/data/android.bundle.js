/*
 * The app's single React Native bundle in the content API stand-in's data set (the app downloads
 * it as single_bundle/<single_bundle_version>/android.bundle.js when that property is set, see
 * com.calletro.reactnative.utils.BundleRepository). Its modules are the React Native screens of
 * zapp.json; a JVM host only stores it (the JS engine is native).
 */
import {AppRegistry, Text} from 'react-native';
import React from 'react';

const Screen = (props) => React.createElement(Text, null, props.title || 'React Native');
AppRegistry.registerComponent('rn_epg', () => Screen);
