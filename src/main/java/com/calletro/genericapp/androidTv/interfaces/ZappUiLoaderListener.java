package com.calletro.genericapp.androidTv.interfaces;

import com.calletro.genericapp.androidTv.models.CardRow;

import java.util.Map;

/**
 * Receives the cards of a screen's components once every started component load has finished.
 */
public interface ZappUiLoaderListener {

    /**
     * @param componentRows the screen's components in screen order, each with its cards; a
     *                      component whose data was not loaded maps to null
     */
    void onComponentsUpdate(Map<Component, CardRow> componentRows);
}
