/*
 * Turns a named Android style into a JSON string for React Native, holding its text size, text
 * color and the custom "customtypeface" attribute. Only attributes that are present go into the
 * JSON, and an unknown style yields "{}".
 */
package com.calletro.reactnative;

import android.content.Context;
import android.content.res.TypedArray;

import com.calletro.util.OSUtil;

import org.json.JSONException;
import org.json.JSONObject;

class StyleJsonBuilder {
    //region Static
    public static String get(Context context, String styleName) {
        JSONObject resultJson = new JSONObject();

        // A non-positive identifier means the style name did not resolve, and the empty JSON
        // object is returned.
        int styleResourceIdentifier = OSUtil.getStyleResourceIdentifier(styleName);
        if (styleResourceIdentifier > 0) {
            TypedArray attrs = context.obtainStyledAttributes(styleResourceIdentifier, new int[]{
                    android.R.attr.textSize,
                    android.R.attr.textColor,
                    OSUtil.getAttributeResourceIdentifier("customtypeface")
            });

            // Index 0 matches textSize in the requested attribute array; -1 marks it absent, so
            // the key is omitted.
            float textSize = attrs.getDimension(0, -1);
            if (textSize > 0) {
                float density = context.getResources().getDisplayMetrics().density;
                // Converts pixels to density-independent units, e.g. 48px at density 3.0 gives
                // "16.0".
                String textSizeString = String.valueOf(textSize / density);

                try {
                    resultJson.put("textSize", textSizeString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A null string means the style does not define the attribute, so the key is left out.
            String textColor = attrs.getString(1);
            if (textColor != null) {
                try {
                    resultJson.put("textColor", textColor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String customTypeface = attrs.getString(2);
            if (customTypeface != null) {
                try {
                    resultJson.put("customtypeface", customTypeface);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The TypedArray is returned to the framework pool here, so every read must come
            // before this call.
            attrs.recycle();
        }

        return resultJson.toString();
    }
    //endregion
}
