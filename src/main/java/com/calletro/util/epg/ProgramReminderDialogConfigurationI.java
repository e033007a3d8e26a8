package com.calletro.util.epg;

import android.content.Intent;

/**
 * The texts of the dialog shown when a program reminder fires.
 */
public interface ProgramReminderDialogConfigurationI {

    String getTitle(Intent reminder);

    String getMessage(Intent reminder);

    String getWatchButtonText();

    String getDismissButtonText();
}
