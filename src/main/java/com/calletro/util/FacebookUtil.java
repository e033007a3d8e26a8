/*
 * Wraps Facebook SDK login state for the app: it checks whether the current access token exists,
 * is unexpired and holds every permission of a chosen permission set, and otherwise sends the user
 * through the authorization activity. getPermissionsByType maps an APPermissionsType to a
 * permission-set singleton, and updateTokenIfNeeded and share use that set to decide between
 * calling the listener at once and launching login. share chains the token check into the share
 * dialog, so the dialog opens only after onSuccess. loadUserInfo serves the profile from a JSON
 * copy in preferences, fetching and caching it on first use.
 */
package com.calletro.util;

import android.app.Activity;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.app.CustomApplication;
import com.calletro.model.APUser;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.dialog.APFBShareDialog;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBProfilePic;
import com.calletro.util.facebook.permissions.APFBPermissions;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.BasicFBPermissions;
import com.calletro.util.facebook.permissions.CustomFBPermissions;
import com.calletro.util.facebook.permissions.FeedFBPermissions;
import com.calletro.util.facebook.permissions.OpenGraphPermissions;
import com.calletro.util.facebook.permissions.PlayerFBPermissions;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.facebooksdk.loader.APUserProfileRequest;
import com.calletro.util.serialization.SerializationUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.login.LoginManager;

import java.util.Collection;

public class FacebookUtil {

	/**
	 * Preference key under which loadUserInfo stores the profile as JSON; a non-null value there
	 * makes later calls skip the network request.
	 */
	public static final String FACEBOOK_USER_KEY = "facebook_user";
	public static final String ACTION_ID_KEY = "actionId";

	/**
	 * Returns the FB app ID of the current app
	 */
	public static String getCurrentFBAppId() {

		// The ID comes from a string resource looked up by name at runtime, so each app build
		// supplies its own fb_app_id value.
		return CustomApplication.getAppContext().getString(
				OSUtil.getStringResourceIdentifier("fb_app_id"));
	}

	/**
	 * Check if the given permissions request contains publish permissions that
	 * are not available in the current access token.
	 * 
	 * @param permissionsRequest
	 * @return true if the given permissions request contains publish permissions
	 *         that are not available in the current access token. false
	 *         otherwise.
	 */
	public static boolean publishPermissionRequestHasChanged(
			APFBPermissions permissionsRequest) {
		// With no current token, or no publish permissions in the request, this returns false, so
		// having no login does not count as a change.
		final AccessToken currentAccessToken = AccessToken
				.getCurrentAccessToken();
		return (currentAccessToken != null && permissionsRequest
				.getPublishPermissions() != null) ? !isSubsetOf(
				permissionsRequest.getPublishPermissions(),
				currentAccessToken.getPermissions()) : false;
	}

	/**
	 * Check if the given permissions request contains read permissions that are
	 * not available in the current access token.
	 * 
	 * @param permissionsRequest
	 * @return true if the given permissions request contains read permissions
	 *         that are not available in the current access token. false
	 *         otherwise.
	 */
	public static boolean readPermissionRequestHasChanged(
			APFBPermissions permissionsRequest) {
		final AccessToken currentAccessToken = AccessToken
				.getCurrentAccessToken();
		// Same rule as the publish check: true only when a token exists and at least one requested
		// read permission is absent from it.
		return (currentAccessToken != null && permissionsRequest
				.getReadPermissions() != null) ? !isSubsetOf(
				permissionsRequest.getReadPermissions(),
				currentAccessToken.getPermissions()) : false;
	}

	public static boolean isTokenValid() {
		return isTokenValid(BasicFBPermissions.getInstance());
	}

	public static boolean isTokenValid(final APFBPermissions permissions) {
		boolean isValidToken = false;
		// If the SDK is not initialized the exception is swallowed and the token counts as
		// invalid, which sends updateTokenIfNeeded to login.
		try {
			AccessToken token = AccessToken.getCurrentAccessToken();
			// Every permission of the set, read and publish together, must be on the token; a
			// token holding one of two required permissions is invalid even if unexpired.
			isValidToken = token != null && !token.isExpired()
					&& isSubsetOf(permissions.getAllPermissions(), token.getPermissions());
		} catch (FacebookSdkNotInitializedException e) {
		}
		return isValidToken;
	}

