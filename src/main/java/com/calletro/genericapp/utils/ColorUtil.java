package com.calletro.genericapp.utils;

import android.graphics.Color;

import com.calletro.util.StringUtil;

/**
 * Colours given as text by the content ("#RRGGBB", "#AARRGGBB", or the same without "#").
 */
public class ColorUtil {

    /**
     * The colour, or 0 (transparent, "no colour") when the text is empty or not a colour.
     * Example: "#FF0000" and "ff0000" give opaque red.
     */
    public static int getColorFromString(String color) {
        if (StringUtil.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        String text = color.trim();
        if (!text.startsWith("#")) {
            text = "#" + text;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Normal and selected colours of a tab's text and background.
     */
    public static class ColorStates {
        private int textColor = Color.BLACK;
        private int selectedTextColor = Color.WHITE;
        private int backgroundColor = Color.TRANSPARENT;
        private int selectedBackgroundColor = Color.DKGRAY;

        public ColorStates() {
        }

        /**
         * Colours that cannot be read keep their earlier value.
         */
        public void setText(String normal, String selected) {
            textColor = parseOr(normal, textColor);
            selectedTextColor = parseOr(selected, selectedTextColor);
        }

        public void setBackground(String normal, String selected) {
            backgroundColor = parseOr(normal, backgroundColor);
            selectedBackgroundColor = parseOr(selected, selectedBackgroundColor);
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

        private static int parseOr(String color, int fallback) {
            if (StringUtil.isEmpty(color)) {
                return fallback;
            }
            String text = color.trim().startsWith("#") ? color.trim() : "#" + color.trim();
            try {
                return Color.parseColor(text);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
    }
}
