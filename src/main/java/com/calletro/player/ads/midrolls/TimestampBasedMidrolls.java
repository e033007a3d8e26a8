/*
 * Places midroll ad breaks at explicit timestamps supplied by the playable, each with its own ads
 * URL, and answers the Midrolls base class by locating positions within that list. Every lookup
 * scans midrollData in order and relies on it being sorted by ascending timestamp. A position maps
 * to the latest break at or before it, and the next break is the first one after a given
 * timestamp. A break counts as new when the entry for the current position differs from the entry
 * for the last recorded break.
 */
package com.calletro.player.ads.midrolls;

import com.calletro.atom.model.APAtomEntryAdsPlayable;
import com.calletro.player.VideoAdsUtil;
import com.calletro.player.controller.MidrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TimestampBasedMidrolls  extends Midrolls {

	private static final String TAG = TimestampBasedMidrolls.class.getSimpleName();
	
	List<MidrollData> midrollData = new ArrayList<MidrollData>();

	@Override
	protected long getLastMidrollTimestampForPosition(long position){
		MidrollData data =  getLastMidrollForPosition(position);
		// A position before every break maps to 0, the timestamp the base class seeds as already
		// played.
		return data != null ? data.midrollTimestampInMillis : 0;
	}
	
	/**
	 * With breaks at 60000 and 180000, position 30000 gives null, 100000 gives the 60000 entry and
	 * 200000 gives the 180000 entry; an empty list gives null.
	 */
	private MidrollData getLastMidrollForPosition(long position){
		for (int i=0; i<midrollData.size(); i++){
			MidrollData data = midrollData.get(i);
			if (position < data.midrollTimestampInMillis){
				return null;
			} else if (i == midrollData.size()-1){
				return data;
			} else if ( data.midrollTimestampInMillis <= position && midrollData.get(i+1).midrollTimestampInMillis > position){
				return data;
			}
		}
		return null;
	}
	
	@Override
	protected String getCurrentAdsURL(){
		MidrollData data =  getLastMidrollForPosition(getCurrentPosition());
		// Before the first break there is no entry, so an empty string is returned.
		return data != null ? data.adsUrl : "";
	}
	
	@Override
	protected Boolean isTimeToTriggerMidroll(long lastMidrollTimestamp) {
		boolean result = false;
		
		long currentPosition = getCurrentPosition();
		MidrollData lastMidroll = getLastMidrollForPosition(lastMidrollTimestamp);
		if (lastMidroll != null){
			MidrollData currentMidroll = getLastMidrollForPosition(currentPosition);
			if (currentMidroll != null) {
				result = !currentMidroll.equals(lastMidroll); 
			}
		} else {
			// With no recorded break yet, the break is due once playback reaches the first
			// timestamp.
			result = currentPosition >= getNextMidrollVideoPosition(0);
		}
		return result;
	}
	
	@Override
	protected Boolean isAdsWithinPosition(long videoPosition, long lastMidrollTimestamp){
		// True only when both positions map to entries and those entries differ; false if either
		// lies before the first break.
		boolean result = false;
		MidrollData lastMidroll = getLastMidrollForPosition(lastMidrollTimestamp);
		if (lastMidroll != null){
			MidrollData currentMidroll = getLastMidrollForPosition(videoPosition);
			if (currentMidroll != null) {
				result = !currentMidroll.equals(lastMidroll);
			}
		}
		return result;
	}

	
	@Override
	protected long getNextMidrollSchedule(long lastMidrollTimestamp) {
		long result = 0;
		long nextVideoPosition = getNextMidrollVideoPosition(lastMidrollTimestamp);
		// A result of 0, when no later break exists or playback is already past it, makes
		// setMidrollTimer schedule nothing.
		if (nextVideoPosition > 0 && getCurrentPosition() < nextVideoPosition){
			result = nextVideoPosition - getCurrentPosition();
		}
		return result;
	}
	
	/**
	 * With breaks at 60000, 180000 and 300000, input 0 gives 60000, 60000 gives 180000, 200000
	 * gives 300000, and anything at or past 300000 gives 0.
	 */
	private long getNextMidrollVideoPosition(long lastMidrollTimestamp){
		int result = 0;
		
		for (int i=0; i<midrollData.size(); i++){
			MidrollData data = midrollData.get(i);
			if (lastMidrollTimestamp >= data.midrollTimestampInMillis){
				if (i == midrollData.size()-1){
					return 0; //we came to last and there is no next one
				} else if (data.midrollTimestampInMillis > lastMidrollTimestamp || midrollData.get(i+1).midrollTimestampInMillis <=  lastMidrollTimestamp){
					continue;
				} else {
					result = midrollData.get(i+1).midrollTimestampInMillis;
					break;
				}
			}
			result = data.midrollTimestampInMillis;
			break;
		}
		return result;
	}
	

	
	@Override
	protected void fillAdsAnalyticsParams(Map<String, String> params){
		params.put("Ad Break Time", 
			VideoAdsUtil.timeInFormat(getLastMidrollTimestampForPosition(getCurrentPosition())));
	}
	
	@Override
	protected void setAdBreakPoints(MidrollView imageView, HashSet<Double> executedMidrolls){
		// Every configured break is drawn, while executedMidrolls marks those already played.
		ArrayList<Double> midrollTimestamps = new ArrayList<Double>();
		for (MidrollData data : midrollData){
			midrollTimestamps.add((double)data.midrollTimestampInMillis);
		}
		imageView.setMidrollTimestamps(midrollTimestamps);
		imageView.setBreakPoints(executedMidrolls);
	}
	
	
	public TimestampBasedMidrolls(APAtomEntryAdsPlayable playable, String streamTitle) {
		super(playable, streamTitle);
		// Replaces the initial empty list; super has already registered the resume listener by
		// this point.
		midrollData = playable.getMidrolls();
	}
	
	public static class MidrollData implements Serializable {
		String adsUrl;
		int midrollTimestampInMillis;
		
		public MidrollData(String adsUrl, int midrollTimestampInMillis){
			this.adsUrl = adsUrl;
			this.midrollTimestampInMillis = midrollTimestampInMillis;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof MidrollData)) {
				return false;
			}
			MidrollData c = (MidrollData) o;
			// Entries match only when both URL and timestamp match; this is how a move into a
			// different break is detected.
			return (c.adsUrl.equals(adsUrl) && c.midrollTimestampInMillis == midrollTimestampInMillis);
		}
	}

}
