/*
 * Places a midroll ad break at every whole multiple of a fixed interval taken from the account
 * settings, and supplies the interval arithmetic the Midrolls base class uses to decide when to
 * fire, how long to wait and what to report.
 */
package com.calletro.player.ads.midrolls;

import com.calletro.player.VideoAdsUtil;
import com.calletro.player.controller.MidrollView;
import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.HashSet;
import java.util.Map;

public class IntervalBasedMidrolls extends Midrolls {

	private static final String TAG = IntervalBasedMidrolls.class
			.getSimpleName();

	private int midrollInterval = VideoAdsUtil.getAccountMidrolIntervall();
	
	protected String adsUrl =VideoAdsUtil.getAccountMidroll(); 

	@Override
	protected long getLastMidrollTimestampForPosition(long position){
		// Integer division rounds down, so position 750000 with an interval of 300000 gives 2 *
		// 300000 = 600000.
		return midrollInterval * (position/midrollInterval);
	}
	
	@Override
	protected String getCurrentAdsURL(){
		return adsUrl;
	}
	
	@Override
	protected Boolean isTimeToTriggerMidroll(long lastMidrollTimestamp) {
		// Due once playback is a full interval past the last recorded break.
		return (getCurrentPosition() - lastMidrollTimestamp) >= midrollInterval;
	}
	
	@Override
	protected Boolean isAdsWithinPosition(long videoPosition, long lastMidrollTimestamp){
		// True while the seek target lies less than one interval after the last break, so the base
		// class only re-arms the timer instead of firing.
		return (videoPosition - lastMidrollTimestamp) < midrollInterval;
	}
	
	@Override
	protected long getNextMidrollSchedule(long lastMidrollTimestamp) {
		// Ignores its argument and waits until the next multiple of the interval: position 750000
		// with interval 300000 gives 300000 - 150000 = 150000.
		return  midrollInterval - getCurrentPosition() % midrollInterval;
	}

	@Override
	protected void fillAdsAnalyticsParams(Map<String, String> params){
		params.put(
				"Ad Break Time",
				VideoAdsUtil.timeInFormat(getLastMidrollTimestampForPosition(getCurrentPosition())));
		params.put(
				"midroll_interval",
				VideoAdsUtil.timeInFormat(midrollInterval));
	}
	
	@Override
	protected void setAdBreakPoints(MidrollView imageView, HashSet<Double> executedMidrolls){
		imageView.setIntervalDuration(midrollInterval);
		imageView.setBreakPoints(executedMidrolls);
	}

	public IntervalBasedMidrolls(Playable playable, String streamTitle) {
		super(playable, streamTitle);
	}

}
