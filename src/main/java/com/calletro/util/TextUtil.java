package com.calletro.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.calletro.util.html.ImageGetter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts and text measuring.
 *
 * A font key names a font file in the assets: "fonts/&lt;key&gt;" with or without ".ttf" or
 * ".otf", or "&lt;key&gt;" itself.
 */
public class TextUtil {

    private static final String TAG = TextUtil.class.getSimpleName();
    private static final String[] FONT_PATHS = {"fonts/%s", "fonts/%s.ttf", "fonts/%s.otf", "%s"};

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private TextUtil() {
    }

    /**
     * The typeface of a font key, or null when no asset has that name. Typefaces are made once
     * per key.
     */
    public static Typeface getTypefaceFromFontKey(String fontKey) {
        Context context = AppContext.get();
        if (context == null || StringUtil.isEmpty(fontKey)) {
            return null;
        }
        synchronized (typefaces) {
            if (typefaces.containsKey(fontKey)) {
                return typefaces.get(fontKey);
            }
            Typeface typeface = null;
            AssetManager assets = context.getAssets();
            for (String pathPattern : FONT_PATHS) {
                String path = String.format(pathPattern, fontKey);
                if (assetExists(assets, path)) {
                    try {
                        typeface = Typeface.createFromAsset(assets, path);
                        break;
                    } catch (RuntimeException e) {
                        APLogger.warn(TAG, "Cannot read font " + path);
                    }
                }
            }
            if (typeface == null) {
                APLogger.debug(TAG, "No font for key " + fontKey);
            }
            typefaces.put(fontKey, typeface);
            return typeface;
        }
    }

    private static boolean assetExists(AssetManager assets, String path) {
        try (InputStream ignored = assets.open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the typeface of the font key; a key without a font leaves the view as it is.
     */
    public static void setTextFont(TextView textView, String fontKey) {
        Typeface typeface = getTypefaceFromFontKey(fontKey);
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * The width in pixels of the text drawn with the typeface (null: the default) at the text
     * size in pixels.
     */
    public static int measureTextWidth(String text, Typeface typeface, float textSize) {
        if (StringUtil.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return Math.round(paint.measureText(text));
    }

    /**
     * Shows the HTML in the text view with working links; embedded images are loaded into it as
     * they arrive.
     */
    public static void populateHTMLContent(Context context, TextView textView, String html) {
        if (textView == null) {
            return;
        }
        String content = html != null ? html : "";
        ImageGetter imageGetter = new ImageGetter(context, textView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        } else {
            textView.setText(Html.fromHtml(content, imageGetter, null));
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
