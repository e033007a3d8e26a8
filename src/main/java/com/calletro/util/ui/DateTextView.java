package com.calletro.util.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text view of a program's start or end time on TV cards; it shows the time text it is
 * given, with the font handling of {@link CustomTextView}.
 */
public class DateTextView extends CustomTextView {

    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
