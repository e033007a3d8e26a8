/*
 * Retrofit interface that fetches a JSON list of Instagram media for one account and timeline,
 * with both ids filling path segments.
 */
package com.calletro.util.instagram.interfaces;

import com.calletro.util.instagram.objects.IGMedia;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SocialAPIService {

    @GET("social-media-aggregator/{stars_account_id}/{timeline_id}/instagram.json")
    Call<List<IGMedia>> getMedia(@Path("stars_account_id") String starsAccountId, @Path("timeline_id") String timelineId);
}
