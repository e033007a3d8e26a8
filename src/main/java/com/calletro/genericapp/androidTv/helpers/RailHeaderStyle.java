package com.calletro.genericapp.androidTv.helpers;

import android.content.Context;

import com.calletro.util.AppContext;

/**
 * The text size (in sp, as TextView.setTextSize takes it) and font key with which rail headers
 * are drawn, read from a text style resource like CardTitleStyle.
 */
public class RailHeaderStyle {

    private final int size;
    private final String fontName;

    public RailHeaderStyle(String styleName) {
        CardTitleStyle style = new CardTitleStyle(styleName);
        Context context = AppContext.get();
        float scaledDensity = context != null ? context.getResources().getDisplayMetrics().scaledDensity : 1f;
        size = Math.round(style.getSize() / scaledDensity);
        fontName = style.getFontName();
    }

    public int getSize() {
        return size;
    }

    public String getFontName() {
        return fontName;
    }
}
