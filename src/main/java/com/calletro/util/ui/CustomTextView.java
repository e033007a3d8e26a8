package com.calletro.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

/**
 * A TextView that takes its font from the app attribute "customtypeface" (a font key, see
 * {@link TextUtil}) and can show localized texts by key.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomTypeface(this, attrs, defStyleAttr);
    }

    /**
     * Shows the localized text of the key (see {@link StringUtil#getTextFromKey(String)}).
     */
    public void setTextFromKey(String key) {
        setText(StringUtil.getTextFromKey(key));
    }

    /**
     * Applies the "customtypeface" font of the attributes, when the app declares that attribute
     * and the view sets it.
     */
    static void applyCustomTypeface(TextView view, AttributeSet attrs, int defStyleAttr) {
        int attributeId = OSUtil.getAttributeResourceIdentifier("customtypeface");
        if (attrs == null || attributeId == 0) {
            return;
        }
        TypedArray values = view.getContext().obtainStyledAttributes(attrs, new int[]{attributeId}, defStyleAttr, 0);
        try {
            String fontKey = values.getString(0);
            if (StringUtil.isNotEmpty(fontKey)) {
                TextUtil.setTextFont(view, fontKey);
            }
        } finally {
            values.recycle();
        }
    }
}
