/*
 * Player configuration for GmfPlayerActivity that keeps a reference to the activity and hands out
 * its menu handler.
 */
package com.calletro.player.defaultplayer.gmf;

import com.calletro.player.BasePlayerConfiguration;

public class GmfPlayerConfiguration extends BasePlayerConfiguration {

	protected GmfPlayerMenuHandler menuHandler = null;
	protected GmfPlayerActivity mGmfPlayerActivity;
	
	public void setGmfPlayerActivity(GmfPlayerActivity gmfPlayerActivity) {
		mGmfPlayerActivity = gmfPlayerActivity;
	}
	
	/**
	 * While menuHandler is null, setPlayer is skipped and null is returned.
	 */
	public GmfPlayerMenuHandler getMenuHandler(GmfPlayerActivity gmfPlayerActivity) {
		if (menuHandler != null) {
			menuHandler.setPlayer(gmfPlayerActivity);
		}
		return menuHandler;
	}
}