	public static void updateTokenIfNeeded(Activity context, APPermissionsType permissionType,
			FBAuthoriziationListener fbAuthoriziationListener) {
		// When the token already covers the set, onSuccess runs synchronously on the caller's
		// thread; otherwise the listener goes to the authorization activity and is called later.
		if (isTokenValid(getPermissionsByType(permissionType))) {
			fbAuthoriziationListener.onSuccess();
		} else {
			loginToFacebook(context, permissionType, fbAuthoriziationListener);
		}
	}

	/**
	 * Clears the current Facebook access token.
	 */
	public static void clearToken() {
		LoginManager.getInstance().logOut();
	}

	private static boolean isSubsetOf(final Collection<String> subset,
			Collection<String> superset) {
		// An empty subset returns true; each element is looked up with contains, so the cost
		// depends on the superset's collection type.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isFacebookAppInstalled(){
		return OSUtil.isApplicationInstalled("com.facebook.katana");
	}

	public static APFBPermissions getPermissionsByType(final APPermissionsType requestedPermissions) {
		// Basic is the starting value, so any constant without a case below, Basic included,
		// yields the basic set; a null argument throws NullPointerException at the switch.
		APFBPermissions permissions = BasicFBPermissions.getInstance();
		switch (requestedPermissions) {
			case Feed:
				permissions = FeedFBPermissions.getInstance();
				break;
			case Player:
				permissions = PlayerFBPermissions.getInstance();
				break;
			case OpenGraph:
				permissions = OpenGraphPermissions.getInstance();
				break;
			case Custom:
				permissions = CustomFBPermissions.getInstance();
				break;
			default:
		}

		return permissions;
	}

	public static void share(final Activity context, final FBShare post,
			final APPermissionsType requestedPermissions, final FBActionListener listener) {
		// Login errors and cancels are forwarded to the caller's listener without opening the
		// share dialog.
		FacebookUtil.updateTokenIfNeeded(context, requestedPermissions, new FBAuthoriziationListener() {
			@Override
			public void onError(Exception error) {
				listener.onError(error);
			}

			@Override
			public void onSuccess() {
				handleSharePost(context, post, listener);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	private static void loginToFacebook(final Activity activity, final APPermissionsType requestedPermissions,
			final FBAuthoriziationListener listener) {
		// The authorization activity receives the listener and reports onSuccess, onError or
		// onCancel back through it.
		APFacebookAuthoriziationActivity.launchAPFacebookAutherization(activity, listener, requestedPermissions);
	}

	private static void handleSharePost(Activity activity, FBShare fbPost, FBActionListener listener) {
		new APFBShareDialog(activity, listener).displayDialog(fbPost);
	}

	public static void loadUserInfo(final AsyncTaskListener<APUser> listener) {

		// A cached JSON profile short-circuits the request, and the listener then receives the
		// deserialized user synchronously.
		String userString = PreferenceUtil.getInstance().getStringPref(
				FACEBOOK_USER_KEY, null);

		if (userString == null) {

			new APUserProfileRequest(new AsyncTaskListener() {

				@Override
				public void onTaskStart() {
				}

				@Override
				public void onTaskComplete(Object result) {
					buildUser((FBModel) result);
				}

				private void buildUser(FBModel model) {

					// buildUser casts the request's result to FBProfilePic, so the request must
					// deliver that type.
					FBProfilePic result = (FBProfilePic) model;
					APUser tempUser = new APUser();

					tempUser.setId(String.valueOf(result.getId()));
					tempUser.setName(result.getName());
					tempUser.setProfile_picture_url(result.getUrl());
					tempUser.setFirst_name(result.getFirstName());
					tempUser.setLast_name(result.getLastName());
					tempUser.setEmail(result.getEmail());
					// The user is written to preferences before the listener is notified, so a
					// listener that calls loadUserInfo again gets the cached copy.
					String userJSON = SerializationUtils.toJson(tempUser);
					PreferenceUtil.getInstance().setStringPref(
							FACEBOOK_USER_KEY, userJSON);
					listener.onTaskComplete(tempUser);
					
				}

				@Override
				public void handleException(Exception e) {

					// Failures are forwarded and nothing is cached, so the next call repeats the
					// request.
					listener.handleException(e);
					
				}
				

			}).doQuery();
		} else {

			listener.onTaskComplete(SerializationUtils.fromJson(userString,
					APUser.class));
		}
	}

}
