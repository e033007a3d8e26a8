/*
 * Builds the reminder dialog's texts. Only the message reads the reminder intent, using its
 * program and channel name extras.
 */
package com.calletro.util.epg;

import android.content.Intent;

import com.calletro.util.StringUtil;

/**
 * Plain English texts: "Reminder" and "<program> starts now on <channel>".
 */
public class DefaultProgramReminderDialogConfiguration implements ProgramReminderDialogConfigurationI {

    @Override
    public String getTitle(Intent reminder) {
        return "Reminder";
    }

    @Override
    public String getMessage(Intent reminder) {
        String programName = reminder.getStringExtra(ProgramReminderHandlerI.EXTRA_PROGRAM_NAME);
        String channelName = reminder.getStringExtra(ProgramReminderHandlerI.EXTRA_CHANNEL_NAME);
        // Example: program "News" on channel "One" gives "News starts now on One". With no program
        // name and no channel name it gives "Your program starts now".
        StringBuilder message = new StringBuilder(StringUtil.isEmpty(programName) ? "Your program" : programName)
                .append(" starts now");
        if (StringUtil.isNotEmpty(channelName)) {
            message.append(" on ").append(channelName);
        }
        return message.toString();
    }

    @Override
    public String getWatchButtonText() {
        return "Watch";
    }

    @Override
    public String getDismissButtonText() {
        return "Dismiss";
    }
}
