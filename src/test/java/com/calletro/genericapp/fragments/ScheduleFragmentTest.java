/*
 * Checks the channel schedule's day pages for channel 200 with the clock pinned at midday. Today's
 * page lists only the programmes from the current one onward, and it marks the one on air with its
 * marker and a progress bar. The next day's page lists that day's programmes with nothing on air.
 * EpgSchedule opens the schedule for the channel and provides the pager, the list for each day,
 * and lookups of rows by title.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.EpgSchedule;
import com.calletro.genericapp.R;
import com.calletro.genericapp.views.CustomProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test in this class runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    private AppStart start;
    /**
     * Gives access to the day pager and to each page's list for channel 200.
     */
    private EpgSchedule schedule;

    @Before
    public void setUp() throws Exception {
        // The clock is pinned before the app starts, so "now" falls inside Midday Magazine.
        EpgStart.atMidday();
        start = new AppStart();
        schedule = new EpgSchedule(start, "200");
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void todaysPageMarksTheProgrammeOnAirWithItsProgress() {
        assertEquals("Today", schedule.pager.getAdapter().getPageTitle(0).toString());
        ListView today = schedule.day(0);
        int onAir = EpgSchedule.position(today, "Midday Magazine");
        // The morning programme has already ended by midday, so today's page must leave it out.
        assertTrue(onAir >= 0 && EpgSchedule.position(today, "Morning Show") < 0);

        View row = EpgSchedule.row(today, onAir);
        // The row on air is drawn selected, and it shows the now marker and a progress bar.
        assertTrue(row.isSelected());
        assertEquals(View.VISIBLE, row.findViewById(R.id.epg_program_now_marker).getVisibility());
        CustomProgressBar progress = row.findViewById(R.id.epg_program_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // a quarter of an hour of sixty minutes has run, on a bar that shows its progress
        ProgressBar bar = (ProgressBar) progress.getChildAt(0);
        // Fifteen of sixty minutes gives 25 percent; the 20 to 35 range allows for the time that
        // passes while the test runs, and the bar must be determinate for getProgress to mean
        // anything.
        assertTrue(!bar.isIndeterminate() && bar.getProgress() >= 20 && bar.getProgress() <= 35);

        View next = EpgSchedule.row(today, EpgSchedule.position(today, "Kitchen Stories"));
        assertTrue(!next.isSelected());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.epg_program_now_marker).getVisibility());
        // A programme still to come has no now marker and offers a reminder instead.
        assertEquals(View.VISIBLE, next.findViewById(R.id.epg_program_reminder).getVisibility());
    }

    @Test
    public void theNextDaysPageShowsThatDaysProgrammes() throws Exception {
        // Moving to page 1 and idling lets the pager build tomorrow's list before it is read.
        schedule.pager.setCurrentItem(1);
        AppStart.idle(200);

        assertEquals("Tomorrow", schedule.pager.getAdapter().getPageTitle(1).toString());
        ListView tomorrow = schedule.day(1);
        assertTrue(EpgSchedule.position(tomorrow, "Morning Show") >= 0);
        // A position of -1 means Midday Magazine is not in tomorrow's list at all.
        assertEquals(-1, EpgSchedule.position(tomorrow, "Midday Magazine"));
        // nothing on the page is on air
        assertEquals(View.INVISIBLE, EpgSchedule.row(tomorrow, 0).findViewById(R.id.epg_program_now_marker).getVisibility());
    }
}
