package com.calletro.util.server;

import com.calletro.loader.APLoaderRequestsHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Signs content API requests the same way APLoader signs its URLs: the api[...] device and app
 * parameters and api[sig] (see APLoaderRequestsHelper.signRequestParams) are added to the query.
 */
public class RequestSigner {
    private static final String SIGNATURE_PARAM = APLoaderRequestsHelper.prepareAPIKey("sig");

    /**
     * Returns the request with a signed URL. A request that already carries a signature, or that
     * is not for the content API host, is returned unchanged.
     */
    public Request sign(Request request) {
        HttpUrl url = request.url();
        if (url.queryParameter(SIGNATURE_PARAM) != null || !isContentApiHost(url)) {
            return request;
        }

        Map<String, String> params = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        HttpUrl bareUrl = url.newBuilder().query(null).build();
        Map<String, String> signedParams =
                APLoaderRequestsHelper.signRequestParams(bareUrl.toString(), params, null);

        HttpUrl.Builder signedUrl = bareUrl.newBuilder();
        for (Map.Entry<String, String> param : signedParams.entrySet()) {
            signedUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        return request.newBuilder().url(signedUrl.build()).build();
    }

    private static boolean isContentApiHost(HttpUrl url) {
        HttpUrl host = HttpUrl.parse(ServerUtil.getHostBaseUrl());
        return host != null && host.host().equalsIgnoreCase(url.host()) && host.port() == url.port();
    }
}
