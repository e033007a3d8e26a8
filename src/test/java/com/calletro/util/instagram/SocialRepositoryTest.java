/*
 * Checks that the socialAPIService of a new SocialRepository talks to a local SocialServer whose
 * base URL is read from a system property. The server starts once for the class and its URL is put
 * in the property before any repository is built. After all tests the server stops and the
 * property is cleared.
 */
package com.calletro.util.instagram;

import static org.junit.Assert.assertEquals;

import com.calletro.di.network.SocialModule;
import com.calletro.util.instagram.objects.IGMedia;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import stubs.social.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class SocialRepositoryTest {

    private static SocialServer social;

    @BeforeClass
    public static void startSocial() throws Exception {
        social = SocialServer.start(0);
        System.setProperty(SocialModule.SOCIAL_BASE_URL_KEY, social.getBaseUrl());
    }

    @AfterClass
    public static void stopSocial() {
        social.stop();
        System.clearProperty(SocialModule.SOCIAL_BASE_URL_KEY);
    }

    @Test
    public void theInjectedServiceLoadsATimelinesInstagramMedia() throws Exception {
        SocialRepository repository = new SocialRepository();
        Response<List<IGMedia>> media = repository.socialAPIService.getMedia("stars-1", "shows").execute();
        assertEquals(2, media.body().size());
        // An unknown timeline name should come back as an HTTP 404 response, not an exception,
        // because a Retrofit call's execute() returns a Response that carries the status code.
        assertEquals(404, repository.socialAPIService.getMedia("stars-1", "none").execute().code());
    }
}
