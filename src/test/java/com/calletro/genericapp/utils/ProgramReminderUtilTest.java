/*
 * Robolectric tests of programme reminders in the EPG. The clock is set to midday, the app is
 * started, and day 0 of the "200" schedule list is used to open a programme's dialog. Pressing the
 * dialog's positive button sets or removes a reminder, which shows up as an RTC_WAKEUP alarm on
 * the shadow AlarmManager. Delivering that alarm while the app is in the background must post
 * exactly one notification, and a programme that is already over gets a dialog with no visible
 * positive button.
 */
package com.calletro.genericapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgSchedule;
import com.calletro.genericapp.EpgStart;
import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramReminderUtilTest {
    private AppStart start;
    private ListView today;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // The clock is fixed before the app starts, so the schedule is built against it; the tests
        // rely on "Early News" being over at midday while "Kitchen Stories" and "Evening News"
        // still offer reminders.
        EpgStart.atMidday();
        start = new AppStart();
        today = new EpgSchedule(start, "200").day(0);
        alarms = shadowOf((AlarmManager) start.app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void aReminderSetInTheGuideAlarmsAtTheStartAndRaisesANotification() throws Exception {
        APProgram kitchen = (APProgram) today.getAdapter().getItem(EpgSchedule.position(today, "Kitchen Stories"));
        pressInDialog(today, "Kitchen Stories", "Remind me");

        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        assertNotNull("no reminder alarm", alarm);
        // The alarm must fire at the programme's start as parsed by DateUtil.getOrderDate,
        // compared in epoch milliseconds.
        assertEquals(DateUtil.getOrderDate(kitchen.getStarts_at()).getTime(), alarm.getTriggerAtMs());

        // at the programme's start, with the app in the background, the system delivers the alarm
        start.leaveApp();
        // The alarm's PendingIntent is delivered by hand, as the system would deliver it at
        // trigger time.
        EpgStart.deliverAlarm(start.app, alarm.operation);

        List<Notification> shown = shadowOf((NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification, so a reminder that posts twice fails here.
        assertEquals(1, shown.size());
        assertEquals("Kitchen Stories", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Starts now on Calletro One", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void removingAReminderCancelsItsAlarm() throws Exception {
        pressInDialog(today, "Evening News", "Remind me");
        assertNotNull(reminderAlarm());

        pressInDialog(today, "Evening News", "Remove reminder");
        assertNull(reminderAlarm());
    }

    @Test
    public void aProgrammeAlreadyOverOffersNoReminder() throws Exception {
        EpgSchedule.click(today, "Early News");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains("Early News"));
        // Any state other than VISIBLE passes, whether the button is hidden or gone.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != android.view.View.VISIBLE);
        // Opening the dialog alone must not schedule anything.
        assertNull(reminderAlarm());
    }

    /**
     * Clicks the programme, checks that the latest dialog's positive button has the expected label
     * (for example "Remove reminder" once a reminder exists), presses it, then idles 50 ms so the
     * scheduling work settles before the caller inspects alarms.
     */
    private static void pressInDialog(ListView list, String programme, String button) throws InterruptedException {
        EpgSchedule.click(list, programme);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(50);
    }

    /** The alarm of a programme reminder (the guide's own refresh alarms are left out). */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only RTC_WAKEUP alarms count, and the first one found is returned; null means no
            // reminder is scheduled.
            if (alarm.getType() == AlarmManager.RTC_WAKEUP) {
                return alarm;
            }
        }
        return null;
    }
}
