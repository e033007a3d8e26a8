/*
 * A menu that builds one text item per feed entry, dims every item except the selected one and
 * routes focus requests to the selected item. Call setComponent, and setFamily or the Family
 * constructor, before setFeed: populate inflates items only when a component is set, and items are
 * decorated and dimmed only when a family is set. Every added child goes through the addView
 * override, which sets its margins, focus and click listeners, and its focus-up target. When an
 * item gains focus, the view updates the dimming and the stored selected index, then notifies the
 * host context, which must implement ItemFocusedHelper.
 */
package com.calletro.genericapp.androidTv.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.androidTv.family.Family;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.ItemFocusedHelper;
import com.calletro.util.OSUtil;

public class SideBarView extends LinearLayout {

    private Family family;
    private APAtomFeed feed;
    /**
     * Starts at 0, so the first item added is drawn at full alpha and is the one focused on the
     * first focus request.
     */
    private int selectedItemIndex = 0;
    /**
     * Evaluates to about 0.467 (0.7 × 2 / 3), the alpha given to every item that is not selected.
     */
    private float nonSelectedAlpha = 0.7f * 2 / 3;
    /**
     * Read only when a child is added, so it must be set before setFeed to reach the generated
     * items.
     */
    private View.OnClickListener childOnClickListener;
    private Component component;

    /**
     * @param context The context the view is running in.
     */
    public SideBarView(Context context) {
        super(context);
        init();
    }

    /**
     * @param context The context the view is running in.
     * @param attrs   SideBarView's attributes.
     */
    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBarView(Context context, Family family) {
        this(context);
        this.family = family;
    }

    public void setChildOnClickListener(View.OnClickListener childOnClickListener) {
        this.childOnClickListener = childOnClickListener;
    }

    /**
     * Points requiredView's down-focus target at this view's id, so moving down from requiredView
     * targets the sidebar, whose requestFocus override hands focus on to the selected item.
     */
    public void requestToBeFocusEntryPoint(View requiredView){
        if(requiredView != null){
            requiredView.setNextFocusDownId(getId());
        }
    }

    /**
     * Appends one item per entry to any children already present; existing children are not
     * removed first.
     */
    public void setFeed(APAtomFeed feed){
        this.feed = feed;

        populate();
    }

    /**
     * An index outside the entries, for example 3 or -1 with three entries, returns the feed
     * itself instead of an entry; setFeed must have been called first.
     */
    public APAtomEntry getFeedChild(int index){
        boolean isIndexValid = index >= 0 && index < feed.getEntries().size();

        return isIndexValid ? feed.getEntries().get(index) : feed;
    }

    public void setFamily(Family family) {
        this.family = family;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    private void populate() {
        for (APAtomEntry item : feed.getEntries()) {
            addMenuItem(item);
        }
    }

    /**
     * The card layout is inflated without a parent, and its root must be a TextView or the cast
     * fails; with no component set, the entry is skipped.
     */
    private void addMenuItem(APAtomEntry entry1) {
        if (component != null) {
            TextView textView = (TextView) inflate(getContext(), component.getCardLayoutId(), null);
            textView.setText(entry1.getTitle());
            addView(textView);
        }
    }

    private void init() {
        setFocusable(true);
    }

    /**
     * super.addView runs first, so that indexOfChild and getChildCount in the later steps already
     * see the new child; only this one-argument overload applies the decoration.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        decorateChild(child);
        addListeners(child);
        ingnoreDefaultFocusUpForTopItem(child);
    }

    private void decorateChild(View child) {
        child.setLayoutParams(createChildLayoutParams());
        decorateIfTextView(child);
    }

    private void addListeners(View child) {
        addFocusChangeListener(child);
        addSelectedListener(child);
    }

    /**
     * Applies only when the new child is the sole child, which is the top item; its up-focus
     * target becomes this container's id instead of the default search result.
     */
    private void ingnoreDefaultFocusUpForTopItem(View child) {
        if ((getChildCount() == 1 && indexOfChild(child) > -1)) {
            child.setNextFocusUpId(getId());
        }
    }

    /**
     * On gaining focus, the item dims the previously selected item, brightens itself and records
     * its own index. Losing focus changes nothing, so the last focused item stays bright. The cast
     * throws if the context does not implement ItemFocusedHelper.
     */
    private void addFocusChangeListener(View child) {
        child.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int focusedItemIndex = indexOfChild(v);
                    swapAlpha(selectedItemIndex, focusedItemIndex);
                    selectedItemIndex = focusedItemIndex;
                    ((ItemFocusedHelper) getContext()).notifyItemFocused();
                }
            }
        });
    }

    private void addSelectedListener(View child) {
        child.setOnClickListener(childOnClickListener);
    }

    private void swapAlpha(int oldIndex, int newIndex) {
        updateAlpha(oldIndex, nonSelectedAlpha);
        updateAlpha(newIndex, 1);
    }

    /**
     * Out-of-range indices are ignored, for example -1 from indexOfChild for a view that is no
     * longer a child.
     */
    private void updateAlpha(int index, float alpha) {
        if (index > -1 && index < getChildCount()) {
            getChildAt(index).setAlpha(alpha);
        }
    }

    /**
     * With a family set, a TextView is styled and then dimmed against selectedItemIndex, so with
     * the default index 0 the first item gets 1.0 and the others about 0.467.
     */
    private void decorateIfTextView(View child) {
        if (family != null && (child instanceof TextView)) {
            family.decorate((TextView) child);
            child.setAlpha(indexOfChild(child) == selectedItemIndex ? 1.0f : nonSelectedAlpha);
        }
    }

    /**
     * Each margin comes from a named dimension and is truncated to whole pixels by the int cast.
     */
    private LayoutParams createChildLayoutParams() {
        final LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins((int) OSUtil.getDimension("navigation_item_margin_left"),
                (int) OSUtil.getDimension("navigation_item_margin_top"),
                (int) OSUtil.getDimension("navigation_item_margin_right"),
                (int) OSUtil.getDimension("navigation_item_margin_bottom"));
        return params;
    }

    /**
     * Hands the request to the selected item and reports false whether or not that item took
     * focus.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        requestFocusForSelectedItem();
        return false;
    }

    /**
     * Items are made focusable before the request, because a view that is not focusable does not
     * take focus.
     */
    private void requestFocusForSelectedItem() {
        enableFocusForMenuItems();

        int childCount = getChildCount();

        // Only focus the selected item when its index points to an existing child.
        boolean isIndexInvalid = selectedItemIndex < 0 || selectedItemIndex >= childCount;

        if (!isIndexInvalid) {
            View selectedChild = getChildAt(selectedItemIndex);
            selectedChild.requestFocus();
        }
    }

    private void enableFocusForMenuItems() {
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            enableFocusIfNeeded(child);
        }
    }

    private void enableFocusIfNeeded(View child) {
        if (!child.isFocusable()) {
            child.setFocusable(true);
        }
    }

}
