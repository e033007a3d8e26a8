/*
 * Supplies ViewPager pages from a list of component metadata, with titles taken from each entry. A
 * page view is built only for GRID entries: a GridLayout is initialized from the metadata, loaded,
 * and added to the pager. Each page key is the view itself.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.views.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class ComponentsTabPagerAdapter extends PagerAdapter {

    Context context;
    List<ComponentMetaData> itemMetaData = null;

    public ComponentsTabPagerAdapter(Context context, List<ComponentMetaData> names) {
        // Copies the caller's list, so later changes to that list do not change the page count;
        // names must not be null.
        itemMetaData = new ArrayList<>(names.size());
        for (ComponentMetaData componentMetaData : names){
            itemMetaData.add(componentMetaData);
        }
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return itemMetaData.get(position).getTitle();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return itemMetaData.indexOf(object);
    }

    /**
     * Only GRID entries produce a view; for any other type nothing is added to the container and
     * null is returned as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ComponentMetaData componentMetaData = itemMetaData.get(position);

        GridLayout gridLayout = null;
        if (ComponentMetaData.ComponentType.GRID.equals(componentMetaData.getComponentType())) {
            gridLayout = new GridLayout(context, null);
            gridLayout.init(componentMetaData);
            gridLayout.load();
            container.addView(gridLayout);
        }

        return gridLayout;
    }

    @Override
    public int getCount() {
        return itemMetaData.size();
    }

    /**
     * Pages are keyed by their own views, so the match is by identity.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
