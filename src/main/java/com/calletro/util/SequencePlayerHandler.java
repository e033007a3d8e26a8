package com.calletro.util;

import android.app.Activity;
import android.content.Intent;

import com.calletro.model.APVodItem;
import com.calletro.player.Player;
import com.calletro.player.VideoAdsUtil;

import java.util.ArrayList;

/**
 * Plays the given item ids one after another, each in a new player activity started for a result.
 */
public class SequencePlayerHandler {
	
	public final static int REQUEST_CODE = 21;
	Activity context;
	ArrayList<String> itemIds;
	
	public SequencePlayerHandler(Activity context, ArrayList<String> itemIds){
		this.context=context;
		// The list is used directly and emptied as items are played, so the caller's list changes.
		this.itemIds=itemIds;
	}
	
	public void startPlaying(){
		playItem();
	}
	
	/**
	 * Since the Sequence Player doesn't implement playbacks on its own we pass on all of the video identifiers and once 
	 * each of them has been played we continue on until we play all the videos in sequence.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true if this was a Sequence Player related onActivityResult call
	 */
	public boolean handleOnActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Returning the result of the Request code comparison.
		// false means that this class did not handle the request
		final boolean isSequenceHandled = (REQUEST_CODE == requestCode);

		if (isSequenceHandled) {

			// The next item plays after the video ends or fails. Any other result code stops the
			// sequence.
			if (resultCode == Player.RESULT_CODE_VIDEO_ENDED
					|| resultCode == Player.RESULT_CODE_VIDEO_ERROR) {

				playItem();
			}
		}

		return isSequenceHandled;
	}
	
	private void playItem(){
		
		if(itemIds!=null && itemIds.size() > 0){
			// Items are taken from the front, so the order follows the list. An empty or null list
			// does nothing.
			String itemId = itemIds.remove(0);
			APVodItem mediaItem = new APVodItem(itemId, null, null);
			VideoAdsUtil.launchPlayerActivity(context, mediaItem, REQUEST_CODE);
		}
	}
}
