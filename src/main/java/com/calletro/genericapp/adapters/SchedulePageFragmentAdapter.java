/*
 * Supplies seven day pages for one channel's schedule, starting today. The constructor computes
 * each day's start and builds its fragment with the channel id and the day, both as arguments and
 * through setFragmentData. instantiateItem keeps the pages array pointing at the fragment the
 * pager really shows, so callers of getItem reach the live page.
 */
package com.calletro.genericapp.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calletro.genericapp.fragments.SchedulePageFragment;
import com.calletro.genericapp.utils.APProgramDateUtils;

import java.util.Date;

/**
 * The day pages of one channel's schedule: today and the next days. The pages are made once, so
 * getItem(position) always returns the same page (the schedule screen talks to page 0 directly).
 */
public class SchedulePageFragmentAdapter extends FragmentStatePagerAdapter {

    public static final int DAYS = 7;

    /**
     * Indexed by page position and kept in step with days.
     */
    private final SchedulePageFragment[] pages = new SchedulePageFragment[DAYS];
    private final Date[] days = new Date[DAYS];

    public SchedulePageFragmentAdapter(FragmentManager fragmentManager, Activity activity, String channelId) {
        super(fragmentManager);
        for (int i = 0; i < DAYS; i++) {
            days[i] = APProgramDateUtils.getDayStart(i);
            SchedulePageFragment page = new SchedulePageFragment();
            Bundle args = new Bundle();
            args.putString("channel_id", channelId);
            args.putSerializable("day", days[i]);
            page.setArguments(args);
            page.setFragmentData(days[i]);
            pages[i] = page;
        }
    }

    @Override
    public SchedulePageFragment getItem(int position) {
        return pages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SchedulePageFragment page = (SchedulePageFragment) super.instantiateItem(container, position);
        // When the fragment manager hands back a different instance, for example one restored from
        // saved state, that instance is given its day and replaces the stored page.
        if (page != pages[position]) {
            page.setFragmentData(days[position]);
            pages[position] = page;
        }
        return page;
    }

    @Override
    public int getCount() {
        return DAYS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the day's start date, so it follows the same day order as the
        // pages.
        return APProgramDateUtils.getDayTitle(days[position]);
    }
}
