/*
 * Handles a favorite-button tap by toggling the held item's favorite state, showing a centered
 * custom toast that reports the new state, logging an analytics event and flipping the button's
 * selected state. Taps that arrive too soon after the last handled one are dropped.
 */
package com.calletro.genericapp.listeners;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.HashMap;
import java.util.Map;

public class FavoritesButtonClickListener implements View.OnClickListener {

	/**
	 * Time in milliseconds of the last handled click; zero means none yet, which lets the first
	 * click through.
	 */
	long lastTimePressed;
	
	private Context mContext;
	
	private ImageLoader.ImageHolder mHolder;

	private boolean calledFromPromotion;
	
	public FavoritesButtonClickListener(Context pContext, ImageLoader.ImageHolder pHolder, boolean calledFromPromotion) {
		mContext = pContext;
		mHolder = pHolder;
		this.calledFromPromotion = calledFromPromotion;
	}

	@Override
	public void onClick(View v) {
		
		// Ignore repeated presses within two seconds of the last handled one.
		if(System.currentTimeMillis() <= lastTimePressed + 2000 && lastTimePressed != 0) {
			return;
		}

		Map<String, String> parameters = new HashMap<String, String>();


		// Updated only for handled clicks, so the two-second window counts from the last accepted
		// press: after a press at 10000, a tap at 11500 is dropped but one at 12001 runs.
		lastTimePressed = System.currentTimeMillis();
		
		LayoutInflater inflater = OSUtil.getLayoutInflater(mContext);
	    View layout = inflater.inflate(R.layout.favorites_toast_layout,
	                                    null, false);

		ImageView image = (ImageView) layout.findViewById(R.id.favorites_toast_image);

		TextView text = (TextView) layout.findViewById(R.id.favorites_toast_text);
		
		// Toggled before the membership check below, so the image, text and logged status all
		// reflect the state after this click.
		FavoritesClientUtil.toggleFavoriteState(mHolder);
		
		if(FavoritesClientUtil.isInFavorites(mHolder.getImageId())) {
			image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.favorite_notification));
			((CustomTextView)text).setTextFromKey("added_to_favorites_string");

			// Analytics event info.
			parameters.put("Favorites Status", "Marked");

		}
		else {
			image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.favorite_notification_off));
			((CustomTextView)text).setTextFromKey("removed_from_favorites_string");

			// Analytics event info.
			parameters.put("Favorites Status", "Unmarked");
		}
		
		Toast favoritesToast = new Toast(mContext);
		favoritesToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		favoritesToast.setDuration(Toast.LENGTH_SHORT);
		favoritesToast.setView(layout);
		favoritesToast.show();

		// log favourites/unfavourites
		parameters.put("Item Name", mHolder.getTitle());
		parameters.put("Show Name", mHolder.getExtension("cell show name"));
		// An empty season extension is logged as Promoted Items instead.
		parameters.put("Season Name", StringUtil.isEmpty(mHolder.getExtension("cell Season Name")) ? "Promoted Items" :mHolder.getExtension("cell Season Name"));
		parameters.put("TLC Name", mHolder.getExtension("cell top level category name"));

		AnalyticsAgentUtil.logEvent("VOD Item: Marked/Unmarked as Favorite", parameters);
		
		// Flips the view's own selected flag rather than setting it from the favorites state.
		v.setSelected(!v.isSelected());
	}

}
