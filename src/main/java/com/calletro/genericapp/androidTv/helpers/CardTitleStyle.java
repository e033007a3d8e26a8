package com.calletro.genericapp.androidTv.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import com.calletro.util.AppContext;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

/**
 * The text size and font of a text style resource (e.g. "TvCardTitle"): android:textSize, and
 * the font key of the app attribute "customtypeface" (a font asset, see TextUtil) or else
 * android:fontFamily. A missing style gives the default size and typeface.
 */
public class CardTitleStyle {

    /**
     * Used when the style gives no size: 16sp, as pixels.
     */
    private static final float DEFAULT_SIZE_SP = 16f;

    private float size;
    private String fontName;
    private Typeface typeface;

    public CardTitleStyle(String styleName) {
        Context context = AppContext.get();
        float scaledDensity = context != null ? context.getResources().getDisplayMetrics().scaledDensity : 1f;
        size = DEFAULT_SIZE_SP * scaledDensity;

        int styleId = OSUtil.getStyleResourceIdentifier(styleName);
        if (context != null && styleId != 0) {
            readStyle(context, styleId);
        }
        typeface = TextUtil.getTypefaceFromFontKey(fontName);
        if (typeface == null) {
            typeface = StringUtil.isNotEmpty(fontName) ? Typeface.create(fontName, Typeface.NORMAL) : Typeface.DEFAULT;
        }
    }

    private void readStyle(Context context, int styleId) {
        int customTypeface = OSUtil.getAttributeResourceIdentifier("customtypeface");
        // obtainStyledAttributes needs the attributes in ascending id order; app attributes come
        // after the framework's.
        int[] attrs = customTypeface != 0
                ? new int[]{android.R.attr.textSize, android.R.attr.fontFamily, customTypeface}
                : new int[]{android.R.attr.textSize, android.R.attr.fontFamily};
        TypedArray values = context.obtainStyledAttributes(styleId, attrs);
        try {
            size = values.getDimension(0, size);
            fontName = values.getString(1);
            if (customTypeface != 0 && StringUtil.isNotEmpty(values.getString(2))) {
                fontName = values.getString(2);
            }
        } finally {
            values.recycle();
        }
    }

    /**
     * Never null.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * The text size in pixels.
     */
    public float getSize() {
        return size;
    }

    /**
     * The font key of the style, or null.
     */
    public String getFontName() {
        return fontName;
    }
}
