/*
 * Overrides each text of the default program reminder dialog with the localized string for its
 * key. The parent's text is used whenever the key gives an empty result.
 */
package com.calletro.genericapp.configuration;

import android.content.Intent;

import com.calletro.util.StringUtil;
import com.calletro.util.epg.DefaultProgramReminderDialogConfiguration;
import com.calletro.util.epg.ProgramReminderHandlerI;

/**
 * Reminder dialog texts from the app's localization keys (program_reminder_title,
 * program_reminder_message, program_reminder_watch, program_reminder_dismiss), falling back to the
 * default English texts. In the message, "%program%" and "%channel%" are replaced.
 */
public class ProgramReminderDialogConfiguration extends DefaultProgramReminderDialogConfiguration {

    @Override
    public String getTitle(Intent reminder) {
        return textOrDefault("program_reminder_title", super.getTitle(reminder));
    }

    @Override
    public String getMessage(Intent reminder) {
        String template = StringUtil.getTextFromKey("program_reminder_message");
        // An empty template falls back to the parent's message. Otherwise missing extras become
        // empty strings, e.g. "%program% on %channel%" with program "News" and no channel gives
        // "News on ".
        if (StringUtil.isEmpty(template)) {
            return super.getMessage(reminder);
        }
        String programName = reminder.getStringExtra(ProgramReminderHandlerI.EXTRA_PROGRAM_NAME);
        String channelName = reminder.getStringExtra(ProgramReminderHandlerI.EXTRA_CHANNEL_NAME);
        return template.replace("%program%", programName != null ? programName : "")
                .replace("%channel%", channelName != null ? channelName : "");
    }

    @Override
    public String getWatchButtonText() {
        return textOrDefault("program_reminder_watch", super.getWatchButtonText());
    }

    @Override
    public String getDismissButtonText() {
        return textOrDefault("program_reminder_dismiss", super.getDismissButtonText());
    }

    private static String textOrDefault(String key, String defaultText) {
        String text = StringUtil.getTextFromKey(key);
        // An empty or null localized text returns the given default.
        return StringUtil.isEmpty(text) ? defaultText : text;
    }
}
