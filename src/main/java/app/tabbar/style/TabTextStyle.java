/*
 * Holds the color, pixel text size and typeface used to draw a tab title, filled either from an
 * Android style resource or from raw config strings. The style-name constructor runs loadStyle,
 * which resolves the style id, reads the three attributes from styleAttributes out of the
 * application theme, and copies them in applyStyledAttributes. The string constructor runs
 * applyColor, applyTextSize and applyTypeface in turn. Each of these parses one value and keeps or
 * restores a default on empty or bad input. Field defaults are black, 12 dp converted to pixels,
 * and no typeface.
 */
package app.tabbar.style;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;

import com.calletro.app.CustomApplication;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

public class TabTextStyle {

    public int color = TabTextStyle.defaultColor;
    /**
     * The conversion happens at construction time, so a later change to defaultTextSize affects
     * only objects created afterwards.
     */
    public int textSize = OSUtil.convertDPToPixels(TabTextStyle.defaultTextSize);
    public Typeface typeface = null;

    public static int defaultColor = Color.BLACK;
    public static int defaultTextSize = 12;

    /**
     * Constructor loading the object from a style name
     */
    public TabTextStyle(String styleName) {
        // A null name keeps all field defaults.
        if (styleName != null) {
            loadStyle(styleName);
        }
    }

    public TabTextStyle(String color,
            String textSize, String fontKey) {
        applyColor(color);
        applyTextSize(textSize);
        applyTypeface(fontKey);
    }

    public final void applyColor(String color) {
        if (StringUtil.isNotEmpty(color)) {
            try {
                // Empty input keeps the current color, while an unparseable string resets it to
                // defaultColor.
                this.color = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                this.color = this.defaultColor;
            }
        }
    }

    public final void applyTypeface(String typefaceName) {
        if (StringUtil.isNotEmpty(typefaceName)) {
            try {
                this.typeface = TextUtil.getTypefaceFromFontKey(typefaceName);
            }
            catch (NullPointerException e) {
                // Error getting font key do nothing.
            }
        }
    }

    public final void applyTextSize(String textSize) {
        // Unlike color, the size is always rewritten: empty or non-numeric text falls back to 12,
        // so "abc" gives convertDPToPixels(12).
        int textSizeValue = defaultTextSize;
        if (StringUtil.isNotEmpty(textSize)) {
            try {
                textSizeValue = Integer.parseInt(textSize);
            }
            catch (NumberFormatException e) {
                // Error parsing text size do nothing
            }
        }
        this.textSize = OSUtil.convertDPToPixels(textSizeValue);
    }


    /**
     * The order is fixed and ascending by id: applyStyledAttributes reads index 0 as size, 1 as
     * color and 2 as typeface key.
     */
    public final int[] styleAttributes() {
        int[] additionalAttrs = new int[3];
        additionalAttrs[0] = android.R.attr.textSize;
        additionalAttrs[1] = android.R.attr.textColor;
        // This id is resolved by attribute name at runtime rather than taken from a compile-time
        // constant.
        additionalAttrs[2] = OSUtil.getAttributeResourceIdentifier("customtypeface");
        return additionalAttrs;
    }

    /**
     * Load a style
     */
    public final void loadStyle(String styleName) {
        final int[] additionalAttrs = styleAttributes();
        final Context applicationContext = CustomApplication.getAppContext();
        // The theme comes from the application context, so attributes are resolved against the
        // application-level theme.
        final Resources.Theme currentTheme = applicationContext.getTheme();
        final int styleResourceId = OSUtil.getStyleResourceIdentifier(styleName);
        final TypedArray styleResource = currentTheme.obtainStyledAttributes(styleResourceId, additionalAttrs);
        applyStyledAttributes(styleResource);
    }

    /**
     * @param styleResource extracted from the current theme
     */
    public final void applyStyledAttributes(TypedArray styleResource) {
        try {
            this.color = styleResource.getColor(1, defaultColor);
            final String typefaceKey = styleResource.getString(2);
            // This local shadows the static field and holds the pixel value, which is used when
            // the style omits a size.
            final int defaultTextSize = OSUtil.convertDPToPixels(TabTextStyle.defaultTextSize);
            this.textSize = styleResource.getDimensionPixelSize(0, defaultTextSize);

            if (typefaceKey != null) {
                this.typeface = TextUtil.getTypefaceFromFontKey(typefaceKey);
            }
        }
        finally {
            // This runs even if the typeface lookup throws, so the TypedArray is always recycled.
            styleResource.recycle();
        }
    }

    // region Accessors

    /**
     * @return the text color
     */
    public int getColor() {
        return color;
    }

    /**
     * @return the text size in pixels
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * @return the typeface associated with the current style.
     */
    public Typeface getTypeface() {
        return typeface;
    }
    // endregion
}
