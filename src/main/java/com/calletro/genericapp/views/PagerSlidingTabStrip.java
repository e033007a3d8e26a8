/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout and paints the underline
 * and the sliding indicator itself in onDraw. Paging events reach the strip through the inner
 * PageListener, which setViewPager attaches; it updates the position fields, restyles the titles,
 * scrolls the strip and only then passes each event on to the delegate listener.
 * notifyDataSetChanged reads the pager, so setViewPager has to come first. The optional ListView
 * and ScheduleTimeBar are touched only by notifyDataSetChangedList.
 */
package com.calletro.genericapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.util.OSUtil;

/**
 * A scrollable strip of page titles over a ViewPager: tapping a title shows its page, and an
 * indicator under the titles follows the pager as it scrolls. Colours come from the XML
 * attributes (PagerSlidingTabStrip styleable) or from setColors, unless pstsForceAttributeColors
 * keeps the attribute colours.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds only the title views, in page order, so child index i is the title of page i.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ListView listView;
    private ScheduleTimeBar timeBar;

    /**
     * Page whose title the indicator starts from while the pager is being dragged; it can differ
     * from selectedPosition during a swipe.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition towards the next page, as reported by
     * onPageScrolled.
     */
    private float currentPositionOffset;
    /**
     * Page whose title is styled as selected; it changes only on onPageSelected or a rebuild.
     */
    private int selectedPosition;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    /**
     * Read once from XML; the strip itself only reports it through isForceAttributeColors.
     */
    private boolean forceAttributeColors;
    /**
     * Null until setColors; while null, updateTabStyles colours only the text and leaves title
     * backgrounds alone.
     */
    private ColorUtil.ColorStates colors;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to the strip's width when the titles are narrower.
        // Without setWillNotDraw(false) this ViewGroup would skip onDraw and no indicator would
        // appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Defaults: 3dp indicator, 1dp underline and 16dp side padding per title. XML may override
        // the two heights but not the padding.
        indicatorHeight = OSUtil.convertDPToPixels(3);
        underlineHeight = OSUtil.convertDPToPixels(1);
        tabPadding = OSUtil.convertDPToPixels(16);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
            indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
            underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
            indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
            underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
            forceAttributeColors = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsForceAttributeColors, false);
            // Recycling hands the TypedArray back; it must not be read after this.
            a.recycle();
        }
    }

    /**
     * Shows the pager's page titles and follows its scrolling. The pager must have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter instance.");
        }
        // A new listener is added on each call, so calling this twice on one pager makes every
        // page event reach the strip twice.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Also told of the pager's page changes (after the strip).
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the titles from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Titles are rebuilt from scratch, so click listeners capture fresh positions. A null page
        // title shows as "".
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title != null ? title.toString() : "");
        }
        // The offset is not reset here, so a half-finished drag keeps its indicator position until
        // the next page event.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        // Selecting the page fires onPageSelected in PageListener, which restyles the titles; the
        // click itself changes no style.
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            // Children that are not TextViews only get their selected state, with no colours.
            boolean selected = i == selectedPosition;
            child.setSelected(selected);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                if (colors != null) {
                    tab.setTextColor(selected ? colors.getSelectedTextColor() : colors.getTextColor());
                    tab.setBackgroundColor(selected ? colors.getSelectedBackgroundColor() : colors.getBackgroundColor());
                } else {
                    // Without ColorStates, the selected title uses the indicator colour and all
                    // others dark grey.
                    tab.setTextColor(selected ? indicatorColor : Color.DKGRAY);
                }
            }
        }
    }

    /**
     * True when the XML attribute colours win over setColors.
     */
    public boolean isForceAttributeColors() {
        return forceAttributeColors;
    }

    /**
     * Text and background colours of the titles, normal and selected; the indicator takes the
     * selected text colour.
     */
    public void setColors(ColorUtil.ColorStates colors) {
        this.colors = colors;
        if (colors != null) {
            // Passing null keeps the last indicator colour and switches the titles back to the
            // fallback text colours.
            indicatorColor = colors.getSelectedTextColor();
        }
        updateTabStyles();
        invalidate();
    }

    public void setIndicatorColorResource(int colorResId) {
        indicatorColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    public void setUnderlineColorResource(int colorResId) {
        underlineColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    /**
     * In dp.
     */
    public void setIndicatorHeight(int indicatorHeightDp) {
        indicatorHeight = OSUtil.convertDPToPixels(indicatorHeightDp);
        invalidate();
    }

    /**
     * In dp.
     */
    public void setUnderlineHeight(int underlineHeightDp) {
        underlineHeight = OSUtil.convertDPToPixels(underlineHeightDp);
        invalidate();
    }

    /**
     * The hour ruler of the EPG grid; notifyDataSetChangedList scrolls it (and the rows with it)
     * to the current time.
     */
    public void setTimeBar(ScheduleTimeBar timeBar) {
        this.timeBar = timeBar;
    }

    /**
     * The list whose rows belong to the pages (an EPG channel list); see notifyDataSetChangedList.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Redraws the list's rows (their content depends on the shown page or the time) and the
     * titles.
     */
    public void notifyDataSetChangedList() {
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // A list with headers or footers wraps its adapter (HeaderViewListAdapter), so one
            // level is unwrapped to reach the BaseAdapter that can be notified. Adapters of any
            // other type are left alone.
            if (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
        // scrollToNow smooth-scrolls the ruler; by the ScheduleTimeBar description, the rows
        // follow it.
        if (timeBar != null) {
            timeBar.scrollToNow();
        }
        updateTabStyles();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no titles, nothing is drawn, not even the underline.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();

        paint.setColor(underlineColor);
        // The underline spans the whole tab row, which may be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        // Clamped so that a rebuild with fewer pages cannot index past the last title.
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Linear blend between the current and the next title. Example: offset 0.25, current title
        // 0 to 100, next title 100 to 260, gives left 0.25*100+0.75*0 = 25 and right
        // 0.25*260+0.75*100 = 140.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    /**
     * Out-of-range positions are ignored rather than thrown on.
     */
    private void scrollToChild(int position, int offset) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int scrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Keeps two paddings of the previous title in view. Example: title left 300, offset 50 and
        // padding 48px give 254. Only page 0 at offset 0 skips this, so the first title stays
        // flush left.
        if (position > 0 || offset > 0) {
            scrollX -= tabPadding * 2;
        }
        // HorizontalScrollView.scrollTo clamps the value to its content, so a negative or
        // too-large result is safe to pass.
        scrollTo(scrollX, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The strip scrolls in step with the swipe. Example: offset 0.5 over a 200px title
                // adds 100px.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The offset resets to 0 so the indicator sits exactly under the newly selected title.
            selectedPosition = position;
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the current page's title, dropping any
            // partial offset left by the last onPageScrolled.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
