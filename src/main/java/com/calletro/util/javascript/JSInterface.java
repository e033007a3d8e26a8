/*
 * Exposes native commands to page JavaScript in a WebView and sends results back. handleCommand
 * parses the options JSON and passes the command to BridgeCommands with a bridge object. That
 * bridge either calls the page's named callback through callJavaScriptCallback, which loads a
 * javascript: URL on the UI thread, or posts a message to the Handler built in getInstance. The
 * handler itself opens or closes web screens for LAUNCH_WEBVIEW and DISMISS_WEBVIEW.
 * getScreenParams measures the screen lazily and keeps width and height in public fields.
 */
package com.calletro.util.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calletro.activities.OrientedWebView;
import com.calletro.app.CustomApplication;
import com.calletro.bridge.BridgeCommands;
import com.calletro.bridge.NativeToExternalBridge;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.facebook.permissions.APFBPermissions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import javax.inject.Inject;

public class JSInterface {
	protected Context context;
	protected WebView webView;
	protected Handler handler;
	protected float density;

	public int screenWidth;
	public int screenHeight;

	private static final String CALLBACK_PREFIX = "javascript:jQuery.calletro.core.run_callback";
	public static final String INTERFACE_NAME = "ClientInterface";
	/**
	 * Message codes carried in Message.what to the handler; TELL_A_FRIEND through TWEET count from
	 * 0 to 7.
	 */
	public static final int TELL_A_FRIEND = 0;
	public static final int SET_EPG_FRAME = TELL_A_FRIEND + 1;
	public static final int OPEN_FACEBOOK = SET_EPG_FRAME + 1;
	public static final int TOGGLE_FAVORITES = OPEN_FACEBOOK + 1;
	public static final int CLICK_THROUGH = TOGGLE_FAVORITES + 1;
	public static final int GET_FB_TOKEN = CLICK_THROUGH + 1;
	public static final int IS_FB_TOKEN_VALID = GET_FB_TOKEN + 1;
	public static final int TWEET = IS_FB_TOKEN_VALID + 1;
	/**
	 * Numbering restarts at 10, so SCREEN_ON to RELOAD_APP run from 10 to 15 and 8 and 9 are left
	 * unused.
	 */
	public static final int SCREEN_ON = 10;
	public static final int SCREEN_OFF = SCREEN_ON + 1;
	public static final int LAUNCH_WEBVIEW = SCREEN_OFF + 1;
	public static final int DISMISS_WEBVIEW = LAUNCH_WEBVIEW + 1;
	public static final int CLOSE_REACT_PARENT_ACTIVITY = DISMISS_WEBVIEW + 1; // JSInterface.CLOSE_REACT_PARENT_ACTIVITY = 14
	public static final int RELOAD_APP = CLOSE_REACT_PARENT_ACTIVITY + 1; // JSInterface.RELOAD_APP = 15


	private static final String pushPrefix = "push.";

	static final String TAG = JSInterface.class.getSimpleName();

	@Inject AnalyticsStorage analyticsStorage;

	public JSInterface(Context context){
		this.context = context;
		((CustomApplication) context.getApplicationContext()).getAnalyticsStorageComponent().inject(this);
	}

	/**
	 * Shares the source's WebView, Handler and sizes, so messages from both instances reach the
	 * same handler. analyticsStorage is injected afresh, and physicalSize starts null again.
	 */
	public JSInterface(JSInterface jsInterface){
		context = jsInterface.context;
		webView = jsInterface.webView;
		handler = jsInterface.handler;
		density = jsInterface.density;
        screenWidth = jsInterface.screenWidth;
        screenHeight = jsInterface.screenHeight;
		((CustomApplication) context.getApplicationContext()).getAnalyticsStorageComponent().inject(this);
	}
	
