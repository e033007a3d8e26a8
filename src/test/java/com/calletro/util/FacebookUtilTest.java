/*
 * Checks two FacebookUtil paths under Robolectric without a set-up Facebook SDK. The first is
 * loading the user profile, which is read from a JSON string cached in preferences. The second is
 * sharing, which first starts a login activity whose failure must reach the share listener once.
 * Reports are gathered with ContentApi.Listener and a plain list of callback names.
 */
package com.calletro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;

import java.util.ArrayList;
import java.util.List;

import com.calletro.model.APUser;
import com.calletro.testutil.ContentApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookUtilTest {

    @Test
    public void theProfileComesFromTheCacheAndWithoutALoginTheListenerHearsAnError() {
        ContentApi.Listener<APUser> noLogin = new ContentApi.Listener<>();
        // Nothing is cached and no login exists, so an error is expected. It is checked without
        // waiting, which relies on the error being set before loadUserInfo returns.
        FacebookUtil.loadUserInfo(noLogin);
        assertNotNull(noLogin.error);

        // The cached JSON under FACEBOOK_USER_KEY is parsed into an APUser: name maps to getName
        // and first_name to getFirst_name. It is read synchronously as well.
        PreferenceUtil.getInstance().setStringPref(FacebookUtil.FACEBOOK_USER_KEY,
                "{\"id\": \"42\", \"name\": \"Ann Viewer\", \"first_name\": \"Ann\"}");
        ContentApi.Listener<APUser> cached = new ContentApi.Listener<>();
        FacebookUtil.loadUserInfo(cached);
        assertEquals("Ann Viewer", cached.result.getName());
        assertEquals("Ann", cached.result.getFirst_name());
    }

    @Test
    public void aShareWhoseLoginCannotRunEndsInOneErrorAndNoDialog() {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        FacebookUtil.share(player, new FBShare("News", null, "https://calletro.example/vod/n1", null), APPermissionsType.Player,
                new FBActionListener() {
                    public void onSuccess(FBModel model) { heard.add("success"); }
                    public void onCancel() { heard.add("cancel"); }
                    public void onError(Exception error) { heard.add("error"); }
                });
        // the login screen the share asks for first, without a set-up Facebook SDK
        Activity login = Robolectric.buildActivity(APFacebookAuthoriziationActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();

        // Exactly one error, with no success or cancel. The login activity finishes and starts
        // nothing else, so no dialog follows.
        assertEquals(List.of("error"), heard);
        assertTrue(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
