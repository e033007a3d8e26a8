/*
 * Drives midroll ad playback for one playable item: subclasses decide where breaks fall, and this
 * base class times them against the video position and launches the ad. The constructor registers
 * a resume listener. On resume it takes the video view, attaches seek, pause and play listeners,
 * records the break the current position belongs to and arms a Timer. The timer task either fires
 * the break or, on a new thread, calls setMidrollTimer again, which replaces the timer. Pause
 * cancels the timer, clear detaches the listeners, and a set of played break timestamps keeps each
 * break from launching an ad twice.
 */
package com.calletro.player.ads.midrolls;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.model.APVodItem;
import com.calletro.player.VideoAdsUtil;
import com.calletro.player.controller.MidrollView;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class Midrolls {
	
	private static final String TAG = Midrolls.class.getSimpleName();
	
	/**
	 * Break timestamps, as doubles, that have already launched an ad; also handed to the
	 * MidrollView to mark played breaks.
	 */
	private HashSet<Double> executedMidrolls;
	
	/**
	 * should be set when player it being played
	 */
	private volatile long lastMidrollTimeStamp = 0;
	
	private String analyticsScreenName;

	private Playable playable;
	private APVideoViewWrapper videoView;
	private Timer midrollTimer;
	/**
	 * Formatted content duration stored on each play event and added to ad analytics; null until
	 * the first play event.
	 */
	private String contentDuration_sec ;
	
	abstract protected String getCurrentAdsURL();
	
	abstract protected Boolean isTimeToTriggerMidroll(long lastMidrollTimestamp);
	
	abstract protected long getLastMidrollTimestampForPosition(long position);
	
	abstract protected Boolean isAdsWithinPosition(long videoPosition, long lastMidrollTimestamp);
	
	abstract protected void fillAdsAnalyticsParams(Map<String, String> params);
	
	abstract protected long getNextMidrollSchedule(long lastMidrollTimestamp);
	
	abstract protected void setAdBreakPoints(MidrollView imageView, HashSet<Double> executedMidrolls);
	
	public Midrolls(Playable playable, String analyticsScreenName) {
		this.playable = playable;
		APDynamicConfiguration.getPlayerConfiguration().setOnResumeListener(onResumeListener);
		executedMidrolls = new HashSet<Double>();
		// Seeding timestamp 0 means a break computed at position 0 counts as already played, so
		// fireMidroll re-arms the timer there instead of playing an ad.
		executedMidrolls.add(new Double(0));
		this.analyticsScreenName = analyticsScreenName;
	}
	
	private MidrollView imageView;
	
	/**
	 * set up break points on image view
	 */
	private void updateImageView()
	{		
		if (APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController()!=null) {
			imageView = APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController().getMidrollImageView();
			if (imageView == null)
			{
				return;
			}
			imageView.setMovieDuration(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getDuration());
			
			// The subclass decides whether the markers come from the fixed interval or from the
			// explicit break timestamps.
			setAdBreakPoints(imageView, executedMidrolls);
		}
	}
	
	// *** Midroll ***
	
	synchronized void removeMidrollTimer()
	{
		if(midrollTimer != null)
		{
			midrollTimer.cancel();
			midrollTimer = null;
		}
	}
	
	long getCurrentPosition() {
    	int position = 0;
    	try {
    		// A non-positive live position falls back to the cached one; if either call throws,
    		// the error is logged and 0 is returned.
    		if(videoView.getCurrentPosition() > 0)
    		{
    			position = videoView.getCurrentPosition();
    		}else{
    			position = videoView.getCachedCurrentPosition();
    		}
    	} catch (Throwable e) {
    		APLogger.error(TAG, e.getMessage() != null ? e.getMessage()	: "");
    		e.printStackTrace();
    	}
    	return position;
    }
	
	/**
	 * Fires the midroll if it is due, otherwise schedules the next check.
	 */
	public synchronized void setMidrollTimer()
	{
		// Any existing timer is cancelled and replaced, so checks scheduled earlier are discarded.
		if(midrollTimer == null)
		{
			midrollTimer = new Timer();
		} else {
			midrollTimer.cancel();
			midrollTimer = new Timer();
		}
		
		if(isTimeToTriggerMidroll(lastMidrollTimeStamp))
		{
			fireMidroll();
		} else if(APDynamicConfiguration.getPlayerConfiguration().getPlayer() != null) {
			long schedule = getNextMidrollSchedule(lastMidrollTimeStamp);
			// A delay of 0 or less schedules nothing, leaving a later play, seek or resume event
			// to re-arm the timer.
			if(schedule > 0) midrollTimer.schedule(new MidrollScheduler(), schedule);
		}
	
	}

	/**
	 * Scheduled task that fires the midroll when it is due,<br>
	 * or returns to <b>setMidrollTimer()</b> on a new thread.<br>
	 */
	class MidrollScheduler extends TimerTask
	{
	    @Override
	    public void run()
	    {
	    	/**
	    	 * if this is the time to trigger midrol play ads clip. Or reschedule next midroll.
	    	 */
	    	if(isTimeToTriggerMidroll(lastMidrollTimeStamp))
	    	{
	    		fireMidroll();
	    	}
	    	else
	    	{
	    		// Rescheduling goes through a fresh thread, which calls setMidrollTimer and so
	    		// replaces the Timer that ran this task.
	    		MidrollTimerSetter setter = new MidrollTimerSetter();
	    		setter.start();
	    	}
	    }
	}
	
	class MidrollTimerSetter extends Thread
	{
		@Override
		public void run()
		{
			setMidrollTimer();
		}
	}
	
	synchronized void fireMidroll() {
		removeMidrollTimer();
		if(videoView != null && videoView.isPlaying())
		{
			// Recorded before the duplicate check, so even a repeated break moves the reference
			// point used by the next isTimeToTriggerMidroll call.
			lastMidrollTimeStamp = getLastMidrollTimestampForPosition(getCurrentPosition());
			// Timestamps are compared as doubles, so each break launches an ad at most once per
			// instance.
			if (!executedMidrolls.contains((double) lastMidrollTimeStamp)) {				
				executedMidrolls.add((double) lastMidrollTimeStamp);
				String categoryId = null;
				if(playable instanceof APVodItem) {
					categoryId = ((APVodItem)playable).getCategory_id();
				}
				AdsConfiguration adsConfiguration = new AdsConfiguration();
				adsConfiguration.setUnitId(getCurrentAdsURL());
				adsConfiguration.setCallPlayer(false);
				adsConfiguration.setCategoryId(categoryId);
				adsConfiguration.setExtensionName(VideoAdsUtil.getMidrollExtension());
				adsConfiguration.setAnalyticsScreenName(analyticsScreenName);
				// No timer is armed on this path; it is re-armed only by a later resume, play or
				// seek event.
				VideoAdsUtil.playAdVideo(videoView.getContext(),playable, PlayerContract.NO_REQUEST_CODE, adsConfiguration);
			} else {
				setMidrollTimer();
			}
		} else {
			removeMidrollTimer();
		}
	}

	/**
	 * The only place videoView is assigned, so the seek, pause and play listeners exist only after
	 * a resume has run.
	 */
	APVideoViewWrapper.OnResumeListener onResumeListener = new APVideoViewWrapper.OnResumeListener() {

		@Override
		public void onResume() {
			videoView = APDynamicConfiguration.getPlayerConfiguration().getPlayer().getVideoViewWrapper();
			if(videoView!=null){
				videoView.setOnSeekListener(onSeekListener);
				videoView.setOnPauseListener(onPauseListener);
				videoView.setOnPlayListener(onPlayListener);

				synchronized (Midrolls.this) {
					// Anchoring to the break the current position already falls in keeps a resume
					// from counting as a new break.
					lastMidrollTimeStamp = getLastMidrollTimestampForPosition(getCurrentPosition());
				}
				
				setMidrollTimer();
			} else {
				APLogger.error(TAG,"videoView is null!!!");
			}
		}
	};
	APVideoViewWrapper.OnSeekListener onSeekListener = new APVideoViewWrapper.OnSeekListener() {
		
		@Override
		public void seekTo(int position) {
			synchronized (Midrolls.this) {
				// A target equal to the cached position resets the reference break to that spot
				// and only re-arms the timer; otherwise isAdsWithinPosition picks between
				// re-arming and firing.
				if(videoView.getCachedCurrentPosition() == position)
				{
					lastMidrollTimeStamp = getLastMidrollTimestampForPosition(position);
					setMidrollTimer();
				} else if(isAdsWithinPosition(position, lastMidrollTimeStamp)) {
					setMidrollTimer();
				} else {
					// fireMidroll works from the view's current position, not from the seek
					// target.
					fireMidroll();
				}
			}
		}
	};
	APVideoViewWrapper.OnPauseListener onPauseListener = new APVideoViewWrapper.OnPauseListener() {

		@Override
		public void onPause() {
			removeMidrollTimer();	
		}
	};
	APVideoViewWrapper.OnPlayListener onPlayListener = new APVideoViewWrapper.OnPlayListener() {
		
		@Override
		public void onPlay() {
			// Runs on every play event, including after a pause, so the timer and break markers
			// are rebuilt each time.
			setMidrollTimer();
			updateImageView();
			//content duration for watch ad video analytics
			contentDuration_sec = VideoAdsUtil.timeInFormat(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getDuration());
		}
	};

	// *** Analytics ***

	public void sentAdVideoAnalytics(Map<String, String> params){	
		fillAdsAnalyticsParams(params);
		// Holds whatever the last play event stored.
		params.put("Content Video Duration", contentDuration_sec);
		AnalyticsAgentUtil.logEvent("Watch Video Advertisement", params);
	}
	
	/**
	 * Clears the break markers, stops the timer and detaches the three video view listeners; any
	 * exception is only printed.
	 */
	public void clear() {
		try {
			clearImageView();
			removeMidrollTimer();
			if(videoView!=null) {
				videoView.setOnSeekListener(null);
				videoView.setOnPauseListener(null);
				videoView.setOnPlayListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like updateImageView, does nothing when there is no media controller or midroll view.
	 */
	private void clearImageView()
	{
		if (APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController()!=null) {
			imageView = APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController().getMidrollImageView();
			if (imageView == null)
			{
				return;
			}
			imageView.clear();
		}
	}
}