	/**
	 * Width and height start at -1, meaning not yet measured, and calculateViewSize fills them on
	 * first use. The Handler binds to the calling thread's Looper, so this must run on a thread
	 * that has one.
	 */
	public static JSInterface getInstance(
			Context context, WebView appsWebView, Handler.Callback callback) {
		JSInterface result = new JSInterface(context);
		result.context = context;
		result.webView = appsWebView;
		result.density = OSUtil.getScreenDensity(result.context);
        result.screenWidth = -1;
        result.screenHeight = -1;

        Log.d("JsInterface", "jsInterface");
        result.handler = getDefaultHandler(context, callback, appsWebView);

		return result;
	}

	/**
	 * Called from page JavaScript on the WebView's bridge thread, not the UI thread. Any failure,
	 * including malformed options JSON, is only logged, so the page then gets no callback.
	 */
	@JavascriptInterface
	public void handleCommand(String cmd, String json) {
		Log.d(TAG, "cmd:" + cmd + "\noptions: " + json);
		try {

			JSONObject options = new JSONObject(json);
			String callbackName = getCallbackName(options);
			NativeToExternalBridge nativeToExternBridge = getNativeToExternalBridge(callbackName);

			BridgeCommands.getInstance().handleCommand(cmd, nativeToExternBridge, options, context);

		} catch (Exception ex) {
			APLogger.error(TAG, "Something went wrong. Command:" + cmd
					           + "\n options: " + json + "\n error message: " + ex.getMessage());
		}
	}


	/**
	 * Each call makes a fresh bridge bound to one callback name. With a null or empty name,
	 * invokeExternalCallback does nothing, while invokeInternalHandler still reaches the handler.
	 */
	private NativeToExternalBridge getNativeToExternalBridge(final String callbackName) {
		return new NativeToExternalBridge() {

			@Override
			public void invokeExternalCallback(String result) {

				if (StringUtil.isNotEmpty(callbackName)) {
					callJavaScriptCallback(callbackName, result);
				}
			}

			@Override
			public void invokeExternalErrorHandler(Throwable error) {

			}

			@Override
			public void invokeInternalHandler(int what, Object obj) {
				postMessage(what, obj);
			}
		};
	}

	/**
	 * A missing callback_name key yields null instead of throwing, so commands without a callback
	 * still run.
	 */
	private String getCallbackName(JSONObject options) {
		try {
			return options.getString("callback_name");
		}catch (JSONException ex){
			return null;
		}
	}

	public void handleFBTokenRequest(String reason, String callBackName, boolean readPermissions,APFBPermissions requestedPermissions){

		BridgeCommands.getInstance().handleFBTokenRequest(reason,
															getNativeToExternalBridge(callBackName),
															readPermissions,
															requestedPermissions,
															context);
	}
	
	/**
	 * On the handler's own looper thread the message is dispatched at once; from any other thread
	 * (the JavaScript bridge thread) it is queued so the handler runs on its looper thread.
	 */
	private void postMessage(int msgID, Object object) {
		Message m = handler.obtainMessage();
		m.what = msgID;
		m.obj = object;
		if (Looper.myLooper() == handler.getLooper())
			handler.dispatchMessage(m);
		else
			handler.sendMessage(m);
	}
	
