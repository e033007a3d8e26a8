/*
 * Builds a tappable "new content" bubble once, in the constructor. It inflates
 * refresh_page_bubble, sets the localized title, applies the refresh style, and adds the bubble to
 * the component layout at the top centre, 16 dp down. show and hide toggle its visibility, and
 * show also brings it to the front so it sits above views added after it. setBubbleClickListener
 * attaches the tap action; what a tap does is left to that listener.
 */
package com.calletro.genericapp.components.views.refreshBubble;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.RefreshComponentStyle;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

/**
 * The "new content" bubble of an auto-refreshing screen: a small label at the top of the screen's
 * component that reloads the screen when tapped. It takes its colours, font and size from the
 * screen's refresh style, and its text from the localization key "refresh_bubble_title" (else the
 * app's string of that name).
 */
public class RefreshBubble {

    public static final String TITLE_KEY = "refresh_bubble_title";

    private final View bubbleContainer;
    private final TextView titleView;

    public RefreshBubble(Activity activity, ComponentLayout componentLayout, ComponentMetaData metaData) {
        // Inflated with the component as the parent for its layout params but not attached; it is
        // added later with explicit RelativeLayout params.
        bubbleContainer = LayoutInflater.from(activity).inflate(R.layout.refresh_page_bubble, componentLayout, false);
        titleView = bubbleContainer.findViewById(R.id.refresh_bubble_title);

        String title = StringUtil.getTextFromKey(TITLE_KEY);
        // A result equal to the key is treated as missing, like an empty one, and the layout's own
        // title stays.
        if (StringUtil.isNotEmpty(title) && !TITLE_KEY.equals(title)) {
            titleView.setText(title);
        }
        // With no metadata or no refresh style, the layout's default look is kept.
        RefreshComponentStyle style = metaData != null ? metaData.getComponentStyle().getRefreshStyle() : null;
        if (style != null) {
            applyStyle(style);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = OSUtil.convertDPToPixels(16);
        // Without a component layout the bubble is built but never attached, so show and hide have
        // no visible effect.
        if (componentLayout != null) {
            componentLayout.addView(bubbleContainer, params);
        }
    }

    private void applyStyle(RefreshComponentStyle style) {
        int textColor = ColorUtil.getColorFromString(style.getRefreshTextColor());
        // A parsed colour of 0 leaves the layout's text colour in place.
        if (textColor != 0) {
            titleView.setTextColor(textColor);
        }
        int backgroundColor = ColorUtil.getColorFromString(style.getRefreshBackgroundColor());
        // The background becomes a rounded rectangle with a 16 dp corner radius, replacing the
        // layout's background.
        if (backgroundColor != 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(OSUtil.convertDPToPixels(16));
            bubbleContainer.setBackground(background);
        }
        // The size is read as sp; a value that does not parse leaves the layout's size.
        if (StringUtil.isNotEmpty(style.getRefreshTextSize())) {
            try {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(style.getRefreshTextSize()));
            } catch (NumberFormatException ignored) {
                // the layout's size stays
            }
        }
        if (StringUtil.isNotEmpty(style.getRefreshTextFont())) {
            TextUtil.setTextFont(titleView, style.getRefreshTextFont());
        }
    }

    /**
     * A tap on the bubble.
     */
    public void setBubbleClickListener(View.OnClickListener listener) {
        bubbleContainer.setOnClickListener(listener);
    }

    public void show() {
        bubbleContainer.setVisibility(View.VISIBLE);
        bubbleContainer.bringToFront();
    }

    public void hide() {
        bubbleContainer.setVisibility(View.GONE);
    }
}
