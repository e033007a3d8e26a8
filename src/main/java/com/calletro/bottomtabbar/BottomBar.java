package com.calletro.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

import app.tabbar.style.TabTextStyle;

/**
 * The bottom tab bar: a row of tabs, each an icon over a title. One tab is selected; its title
 * takes the selected text style and its icon the selected image (or full opacity when there is
 * no separate one). A tap on a tab reports its position to the listener, also for the selected
 * tab.
 */
public class BottomBar extends LinearLayout {

    /**
     * How the tabs share the width: FILL gives each an equal part, CENTERED keeps them at their
     * own width in the middle, AUTOMATIC is FILL on phones and CENTERED on tablets.
     */
    public enum ItemPositioningMode {
        AUTOMATIC, FILL, CENTERED
    }

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private static final float UNSELECTED_ICON_ALPHA = 0.6f;
    private static final int CENTERED_TAB_MIN_WIDTH_DP = 80;
    private static final long SHY_ANIMATION_MS = 200;

    private final List<View> tabs = new ArrayList<>();
    private final List<Drawable[]> icons = new ArrayList<>();
    private int selectedPosition = -1;
    private ItemPositioningMode positioningMode = ItemPositioningMode.AUTOMATIC;
    private TabTextStyle unselectedStyle;
    private TabTextStyle selectedStyle;
    private boolean titlesHidden;
    private int titleVerticalOffset;
    private boolean shy;
    private boolean hidden;
    private OnTabClickListener listener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tabs, one per title; none is selected until setSelectedPosition.
     */
    public void setTabs(List<String> titles) {
        removeAllViews();
        tabs.clear();
        icons.clear();
        selectedPosition = -1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < titles.size(); i++) {
            View tab = inflater.inflate(R.layout.bottom_bar_tab, this, false);
            ((TextView) tab.findViewById(R.id.bottom_bar_tab_title)).setText(titles.get(i));
            final int position = i;
            tab.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTabClicked(position);
                }
            });
            tabs.add(tab);
            icons.add(new Drawable[2]);
            addView(tab);
        }
        applyPositioning();
        refresh();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public View getTabAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    /**
     * The icon of a tab; the selected one may be null, then the normal icon is shown dimmed when
     * unselected.
     */
    public void setTabIcons(int position, Drawable icon, Drawable selectedIcon) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Drawable[] tabIcons = icons.get(position);
        if (icon != null) {
            tabIcons[0] = icon;
        }
        if (selectedIcon != null) {
            tabIcons[1] = selectedIcon;
        }
        bindTab(position);
    }

    /**
     * Marks the tab selected; the listener is not told.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position >= 0 && position < tabs.size() ? position : -1;
        refresh();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setPositioningMode(ItemPositioningMode mode) {
        positioningMode = mode != null ? mode : ItemPositioningMode.AUTOMATIC;
        applyPositioning();
    }

    public void setTextStyles(TabTextStyle unselectedStyle, TabTextStyle selectedStyle) {
        this.unselectedStyle = unselectedStyle;
        this.selectedStyle = selectedStyle;
        refresh();
    }

    public void setTitlesHidden(boolean hidden) {
        titlesHidden = hidden;
        refresh();
    }

    /**
     * Moves every title down (positive) or up by the given dp.
     */
    public void setTitleVerticalOffset(int offsetDp) {
        titleVerticalOffset = offsetDp;
        refresh();
    }

    /**
     * The bar color; a translucent bar is drawn at about 80% opacity over the content.
     */
    public void setBarColor(Integer color, boolean translucent) {
        int barColor = color != null ? color : getResources().getColor(R.color.bottom_bar_background);
        if (translucent) {
            barColor = Color.argb(Math.min(Color.alpha(barColor), 0xCC), Color.red(barColor), Color.green(barColor), Color.blue(barColor));
        }
        setBackgroundColor(barColor);
    }

    /**
     * A shy bar slides away while the content scrolls down and comes back when it scrolls up
     * (through a Host parent that receives the content's nested scrolling).
     */
    public void setShy(boolean shy) {
        this.shy = shy;
        if (!shy) {
            show();
        }
    }

    public boolean isShy() {
        return shy;
    }

    public void hide() {
        if (!hidden) {
            hidden = true;
            animate().translationY(getHeight()).setDuration(SHY_ANIMATION_MS).start();
        }
    }

    public void show() {
        if (hidden) {
            hidden = false;
            animate().translationY(0).setDuration(SHY_ANIMATION_MS).start();
        }
    }

    /**
     * Applies the styles and the selection to every tab again.
     */
    public void refresh() {
        for (int i = 0; i < tabs.size(); i++) {
            bindTab(i);
        }
    }

    private void bindTab(int position) {
        View tab = tabs.get(position);
        boolean selected = position == selectedPosition;
        tab.setSelected(selected);

        TextView title = tab.findViewById(R.id.bottom_bar_tab_title);
        title.setVisibility(titlesHidden ? GONE : VISIBLE);
        title.setTranslationY(OSUtil.convertDPToPixels(titleVerticalOffset));
        TabTextStyle style = selected ? selectedStyle : unselectedStyle;
        if (style != null) {
            title.setTextColor(style.getColor());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
            title.setTypeface(style.getTypeface() != null ? style.getTypeface() : Typeface.DEFAULT);
        } else {
            title.setTextColor(getResources().getColor(selected ? R.color.bottom_bar_item_selected : R.color.bottom_bar_item));
        }

        ImageView icon = tab.findViewById(R.id.bottom_bar_tab_icon);
        Drawable[] tabIcons = icons.get(position);
        Drawable shown = selected && tabIcons[1] != null ? tabIcons[1] : tabIcons[0];
        icon.setImageDrawable(shown);
        icon.setVisibility(shown != null ? VISIBLE : GONE);
        icon.setAlpha(selected || tabIcons[1] != null ? 1f : UNSELECTED_ICON_ALPHA);
    }

    private void applyPositioning() {
        ItemPositioningMode mode = positioningMode;
        if (mode == ItemPositioningMode.AUTOMATIC) {
            mode = OSUtil.isTablet() ? ItemPositioningMode.CENTERED : ItemPositioningMode.FILL;
        }
        setGravity(mode == ItemPositioningMode.CENTERED ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
        for (View tab : tabs) {
            LayoutParams params = (LayoutParams) tab.getLayoutParams();
            if (mode == ItemPositioningMode.FILL) {
                params.width = 0;
                params.weight = 1;
                tab.setMinimumWidth(0);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.weight = 0;
                tab.setMinimumWidth(OSUtil.convertDPToPixels(CENTERED_TAB_MIN_WIDTH_DP));
            }
            tab.setLayoutParams(params);
        }
    }

    /**
     * The frame that holds the content and the bar. It takes the vertical nested scrolling of the
     * content (RecyclerView, NestedScrollView) and hides or shows a shy bar among its children.
     */
    public static class Host extends FrameLayout {

        public Host(Context context) {
            super(context);
        }

        public Host(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            return (axes & SCROLL_AXIS_VERTICAL) != 0 && findShyBar() != null;
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            BottomBar bar = findShyBar();
            if (bar == null) {
                return;
            }
            if (dyConsumed > 0) {
                bar.hide();
            } else if (dyConsumed < 0) {
                bar.show();
            }
        }

        private BottomBar findShyBar() {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof BottomBar && ((BottomBar) child).isShy()) {
                    return (BottomBar) child;
                }
            }
            return null;
        }
    }
}
