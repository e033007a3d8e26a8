/*
 * Shows a page's fullscreen custom view, such as video, by adding it to a container the caller
 * supplies and removing it when the page asks, with at most one shown at a time.
 */
package com.calletro.util.javascript;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class APCustomViewWebChromeClient extends JavaScriptChromeClient {
	
	private  final ViewGroup fullscreenViewContainer;
	private View customView; 
	private CustomViewCallback customViewCallback;

	
	public APCustomViewWebChromeClient(Context context, ViewGroup fullscreenViewContainer){
		super(context);
		this.fullscreenViewContainer = fullscreenViewContainer;		
	}
	
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// The requested orientation is dropped, so both overloads take the same path.
		onShowCustomView(view, callback);
	}
	
	@Override
	public void onShowCustomView(View view, CustomViewCallback customViewCallback) {

	// A second request while one view is shown is refused by telling its callback at once that it
	// is hidden.
	if (this.customView != null) {
		customViewCallback.onCustomViewHidden();
		return;
	}
	this.customView = view;

	fullscreenViewContainer.addView(view);
	this.customViewCallback = customViewCallback;
	}
	
	@Override
	public void onHideCustomView() {
		if (customView == null)
			return;
		fullscreenViewContainer.removeView(customView);
		customViewCallback.onCustomViewHidden();
		// Clearing customView lets the next onShowCustomView be accepted.
		customView = null;
	}
}
