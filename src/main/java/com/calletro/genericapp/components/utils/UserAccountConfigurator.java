/*
 * Reads account-screen UI settings from a string map and turns them into text, integer sizes or
 * Android color ints. Each setting falls back to its own default, and a failed parse is logged and
 * replaced by the parsed default.
 */
package com.calletro.genericapp.components.utils;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

public class UserAccountConfigurator {

    private static final String TAG = "UserAccountConfig";

    /**
     * Raw settings keyed by UIMapping.key; every getter reads from it.
     */
    private LinkedTreeMap<String, String> params;


    public UserAccountConfigurator(LinkedTreeMap<String, String> params) {
        this.params = params;
    }

    /**
     * Each constant pairs a settings key with its default text. The size and color getters also
     * parse the default, so a numeric default must be a valid int and a color default a valid
     * color string.
     */
    public enum UIMapping {
        AUTH_TEXT("authenticate_text", "Log In"),
        LOGOUT_TEXT("logout_text", "Log Out from"),
        HEADER_TEXT("header_text", "My Account"),
        HEADER_HEIGHT("header_height", "32"),
        HEADER_BCKG_COLOR("header_background_color", "#ffffff"),
        HEADER_TITLE_MARGIN_PHONE("header_title_margin_smartphone", "12"),
        HEADER_TITLE_MARGIN_TABLET("header_title_margin_tablet", "12"),
        HEADER_TITLE_FONT_FAMILY("header_title_font_family_android", "SF_Pro_Text_Bold"),
        HEADER_TITLE_FONT_SIZE("header_title_font_size", "13"),
        HEADER_TITLE_FONT_COLOR("header_title_font_color", "#343434"),
        ACTION_BUTTON_HEIGHT("action_button_height", "35"),
        ACTION_BUTTON_BACKGROUND_COLOR("action_button_background_color", "#EEEEEE"),
        ACTION_BUTTON_BCKG_FEEDBACK_COLOR("action_button_background_feedback_color", "#27da86"),
        ACTION_BUTTON_TEXT_MARGIN_PHONE("action_button_text_margin_smartphone", "12"),
        ACTION_BUTTON_TEXT_MARGIN_TABLET("action_button_text_margin_tablet", "28"),
        ACTION_BUTTON_FONT_FAMILY("action_button_font_family_android", "SF_Pro_Text"),
        ACTION_BUTTON_FONT_SIZE("action_button_font_size", "16"),
        ACTION_BUTTON_FONT_COLOR("action_button_font_color", "#343434");

        public String key;
        public String defaultValue;

        UIMapping(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    public String getValue(UIMapping uiMap) {
        return getOrDefault(uiMap.key, uiMap.defaultValue);
    }

    public int getSize(UIMapping uiMap) {
        int size;
        try {
            // A key mapped to null or non-numeric text throws here. For example, header_height set
            // to "abc" yields the default 32.
            size = Integer.parseInt(getValue(uiMap));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number parsing failed for " + uiMap.name());
            size = Integer.parseInt(uiMap.defaultValue);
        }
        return size;
    }

    public int getColor(UIMapping uiMap) {
        int color;
        try {
            // Catching Exception also covers a null value, which Color.parseColor cannot read.
            color = Color.parseColor(getValue(uiMap));
        } catch (Exception e) {
            Log.e(TAG, "Color parsing failed for " + uiMap.name());
            color = Color.parseColor(uiMap.defaultValue);
        }
        return color;
    }

    private String getOrDefault(String key, String defaultValue) {
        String value = params.get(key);
        // Only a missing key gets the default; a key present with a null value returns null.
        return value != null || params.containsKey(key) ? value : defaultValue;
    }

}
