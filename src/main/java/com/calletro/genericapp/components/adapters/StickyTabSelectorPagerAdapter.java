/*
 * Pager adapter whose page count and titles come from a list of names, while each page is only an
 * empty LinearLayout filling the pager. destroyItem removes the page view, and pages are keyed by
 * their own views.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class StickyTabSelectorPagerAdapter extends PagerAdapter {


    private Context context;
    private List<String> mNames=null;


    public StickyTabSelectorPagerAdapter(Context context, List<String> names) {
        // The list is kept by reference, so changes to it alter the count and titles; the pager
        // must be told through notifyDataSetChanged.
        this.mNames=names;
        this.context = context;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mNames.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The page is a new empty LinearLayout that holds no content and is returned without being
        // added to the container.
        View itemView = new LinearLayout(context);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
