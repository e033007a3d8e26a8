/*
 * Logs video analytics for a MediaPlayer playing a Playable. All events share one parameter map
 * taken from the playable's analytics params. Callers signal play (VOD or live) and pause. isPause
 * starts true, so the first VOD play call logs a pause event at the current position and clears
 * the flag; later play calls log a timed play event with the percent complete. Each logging step
 * is skipped while isAnalyticsEnabled is false or the media player is null.
 */
package com.calletro.genericapp.androidTv;

import android.media.MediaPlayer;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class PlayerAnalyticsHelper {

    public interface Keys {
        // Video Analytics Keys
        String PAUSE_TIMECODE = "Pause Timecode";
        String DURATION_TOTAL = "Duration";
        String DURATION_PLAYED = "Duration Played";
        String PRECENT_COMPLETE = "Percent Complete";
    }

    public interface Events {
        // Video Analytics Events
        String PLAY_VOD = "Play Item";
        String PLAY_LIVE = "Play Live Video";
        String PAUSE_ITEM = "Pause Item";
    }

    public boolean isAnalyticsEnabled = true;
    private MediaPlayer mediaPlayer = null;
    Playable playable = null;
    private Map<String, String> analytics = new HashMap<>();

    public PlayerAnalyticsHelper(MediaPlayer mediaPlayer, Playable playable) {
        this.mediaPlayer = mediaPlayer;
        this.playable = playable;
        // Later events keep putting keys into this same map, so values written by earlier events
        // stay in it.
        this.analytics = playable.getAnalyticsParams();
    }

    public boolean isPause = true;

    public void OnPlayVodAnalytics() {

        if (isAnalyticsEnabled && mediaPlayer != null) {

            long duration = mediaPlayer.getDuration();
            long durationPlayed = mediaPlayer.getCurrentPosition();
            analytics.put(Keys.DURATION_TOTAL, TimeUtil.convertDurationToReadableString(duration));
            analytics.put(Keys.DURATION_PLAYED, TimeUtil.convertDurationToReadableString(durationPlayed));

            // After a pause, the next play call reports the resume position as a pause event
            // rather than as a play event.
            if (isPause) {
                analytics.put(Keys.PAUSE_TIMECODE, TimeUtil.convertDurationToReadableString(durationPlayed));
                AnalyticsAgentUtil.logEvent(Events.PAUSE_ITEM, analytics);
                isPause = false;
            } else {
                // This is an integer percentage, set to zero when the duration is zero. For
                // example, 45000 ms played of 180000 ms gives 4500000 / 180000 = 25.
                long percentComplete = duration != 0 ? durationPlayed * 100 / duration : 0;
                analytics.put(Keys.PRECENT_COMPLETE, String.valueOf(percentComplete));

                AnalyticsAgentUtil.logTimedEvent(Events.PLAY_VOD, analytics);
            }
        }
    }

    public void OnPauseAnalytics() {

        // The flag is set even when logging is disabled, so the next VOD play call takes the pause
        // branch.
        isPause = true;

        if (isAnalyticsEnabled && mediaPlayer != null) {

            long duration = mediaPlayer.getDuration();
            long durationPlayed = mediaPlayer.getCurrentPosition();

            analytics.put(Keys.DURATION_TOTAL, TimeUtil.convertDurationToReadableString(duration));
            analytics.put(Keys.PAUSE_TIMECODE, TimeUtil.convertDurationToReadableString(durationPlayed));

            AnalyticsAgentUtil.logEvent(Events.PAUSE_ITEM, analytics);
        }
    }

    public void OnPlayLiveAnalytics() {

        if (isAnalyticsEnabled && mediaPlayer != null) {

            // Live play adds no duration values of its own; it sends whatever the shared map
            // already holds.
            AnalyticsAgentUtil.logTimedEvent(Events.PLAY_LIVE, analytics);
        }
    }
}
