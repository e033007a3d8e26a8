package com.calletro.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.R;
import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs fill its width when they fit in it and scroll otherwise
 * (updateTabMode). The XML attribute tabCustomView names the layout of each tab's view; without
 * it tabs use the layout custom_tab_item (a TextView "title").
 */
public class CustomTabLayout extends TabLayout {

    public static final String DEFAULT_TAB_LAYOUT = "custom_tab_item";

    private int tabCustomViewId;
    private boolean tabViewOverridden;

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);
        try {
            tabCustomViewId = attributes.getResourceId(R.styleable.CustomTabLayout_tabCustomView, 0);
            tabViewOverridden = tabCustomViewId != 0;
        } finally {
            attributes.recycle();
        }
    }

    /**
     * True when the layout names its own tab view (tabCustomView).
     */
    public boolean isTabViewOverridden() {
        return tabViewOverridden;
    }

    /**
     * The layout of a tab's view: tabCustomView, else custom_tab_item.
     */
    public int getTabCustomViewId() {
        if (tabCustomViewId != 0) {
            return tabCustomViewId;
        }
        return getResources().getIdentifier(DEFAULT_TAB_LAYOUT, "layout", getContext().getPackageName());
    }

    /**
     * Fixed, equally wide tabs when all tabs fit in the width; scrollable tabs otherwise. Measured
     * again after layout when the width is not known yet.
     */
    public void updateTabMode() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            post(() -> {
                if (getWidth() > 0) {
                    updateTabMode();
                }
            });
            return;
        }
        setTabMode(MODE_SCROLLABLE);
        int tabsWidth = measureTabsWidth();
        if (tabsWidth <= width) {
            setTabMode(MODE_FIXED);
            setTabGravity(GRAVITY_FILL);
        }
    }

    private int measureTabsWidth() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        int total = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.measure(unspecified, unspecified);
            total += tab.getMeasuredWidth();
        }
        return total;
    }
}
