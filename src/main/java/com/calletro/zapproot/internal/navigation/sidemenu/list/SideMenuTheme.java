/*
 * Holds one process-wide set of side menu colors, text sizes and fonts, plus the menu asset object
 * that getAssetUrl reads. init resets everything to resource-based defaults, and setMenuStyle then
 * overlays style keys on the current values. A later init therefore wipes both the style and the
 * assets. Every style value first passes through string(), which accepts only non-empty JSON
 * primitives, and is then parsed by color() or number(), keeping the current value when parsing
 * fails.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Colors, sizes and fonts of the side menu rows. init sets the app defaults (color resources
 * side_menu_text, side_menu_selected_text, side_menu_background, side_menu_selected_background);
 * a UI-builder menu style then overrides them with its keys item_color, item_selected_color,
 * background_color, item_selected_background_color, item_font_android, item_selected_font_android,
 * item_font_size_android[_tablet] and item_selected_font_size_android[_tablet].
 */
public final class SideMenuTheme {

    /**
     * The only instance, since the constructor is private.
     */
    public static final SideMenuTheme INSTANCE = new SideMenuTheme();

    private static final float DEFAULT_TEXT_SIZE = 16f;
    private static final float DEFAULT_SELECTED_TEXT_SIZE = 17f;

    /**
     * These values hold until init runs; init replaces the colors from resources when those
     * resources exist.
     */
    private int textColor = Color.WHITE;
    private int selectedTextColor = Color.WHITE;
    private int backgroundColor = Color.DKGRAY;
    private int selectedBackgroundColor = Color.BLACK;
    private float textSize = DEFAULT_TEXT_SIZE;
    private float selectedTextSize = DEFAULT_SELECTED_TEXT_SIZE;
    /**
     * Null means no font is set; getSelectedTextFont then falls back to textFont.
     */
    private String textFont;
    private String selectedTextFont;
    /**
     * Replaced whole by setMenuAssets and cleared by init.
     */
    private JsonObject menuAssets;

    private SideMenuTheme() {
    }

    /**
     * Resets every value to the app defaults.
     */
    public void init(Context context) {
        textColor = colorResource(context, "side_menu_text", Color.WHITE);
        selectedTextColor = colorResource(context, "side_menu_selected_text", Color.WHITE);
        backgroundColor = colorResource(context, "side_menu_background", Color.DKGRAY);
        selectedBackgroundColor = colorResource(context, "side_menu_selected_background", Color.BLACK);
        textSize = DEFAULT_TEXT_SIZE;
        selectedTextSize = DEFAULT_SELECTED_TEXT_SIZE;
        textFont = null;
        selectedTextFont = null;
        // The assets are cleared as well, so setMenuAssets must be called again after init.
        menuAssets = null;
    }

    /**
     * Keys the style lacks, or that do not parse, keep their current value.
     */
    public void setMenuStyle(JsonObject style) {
        if (style == null) {
            return;
        }
        // On a tablet only the _tablet size keys are read, and on a phone only the plain ones. A
        // tablet style that has only item_font_size_android keeps its current size.
        boolean tablet = OSUtil.isTablet();
        // Each value falls back to the one already held, so a partial style overlays rather than
        // resets. For example, {"item_color": "#FF0000"} changes only textColor.
        textColor = color(style, "item_color", textColor);
        selectedTextColor = color(style, "item_selected_color", selectedTextColor);
        backgroundColor = color(style, "background_color", backgroundColor);
        selectedBackgroundColor = color(style, "item_selected_background_color", selectedBackgroundColor);
        textFont = string(style, "item_font_android", textFont);
        selectedTextFont = string(style, "item_selected_font_android", selectedTextFont);
        textSize = number(style, tablet ? "item_font_size_android_tablet" : "item_font_size_android", textSize);
        selectedTextSize = number(style, tablet ? "item_selected_font_size_android_tablet" : "item_selected_font_size_android", selectedTextSize);
    }

    public void setMenuAssets(JsonObject assets) {
        menuAssets = assets;
    }

    /**
     * A URL from the menu assets (e.g. "logo"), or null.
     */
    public String getAssetUrl(String key) {
        return string(menuAssets, key, null);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getSelectedBackgroundColor() {
        return selectedBackgroundColor;
    }

    /**
     * In sp.
     */
    public float getTextSize() {
        return textSize;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public String getTextFont() {
        return textFont;
    }

    /**
     * The selected font, or the normal one when the style names none.
     */
    public String getSelectedTextFont() {
        return selectedTextFont != null ? selectedTextFont : textFont;
    }

    private static int colorResource(Context context, String name, int fallback) {
        int id = OSUtil.getColorResourceIdentifier(name);
        // An identifier of 0 means the resource does not exist; either that or a null context
        // keeps the fallback.
        return id != 0 && context != null ? ContextCompat.getColor(context, id) : fallback;
    }

    private static String string(JsonObject json, String key, String fallback) {
        if (json == null) {
            return fallback;
        }
        JsonElement element = json.get(key);
        // Objects, arrays, JSON null and empty strings all count as missing. Numbers and booleans
        // are primitives, so a value of 18 is read as "18".
        if (element == null || !element.isJsonPrimitive() || StringUtil.isEmpty(element.getAsString())) {
            return fallback;
        }
        return element.getAsString();
    }

    private static int color(JsonObject json, String key, int fallback) {
        String value = string(json, key, null);
        if (value == null) {
            return fallback;
        }
        try {
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; anything it rejects
            // throws, and the fallback is kept.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static float number(JsonObject json, String key, float fallback) {
        String value = string(json, key, null);
        if (value == null) {
            return fallback;
        }
        try {
            // For example, 18 in the style arrives here as "18" and becomes 18.0f, while "18sp"
            // throws and the fallback stays.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
