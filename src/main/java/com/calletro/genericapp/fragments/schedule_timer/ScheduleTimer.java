package com.calletro.genericapp.fragments.schedule_timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Screen refresh clock with a period in seconds (the screen's refresh_rate; 0 or less turns it
 * off). While started it calls timeout(false) once per period. When start() comes after the
 * period has run out while stopped, it first calls timeout(true), so stale content is rebuilt.
 */
public class ScheduleTimer {

    private final long periodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScheduleTimerI listener;
    /**
     * Elapsed-realtime of the last start or tick; 0 before the first start.
     */
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            lastTick = SystemClock.elapsedRealtime();
            ScheduleTimerI current = listener;
            if (current != null) {
                handler.postDelayed(this, periodMs);
                current.timeout(false);
            }
        }
    };

    public ScheduleTimer(long refreshRateSeconds) {
        this.periodMs = refreshRateSeconds > 0 ? refreshRateSeconds * 1000L : 0;
    }

    public void start(ScheduleTimerI listener) {
        stop();
        if (periodMs <= 0 || listener == null) {
            return;
        }
        this.listener = listener;
        long now = SystemClock.elapsedRealtime();
        boolean stale = lastTick > 0 && now - lastTick >= periodMs;
        lastTick = now;
        handler.postDelayed(tick, periodMs);
        if (stale) {
            listener.timeout(true);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        listener = null;
    }
}
