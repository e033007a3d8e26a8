package com.calletro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calletro.model.APUser;
import com.calletro.testutil.ContentApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookUtilTest {

    @Test
    public void theProfileComesFromTheCacheAndWithoutALoginTheListenerHearsAnError() {
        ContentApi.Listener<APUser> noLogin = new ContentApi.Listener<>();
        FacebookUtil.loadUserInfo(noLogin);
        assertNotNull(noLogin.error);

        PreferenceUtil.getInstance().setStringPref(FacebookUtil.FACEBOOK_USER_KEY,
                "{\"id\": \"42\", \"name\": \"Ann Viewer\", \"first_name\": \"Ann\"}");
        ContentApi.Listener<APUser> cached = new ContentApi.Listener<>();
        FacebookUtil.loadUserInfo(cached);
        assertEquals("Ann Viewer", cached.result.getName());
        assertEquals("Ann", cached.result.getFirst_name());
    }
}
