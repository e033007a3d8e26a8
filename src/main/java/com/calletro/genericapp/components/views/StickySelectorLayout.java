/*
 * Shows a list of sections, one per child ComponentMetaData, with a selector bar that floats over
 * the list. The bar is either a tab strip over a ViewPager or a title that opens a chooser dialog.
 * init picks the starting section (the last for RTL, otherwise the first) and wires the selector.
 * load fetches only that section, and onLoadFinished caches its built rows in tabsHolders once
 * every pending load is counted. Choosing another section clears the list, then loads that section
 * or reuses its cached rows. addHeader adds a spacer row and a scroll listener that slide the
 * selector and header as the list scrolls.
 */
package com.calletro.genericapp.components.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.SelectorSectionChooserListAdapter;
import com.calletro.genericapp.components.adapters.StickyTabSelectorPagerAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.TabSelectorStyle;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.views.PagerSlidingTabStrip;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickySelectorLayout extends DynamicComponentListLayout {
    private ViewPager mPager;
    String mParentName = "";
    /**
     * Top margin the selector has while the list is at its top, taken from the header's bottom in
     * addHeader; it stays 0 until addHeader runs.
     */
    private int originTopMargin;
    String mDefaultColor = "";
    String mBackgroundColor = "";
    /**
     * Index into getMetaData().getComponents() of the section shown; onItemClicked ignores a
     * position equal to it.
     */
    int mSelectedItemIndex = 0;
    private int listDividerHieght = 0;

    String selectedItemName;
    private CustomTextView selectedTextView;
    View selectorView;
    View headerView;
    private boolean mIsDynamic;
    protected ComponentMetaData mCurrentMd;

    /**
     * Rows already built for each section, keyed by its metadata; an empty list means the section
     * loaded with no rows.
     */
    LinkedHashMap<ComponentMetaData, List<CompositeRowHolder>> tabsHolders = new LinkedHashMap<>();

    public StickySelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(ComponentMetaData md) {
        super.init(md);

        selectorView = findViewById(R.id.section_chooser_container);
        listDividerHieght = OSUtil.convertDPToPixels(md.getComponentStyle().getDividerHeight());
        // RTL starts on the last section, e.g. with 4 sections the index is 3.
        mSelectedItemIndex = md.isRTL() ? md.getComponents().size() - 1 : 0;
        // True only for the TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL layout name; it is passed to
        // setAdapter when a section's rows are first built.
        mIsDynamic = md.getComponentStyle().getComponentLayout().equals(TabSelectorStyle.LayoutType.TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL.name());

        initSelectorViews();
    }

    @Override
    public void load() {
        ArrayList<ComponentMetaData> firstTab = new ArrayList<>();
        if (getMetaData().getComponents().size() > 0) {
            firstTab.add(getMetaData().getComponents().get(getMetaData().isRTL() ? getMetaData().getComponents().size() - 1 : 0));
            // mCurrentMd is set before load so that onLoadFinished files the rows under this
            // section's key.
            mCurrentMd = getMetaData().getComponents().get(getMetaData().isRTL() ? getMetaData().getComponents().size() - 1 : 0);
            load(firstTab);
        }
    }

    @Override
    protected synchronized void onLoadFinished() {
        // Rows are stored only once the parent's counters show every requested load has finished,
        // so a partial result is not cached.
        if(currentloadNum.get() == numOfLoadNeeded.get()) {
            List<CompositeRowHolder> adapter = setAdapter(mIsDynamic);
            tabsHolders.put(mCurrentMd, adapter);
        }
    }

    private void initSelectorViews() {
        if (getMetaData().isRTL()) {
            // The RTL layout swap runs before the selector is set up.
            updateSectionChooserRTL();
        }

        if(selectorView != null) {
            switch (getMetaData().getComponentType()) {
                case SELECTOR:
                    initDefaultSelector();
                    break;
                case TAB_SELECTOR:
                    initTabSelector();
                    break;
            }
        }
    }

    private void initTabSelector() {
        mPager = (ViewPager) findViewById(R.id.wrapper_pager);
        StickyTabSelectorPagerAdapter viewPagerAdapter = new StickyTabSelectorPagerAdapter(getContext(), getSectionNames());
        mPager.setAdapter(viewPagerAdapter);

        final Map<String, String> params = new HashMap<>();

        // With fewer than two sections, the strip is collapsed to zero height unless the metadata
        // asks to display a single section.
        if(viewPagerAdapter.getCount() < 2 && !getMetaData().getDisplayOneSection()) {
            ViewGroup.LayoutParams layoutParams = selectorView.getLayoutParams();
            layoutParams.height = 0;
            selectorView.setLayoutParams(layoutParams);
        }

        // Logs an initial switch event naming the first section in list order; params keeps the
        // show name for the page listener below.
        if (!getSectionNames().isEmpty()) {
            params.put("Show Name", mParentName);
            params.put("Newly Selected Section Name", getSectionNames().get(0));

            AnalyticsAgentUtil.logEvent("Show: Section Switched", params);
        }
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) selectorView;
        tabStrip.setViewPager(mPager);
        // Custom colors are applied only when the strip does not force its attribute colors and
        // both colors were given; text and background use the two colors in swapped order.
        if (!tabStrip.isForceAttributeColors()) {
            ColorUtil.ColorStates colors = new ColorUtil.ColorStates();
            if (!StringUtil.isEmpty(mDefaultColor) && !StringUtil.isEmpty(mBackgroundColor)) {
                colors.setText(mDefaultColor, mBackgroundColor);
                colors.setBackground(mBackgroundColor, mDefaultColor);
                tabStrip.setColors(colors);
            }
        }
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Only the section name in the shared params map is replaced, so every later event
                // still carries the show name put above.
                onItemClicked(arg0);
                params.put("Newly Selected Section Name", getSectionNames().get(arg0));

                AnalyticsAgentUtil.logEvent("Show: Section Switched", params);
            }
        });
        // The listener is already attached here, but any onItemClicked call this causes does
        // nothing, because the position equals mSelectedItemIndex.
        mPager.setCurrentItem(mSelectedItemIndex);
    }

    private void initDefaultSelector() {
        // With zero or one section, the bar stays visible without its arrow when displayOneSection
        // is set; otherwise it is collapsed to zero height.
        if(getMetaData().getComponents().size() < 2) {
            if (getMetaData().getDisplayOneSection()) {
                selectorView.findViewById(R.id.section_chooser_arrow).setVisibility(GONE);
            } else {
                ViewGroup.LayoutParams layoutParams = selectorView.getLayoutParams();
                layoutParams.height = 0;
                selectorView.setLayoutParams(layoutParams);
            }
        }

        selectedTextView = (CustomTextView) findViewById(R.id.section_name);
        // The label starts on the starting section's title, or null when there are no sections.
        selectedItemName = getMetaData().getComponents().isEmpty() ? null : getMetaData().getComponents().get(mSelectedItemIndex).getTitle();

        if (selectedTextView != null) {
            selectedTextView.setText(selectedItemName);
        }

        if (selectorView != null) {
            selectorView.setVisibility(VISIBLE);
            selectorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setAdapter(new SelectorSectionChooserListAdapter(getContext(), getSectionNames(), mSelectedItemIndex, getMetaData().isRTL(), mDefaultColor),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The label is updated before onItemClicked, so it is set even
                                    // when the current section is chosen again.
                                    selectedItemName = getMetaData().getComponents().get(which).getTitle();
                                    if (selectedTextView != null) {
                                        selectedTextView.setText(selectedItemName);
                                    }
                                    onItemClicked(which);
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }
    }

    /**
     * For a new position, this puts the selector back at originTopMargin, detaches the list
     * adapter, and makes that section current. A section not yet in tabsHolders is loaded and its
     * rows are cached later by onLoadFinished. Cached rows are shown again, and emptyText is
     * visible only when there are none. For example, going back to a section cached with 0 rows
     * shows emptyText.
     */
    void onItemClicked(int position) {
        if (position != mSelectedItemIndex) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
            lp.topMargin = originTopMargin;
            selectorView.setLayoutParams(lp);

            if(list != null) {
                list.setAdapter(null);
            }
            mSelectedItemIndex = position;
            mCurrentMd = getMetaData().getComponents().get(mSelectedItemIndex);

            if(tabsHolders.get(mCurrentMd) == null) {
                ArrayList<ComponentMetaData> firstTab = new ArrayList<>();
                firstTab.add(mCurrentMd);
                load(firstTab);

                // A screen view is recorded only on a section's first load, not when its cached
                // rows are reused.
                if(mParentName != null && mCurrentMd != null && mCurrentMd.getTitle() != null && getContext() != null && getContext() instanceof Activity) {
                    AnalyticsAgentUtil.setScreenView((Activity)getContext(), "Season", mParentName, mCurrentMd.getTitle());
                }
            } else {
                if (tabsHolders.get(mCurrentMd).size() == 0) {
                    emptyText.setVisibility(VISIBLE);
                } else {
                    emptyText.setVisibility(GONE);
                }
                setAdapter(tabsHolders.get(mCurrentMd), 0);
            }
        }
    }

    /**
     * Titles follow the component order, so index i names component i; the pager, the chooser
     * dialog and onItemClicked rely on this.
     */
    private List<String> getSectionNames() {
        List<String> sectionNames = new ArrayList<>();
        for(ComponentMetaData tab: getMetaData().getComponents()) {
            sectionNames.add(tab.getTitle());
        }
        return sectionNames;
    }

    private void updateSectionChooserRTL() {
        CustomTextView sectionNameTextView = (CustomTextView) findViewById(R.id.section_name);
        ImageView arrow = (ImageView) findViewById(R.id.section_chooser_arrow);

        if(arrow != null) {
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
            // Passing 0 removes the right alignment, so the arrow moves to the left edge; the
            // title then takes the right edge and sits right of the arrow.
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            arrow.setLayoutParams(rllp);
        }

        if(sectionNameTextView != null) {
            RelativeLayout.LayoutParams fllp = (RelativeLayout.LayoutParams) sectionNameTextView.getLayoutParams();
            fllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            fllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (arrow != null) {
                fllp.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
            }
            sectionNameTextView.setLayoutParams(fllp);
        }
    }

    /**
     * Needs init to have run and the header to be laid out, since its bottom sets the margin. The
     * spacer reserves the header plus selector height, minus the divider and 2 px. For example, a
     * bottom of 300, a selector height of 120 and a divider of 2 give 416.
     */
    public void addHeader(final View headerView) {
        originTopMargin = headerView.getBottom();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
        lp.topMargin = originTopMargin;

        LinearLayout spacer = new LinearLayout(getContext());
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, originTopMargin + selectorView.getLayoutParams().height - listDividerHieght - 2));
        // Touches on the spacer are passed on to the header behind the list
        spacer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                headerView.dispatchTouchEvent(event);
                return true;
            }
        });

        // The spacer is added as a non-selectable header row, so the list's first item starts
        // below the header and selector.
        list.addHeaderView(spacer, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollChanged(view, headerView);
            }
        });
    }

    /**
     * While the spacer row is the first visible position, the selector's margin follows its offset
     * and stops at 0. The header scrolls by the hidden amount divided by 1.25. For example, with
     * originTopMargin 300 and top -100, the margin is 200 and the header scrolls by 80. Past that
     * row, the selector is pinned at 0 and the header at 240. The != 0 check keeps this from being
     * re-applied on every scroll.
     */
    private void onScrollChanged(AbsListView view, View headerView) {
        View firstChild = view.getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();

        if (view.getFirstVisiblePosition() == 0) {
            lp.topMargin = Math.max(0, originTopMargin + top);
            selectorView.setLayoutParams(lp);
            headerView.scrollTo(0, (int)((originTopMargin - lp.topMargin) / 1.25));
        } else if (lp.topMargin != 0) {
            lp.topMargin = 0;
            selectorView.setLayoutParams(lp);
            headerView.scrollTo(0, (int) ((originTopMargin) / 1.25));
        }
    }

    /**
     * Must be set before init for the first section-switch event to carry the show name.
     */
    public void setParentName(String name) {
        mParentName = name;
    }

    /**
     * Must be called before init for the tab strip to use these colors; the chooser dialog reads
     * mDefaultColor each time it opens.
     */
    public void setColors(String defaultColor, String selectedColor) {
        mDefaultColor = defaultColor;
        mBackgroundColor = selectedColor;
    }
}
