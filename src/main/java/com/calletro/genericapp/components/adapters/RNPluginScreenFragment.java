/*
 * Shows a React Native screen described by a screen map and an optional data source. init must
 * supply both before the view is created, and the screen map must carry a "type" entry.
 * onCreateView normalizes the props and passes the type and a JSON string to either the
 * single-bundle screen or the legacy screen, chosen by a global setting. Both values are written
 * to the saved state and read back after recreation.
 */
package com.calletro.genericapp.components.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.views.LegacyReactNativeScreen;
import com.calletro.reactnative.mappers.RnExtraPropsMapper;
import com.calletro.reactnative.views.ReactNativeScreen;
import com.calletro.util.ui.APUIUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

public class RNPluginScreenFragment extends Fragment {

    private static final String SCREEN_MAP_STATE_KEY = "SCREEN_MAP_STATE_KEY";
    private static final String DATA_SOURCE_KEY = "DATA_SOURCE_KEY";
    private static final String SCREEN_TYPE = "type";

    /**
     * Must contain the "type" key, whose value is cast to String and used as the screen type.
     */
    HashMap<String, Object> screenMap;
    Serializable dataSource = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Saved state is used only when init has not already set a map, so a fresh init takes
        // precedence; the data source below is restored whenever it was saved.
        if(savedInstanceState != null && screenMap == null) {
            screenMap = (HashMap<String, Object>)savedInstanceState.getSerializable(SCREEN_MAP_STATE_KEY);
        }

        if(savedInstanceState != null && savedInstanceState.containsKey(DATA_SOURCE_KEY)) {
            dataSource = savedInstanceState.getSerializable(DATA_SOURCE_KEY);
        }

        View view = null;

        if (APUIUtils.isSingleBundleReactNative()) {
            view = inflater.inflate(R.layout.full_react_native_screen, container, false);
            // The single-bundle screen receives the whole normalized map serialized as JSON.
            HashMap<String, Object> normalizedProps = RnExtraPropsMapper.INSTANCE.normalizeProps(screenMap, dataSource);

            ReactNativeScreen screen = (ReactNativeScreen) view.findViewById(R.id.full_react_native_screen);

            screen.init((String) screenMap.get(SCREEN_TYPE), new Gson().toJson(normalizedProps));
        } else {
            view = inflater.inflate(R.layout.legacy_full_react_native_screen, container, false);

            HashMap<String, Object> normalizedProps = RnExtraPropsMapper.INSTANCE.normalizeProps(screenMap, dataSource);
            // The legacy screen receives only the "extraProps" sub-map of the normalized props.
            HashMap<String, Object> extraProps = (HashMap<String, Object>) normalizedProps.get("extraProps");

            LegacyReactNativeScreen screen = (LegacyReactNativeScreen) view.findViewById(R.id.full_react_native_screen);

            screen.init((String) screenMap.get(SCREEN_TYPE), new Gson().toJson(extraProps));
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map is saved even when null; the data source is saved only when non-null, which is
        // why onCreateView checks containsKey before reading it.
        outState.putSerializable(SCREEN_MAP_STATE_KEY, screenMap);
        if(dataSource != null) {
            outState.putSerializable(DATA_SOURCE_KEY, dataSource);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before the fragment's view is created, or onCreateView has no screen map to
     * read.
     */
    public void init(HashMap<String, Object> screenMap, Serializable dataSource) {
        this.screenMap = screenMap;
        this.dataSource = dataSource;
    }
}
