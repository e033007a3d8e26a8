/*
 * Reads tab bar appearance settings from a JSON config object into text styles, colors, offsets
 * and a positioning mode. Every reader goes through getStringValue, which yields null for a null
 * config, an empty key name or an absent key. Each caller then turns that null into its own
 * default. The text style readers pick a tablet-specific font size key via OSUtil.isTablet and
 * hand the raw strings to TabTextStyle, which does the parsing.
 */
package app.tabbar.config;

import com.calletro.bottomtabbar.BottomBar;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.tabbar.style.TabTextStyle;

public class TabBarConfigParser {

    public static TabTextStyle parseItemTextStyle(JsonObject config) {
        TabTextStyle itemTextStyle = null;
        if (config != null) {
            String itemColor = getStringValue(config, "item_color");
            // A null config yields a null style, but missing keys inside a config still produce a
            // style that carries TabTextStyle's own defaults.
            String textSizeKey = OSUtil.isTablet() ? "item_font_size_android_tablet" : "item_font_size_android";
            String textSize = getStringValue(config, textSizeKey);
            String textFont = getStringValue(config, "item_font_android");

            itemTextStyle = new TabTextStyle(itemColor, textSize, textFont);
        }
        return itemTextStyle;
    }

    public static String getStringValue(JsonObject config, String name) {
        if (config != null && StringUtil.isNotEmpty(name)) {
            JsonElement field = config.get(name);
            if (field != null) {
                return field.getAsString();
            }
        }
        return null;
    }

    public static boolean getBooleanOrDefault(JsonObject config, boolean defaultValue) {
        // The key is fixed. defaultValue is used only when that key is absent, not when its value
        // is an empty string.
        String value = getStringValue(config, "allow_reload_active_tab");
        return value != null ? StringUtil.booleanValue(value) : defaultValue;
    }

    public static TabTextStyle parseSelectedItemTextStyle(JsonObject config) {
        TabTextStyle itemTextStyle = null;
        if (config != null) {
            String itemColor = getStringValue(config, "item_selected_color");
            String textSizeKey = OSUtil.isTablet()
                                    ? "item_selected_font_size_android_tablet"
                                    : "item_selected_font_size_android";
            String textSize = getStringValue(config, textSizeKey);
            // Selected and unselected styles share the same font key; only color and size have
            // selected variants.
            String textFont = getStringValue(config, "item_font_android");

            itemTextStyle = new TabTextStyle(itemColor, textSize, textFont);
        }
        return itemTextStyle;
    }

    /**
     * Reformats the color string
     * @param config JSON config
     * @return color string
     */
    public static String parseBackgroundColor(JsonObject config) {
        String colorString = getStringValue(config, "background_color");
        return convertColorFormat(colorString);
    }

    public static int parseTitleVerticalOffset(JsonObject config) {
        String offset = getStringValue(config, "title_vertical_offset");
        // An absent or empty value means no offset. Any other value must be an integer string, or
        // parseInt throws NumberFormatException to the caller.
        return StringUtil.isNotEmpty(offset) ?
                Integer.parseInt(offset) :
                0;
    }

    public static boolean shouldHideItemTitles(JsonObject config) {
        String hideTitle = getStringValue(config, "should_hide_tabbar_items_title");
        return StringUtil.booleanValue(hideTitle);
    }

    public static BottomBar.ItemPositioningMode parseItemPositioningMode(JsonObject config) {
        BottomBar.ItemPositioningMode mode = BottomBar.ItemPositioningMode.AUTOMATIC;
        String positioning = getStringValue(config, "item_positioning");
        if (StringUtil.isNotEmpty(positioning)) {
            // Matching is exact and case-sensitive, so any other value, including "Fill", keeps
            // AUTOMATIC.
            if (positioning.equals("fill")) {
                mode = BottomBar.ItemPositioningMode.FILL;
            }
            else if (positioning.equals("centered")) {
                mode = BottomBar.ItemPositioningMode.CENTERED;
            }
        }
        return mode;
    }

    /**
     * @return Converts a String in the format "#aarrggbb" to "rrggbbaa"
     */
    public static String convertColorFormat(String colorString) {
        String newColorFormat = null;
        if (StringUtil.isNotEmpty(colorString)) {
            // The two characters after the first one move to the end, so "#80FF0000" becomes
            // "FF000080".
            newColorFormat = colorString.substring(3) + colorString.substring(1, 3);
        }
        return newColorFormat;
    }
}
