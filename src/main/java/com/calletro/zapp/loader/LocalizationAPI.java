package com.calletro.zapp.loader;

import java.util.Map;

import retrofit2.b.f;
import retrofit2.b.s;

import rx.d;

public interface LocalizationAPI {

    /**
     * Each brace placeholder is filled from the s parameter of the same name. The body is read as
     * a flat map from key to string.
     */
    @f(a = "/zapp/accounts/{cross_domain_id}/apps/{bundle_id}/{store}/{version}/localizations/{lang}.json")
    d<Map<String,String>> loadLocalization(@s(a = "cross_domain_id") String crossDomainId,
                                           @s(a = "bundle_id") String bundleIdentifier,
                                           @s(a = "store") String store,
                                           @s(a = "version") String version,
                                           @s(a = "lang") String lang);
}
