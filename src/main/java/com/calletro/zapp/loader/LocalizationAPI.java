package com.calletro.zapp.loader;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface LocalizationAPI {

    /**
     * Each brace placeholder is filled from the @Path parameter of the same name. The body is read as
     * a flat map from key to string.
     */
    @GET("/zapp/accounts/{cross_domain_id}/apps/{bundle_id}/{store}/{version}/localizations/{lang}.json")
    Observable<Map<String,String>> loadLocalization(@Path("cross_domain_id") String crossDomainId,
                                           @Path("bundle_id") String bundleIdentifier,
                                           @Path("store") String store,
                                           @Path("version") String version,
                                           @Path("lang") String lang);
}