	/**
	 * context must be an Activity, because the load is moved to its UI thread. For example,
	 * callbackID cb1 with parameters {"ok":true} loads
	 * javascript:jQuery.calletro.core.run_callback("cb1",{"ok":true}).
	 */
	@JavascriptInterface
	public void callJavaScriptCallback(final String callbackID,
			final String parameters) {
		Log.d(TAG, "callJavaScriptCallback: " + callbackID);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Quoting the ID as a JSON string keeps quotes or backslashes in it from ending
				// the JavaScript literal early.
				String callbackLiteral = escapeForUrl(JSONObject.quote(callbackID));
				if (parameters == null) {
					webView.loadUrl(CALLBACK_PREFIX + "(" + callbackLiteral + ")");
				} else {
					Log.d(TAG, "callJavaScriptCallback: " + parameters);
					String parametersLiteral = escapeForUrl(toJavaScriptValue(parameters));
					webView.loadUrl(CALLBACK_PREFIX + "(" + callbackLiteral + "," + parametersLiteral + ")");
					System.out.println(CALLBACK_PREFIX + "(" + callbackLiteral + "," + parametersLiteral + ")");
				}
			}
		});
	}

	/**
	 * Turns the parameters text into a JavaScript expression. Objects and arrays stay as JSON,
	 * strings are re-quoted, and JSON null becomes null. Numbers and booleans keep their text, so
	 * "true" stays true. Text that fails to parse, such as a lone {, is sent as one quoted string.
	 */
	private static String toJavaScriptValue(String json) {
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
			if (value instanceof String) {
				return JSONObject.quote((String) value);
			}
			if (value == null || value == JSONObject.NULL) {
				return "null";
			}
			return String.valueOf(value);
		} catch (JSONException e) {
			return JSONObject.quote(json);
		}
	}

	private static String escapeForUrl(String literal) {
		// '%' only occurs inside string literals here; keep it from being URL-decoded
		return literal.replace("%", "\\u0025");
	}
	
	/**
	 * With density 2.0, width 1080 and height 1920, the result starts
	 * "&density=2.0&screenWidth=1080&screenHeight=1920&physicalSize=", followed by physicalSize's
	 * string form.
	 */
	public String getScreenParams(){
		calculateViewSize();
		return "&density=" + density + "&screenWidth=" + screenWidth
				+ "&screenHeight=" + screenHeight + "&physicalSize="
				+ physicalSize;
	}

    /**
     * Holds the URL and orientation used to open a web view.
     */
    public static class JSIntefaceOpenWebViewObject {
        public String url;
        public boolean isPortrait;
    }
    
    public static class JSIntefaceMessage {
		public String body;
		public String caption;
		public String name;
		public String description;
		public String subject;
		public String picture;
		public String link;
		public String objectId;
		public boolean forced;
		public boolean isAdded;
		public String callback;
		public String originalTweet;
		public boolean animate;
    	public int duration;
		public int left;
		public int top;
    }


    /**
     * Handler.dispatchMessage offers each message to the supplied callback first. This
     * handleMessage runs only when the callback is null or returns false, and other codes go to
     * the base Handler, which ignores them.
     */
    private static Handler getDefaultHandler(final Context context, Handler.Callback callback, final WebView webView) {
        return new Handler(callback) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LAUNCH_WEBVIEW:
						JSIntefaceOpenWebViewObject obj = (JSIntefaceOpenWebViewObject) msg.obj;
						// A null obj passes the cast but fails this check, so no activity is
						// started.
						if(obj instanceof JSIntefaceOpenWebViewObject) {

							Intent intent = new Intent(context, OrientedWebView.class);
							intent.putExtra("url", obj.url);
							intent.putExtra("orientation", obj.isPortrait);
							context.startActivity(intent);
						}
						break;
					case DISMISS_WEBVIEW:
						closeScreen();
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}

			// An Activity context is finished; any other context has no screen to close, so the
			// WebView is hidden instead.
			protected void closeScreen() {
				if(context instanceof Activity)
					((Activity) context).finish();
				else
					webView.setVisibility(View.GONE);
			}
        };
    }

	/**
	 * Null until the first calculateViewSize call.
	 */
	OSUtil.ScreenSizes physicalSize = null;

	/**
	 * An Activity context uses the activity's display height, any other context the whole screen
	 * height. Width and height are only filled while negative, so earlier or caller-set values are
	 * kept, but physicalSize is refreshed on each call.
	 */
	private void calculateViewSize() {
		// If context is an Activity, use the display height of the activity
		if (context instanceof Activity) {
			this.screenHeight = (this.screenHeight < 0) ? OSUtil.getActivityDisplayHeight((Activity) context) : this.screenHeight;
		} else {
			this.screenHeight = (this.screenHeight < 0) ? OSUtil.getScreenHeight(context) : this.screenHeight;
		}

        this.screenWidth = (this.screenWidth < 0) ? OSUtil.getScreenWidth(this.context) : this.screenWidth;
		physicalSize = OSUtil.getScreenSize(context);
	}



}
