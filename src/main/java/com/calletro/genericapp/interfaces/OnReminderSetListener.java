package com.calletro.genericapp.interfaces;

/**
 * Told when the reminder button of a program was pressed, with the reminder's new state.
 */
public interface OnReminderSetListener {
    void onClicked(boolean isReminder);
}
