/*
 * Keeps one shared session that remembers how far a VOD item was played and stores that position
 * in the local item database so playback can resume later. getInstance rebinds the session to the
 * current video view and playable and reads the saved position. startTracking then writes the
 * view's current position on a background timer until stopTracking is called, and removeEntry
 * deletes the saved row. Database work is skipped when the disablePlayerResume property is true,
 * and only playables that are APVodItem instances are stored. The itemExists flag decides whether
 * a write updates the existing row or inserts a new one.
 */
package com.calletro.player;

import android.database.Cursor;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.database.APVodItemDBHandler;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class PersistentResumeSession {

    private static final String TAG = PersistentResumeSession.class.getSimpleName();

    private static PersistentResumeSession instance;

    APVideoViewWrapper mVideoView;
    Playable playable;
    Timer timer;

    int lastPosition = 0;

    boolean itemExists = false;

    boolean disablePersistantResume = false;

    private PersistentResumeSession() {

    }

    /**
     * The method lock guards creation of the single instance. The inner lock on the instance keeps
     * the rebinding from interleaving with a timer task that is writing the position.
     */
    public static synchronized PersistentResumeSession getInstance(APVideoViewWrapper videoView, Playable playable) {
        if (instance == null) {
            instance = new PersistentResumeSession();
        }
        synchronized (instance) {
            instance.mVideoView = videoView;
            instance.playable = playable;
            instance.checkVodItemState();
        }
        return instance;
    }

    private void checkVodItemState() {
        disablePersistantResume = AppData.getBooleanProperty("disablePlayerResume");
        if (disablePersistantResume)
            return;

        if (playable instanceof APVodItem) {
            APVodItem vodItemObj = (APVodItem) playable;
            APVodItemDBHandler adb = null;
            try {
                adb = APVodItemDBHandler.init(CustomApplication.getAppContext());
                Cursor cursor = adb.get(vodItemObj.getId());
                if (cursor.moveToFirst()) {
                    // Column index 2 holds the saved position as a long, which is narrowed to int.
                    lastPosition = (int) cursor.getLong(2);
                    itemExists = true;
                } else {
                    lastPosition = 0;
                    itemExists = false;
                }
                cursor.close();

            } catch (Throwable t) {
                // On failure, lastPosition and itemExists are reset for the new playable.
                lastPosition = 0;
                itemExists = false;
                Log.d(TAG, "Failed to init session: " + t.getMessage());
            } finally {
                if (adb != null) {
                    adb.close();
                }
            }
        }
    }

    public int getLastPosition() {

        return lastPosition;
    }

    public synchronized void updateLastPosition(int position) {
        if (disablePersistantResume)
            return;

        if (playable instanceof APVodItem) {
            APVodItem vodItemObj = (APVodItem) playable;
            APVodItemDBHandler adb = null;

            try {
                adb = APVodItemDBHandler.init(CustomApplication.getAppContext());
                if (itemExists) {
                    adb.update(vodItemObj.getId(), position);
                } else {
                    // A duration that is not a number makes parseInt throw; the catch logs it and
                    // lastPosition stays unchanged. An insert result below zero leaves itemExists
                    // false, so the next write tries to insert again.
                    int res = (int) adb.insert(vodItemObj.getId(), playable.getPlayableName(), vodItemObj.getDuration() == null ? 0L : Integer.parseInt(vodItemObj.getDuration()), position);
                    if (res > -1) {
                        itemExists = true;
                    }
                }
                lastPosition = position;
            } catch (Throwable t) {
                Log.d(TAG, "Failed to update: " + t.getMessage());
            } finally {
                if (adb != null) {
                    adb.close();
                }
            }
        }
    }

    public void removeEntry() {
        if (disablePersistantResume)
            return;

        if (playable instanceof APVodItem) {
            APVodItem vodItemObj = (APVodItem) playable;
            APVodItemDBHandler adb = null;

            try {
                adb = APVodItemDBHandler.init(CustomApplication.getAppContext());
                adb.delete(vodItemObj.getId());
                adb.close();

            } catch (Throwable t) {
                Log.d(TAG, "Failed to remove entry: " + t.getMessage());
            } finally {
                if (adb != null) {
                    adb.close();
                }
            }
        }

    }

    private class PersistTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                synchronized (PersistentResumeSession.this) {
                    updateLastPosition(mVideoView.getCurrentPosition());
                }
            } catch (IllegalStateException ex) {
                // the video view is no longer usable; skip this update
            }
        }

    }

    public void startTracking() {
        if (disablePersistantResume)
            return;

        // Cancels any earlier timer so that only one task writes positions at a time.
        stopTracking();

        timer = new Timer();
        // The first write happens after 10 seconds and then every 5 seconds: with tracking started
        // at 0 s, positions are saved at 10 s, 15 s, 20 s and so on.
        timer.schedule(new PersistTimerTask(), 10000, 5000);
    }

    public void stopTracking() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void dispose() {
        // Only clears the shared reference; the next getInstance call builds a fresh session.
        instance = null;
    }
}
