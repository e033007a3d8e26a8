package com.calletro.reactnative.utils;

import android.util.Log;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the React packages that plugins name in their configuration ("react_packages").
 */
public class PackagesExtractor {

    private static final String TAG = PackagesExtractor.class.getSimpleName();

    /**
     * One new instance per class name, in the given order, each made through its no-argument
     * constructor. A name that is not a ReactPackage or cannot be made is logged and skipped. The
     * list is a new mutable list.
     */
    public List<ReactPackage> getReactPackagesForNames(List<String> packageNames) {
        List<ReactPackage> packages = new ArrayList<>();
        if (packageNames == null) {
            return packages;
        }
        for (String name : packageNames) {
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            try {
                Object instance = Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                if (instance instanceof ReactPackage) {
                    packages.add((ReactPackage) instance);
                } else {
                    Log.e(TAG, name + " is not a ReactPackage");
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                Log.e(TAG, "cannot make the React package " + name, e);
            }
        }
        return packages;
    }
}
