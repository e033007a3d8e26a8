package com.calletro.genericapp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.genericapp.adapters.SchedulePageFragmentAdapter;
import com.calletro.testutil.ContentApi;

/** Test helper: the single-channel schedule as the EPG link opens it, and its day pages' rows. */
public final class EpgSchedule {
    public final GenericEPGFragmentActivity activity;
    public final ViewPager pager;

    public EpgSchedule(AppStart start, String channelId) throws Exception {
        activity = (GenericEPGFragmentActivity) EpgStart.open(start, "presentEPG", "?channel_id=" + channelId,
                GenericEPGFragmentActivity.class);
        pager = activity.findViewById(R.id.vpEpgPager);
    }

    /** The list of the day page, once its programmes have loaded. */
    public ListView day(int page) {
        ListView list = ((SchedulePageFragmentAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lvEpgList);
        ContentApi.await(() -> list.getAdapter() != null);
        return list;
    }

    /** The position of the programme's row in the list, -1 when it has none. */
    public static int position(ListView list, String programme) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (programme.equals(text(row(list, i), R.id.epg_program_title))) {
                return i;
            }
        }
        return -1;
    }

    /** The row view the list's adapter makes for the position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the programme's row as the user would. */
    public static void click(ListView list, String programme) throws InterruptedException {
        int position = position(list, programme);
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        AppStart.idle(100);
    }
}
