package com.calletro.genericapp.configuration;

import android.app.Activity;
import android.content.Intent;

import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.util.StringUtil;
import com.calletro.util.epg.DefaultProgramReminderHandler;

/**
 * Like the default handler, but watching opens the EPG screen of the reminder's channel. A
 * reminder without a channel falls back to the default (the root activity).
 */
public class ProgramReminderHandler extends DefaultProgramReminderHandler {

    @Override
    public void openProgram(Activity activity, Intent reminder) {
        String channelId = reminder.getStringExtra(EXTRA_CHANNEL_ID);
        if (StringUtil.isEmpty(channelId)) {
            super.openProgram(activity, reminder);
        } else {
            GenericEPGFragmentActivity.launchGenericEPGActivity(activity, reminder.getStringExtra(EXTRA_CHANNEL_NAME), channelId);
        }
    }
}
