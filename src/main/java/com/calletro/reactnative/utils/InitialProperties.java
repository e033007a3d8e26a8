package com.calletro.reactnative.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.calletro.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The launch props of a React Native root view.
 */
public final class InitialProperties {

    private static final String TAG = InitialProperties.class.getSimpleName();

    /** Under this key when the extra props are not a JSON object. */
    public static final String EXTRA_PROPS = "extraProps";

    private InitialProperties() {
    }

    /**
     * The members of the extra-props JSON object become the top-level props (nested objects as
     * Bundles, arrays as lists); text that is not a JSON object is passed whole as "extraProps".
     * The activity is the one the root view is shown in.
     */
    public static Bundle getBundle(Activity activity, String extraProps) {
        Bundle bundle = new Bundle();
        if (StringUtil.isNotEmpty(extraProps)) {
            try {
                bundle = toBundle(new JSONObject(extraProps));
            } catch (JSONException e) {
                Log.w(TAG, "extra props are not a JSON object, passed as text");
                bundle.putString(EXTRA_PROPS, extraProps);
            }
        }
        return bundle;
    }

    private static Bundle toBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                bundle.putSerializable(key, toList((JSONArray) value));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                bundle.putString(key, null);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                list.add(toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                list.add(toList((JSONArray) value));
            } else if (value instanceof Long) {
                list.add(((Long) value).doubleValue());
            } else {
                list.add(value == JSONObject.NULL ? null : value);
            }
        }
        return list;
    }
}
