package com.calletro.genericapp.fragments.schedule_timer;

/**
 * Gets the ticks of a ScheduleTimer.
 */
public interface ScheduleTimerI {
    /**
     * @param reloadNow true when the content is stale and should be rebuilt at once (the period
     *                  passed while the timer was stopped); false for a tick while the screen is
     *                  shown, when a refresh may only be offered
     */
    void timeout(boolean reloadNow);
}
