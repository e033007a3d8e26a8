/*
 * Each request method builds an OkHttp request, adds the caller's headers through addHeaders and
 * runs it through execute, which blocks the calling thread on the wrapped client. execute turns a
 * non-2xx status into an APConnectionException carrying the code, turns an IOException into one
 * carrying that exception, and otherwise returns the body as text. The string-body post takes its
 * media type from a Content-Type entry in the headers map. addHeaders skips that entry, since the
 * body already carries it. The client is the only state, and it is fixed at construction.
 */
package com.calletro.util.server;

import com.calletro.util.exception.APException;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs blocking requests on an OkHttpClient. This one wraps the client built for the content API,
 * whose interceptors sign each request.
 */
public class OkHttpWrapper implements ConnectionManager.HttpClientContract {
    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * Used for string bodies when the headers give no Content-Type, or one MediaType cannot parse.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;

    public OkHttpWrapper(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    @Override
    public String doGet(String url, Map<String, String> headers) throws APException.APConnectionException {
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    @Override
    public String doPost(String url, Map<String, String> formFields, Map<String, String> headers)
            throws APException.APConnectionException {
        FormBody.Builder form = new FormBody.Builder();
        if (formFields != null) {
            for (Map.Entry<String, String> field : formFields.entrySet()) {
                // A null value is posted as an empty one, so {"q": null} sends "q=".
                form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    @Override
    public String doPost(String url, String body, Map<String, String> headers)
            throws APException.APConnectionException {
        MediaType mediaType = JSON;
        // The name is matched ignoring case, so "content-type" is found as well; the first match
        // in the map's iteration order wins.
        String contentType = headerValue(headers, CONTENT_TYPE);
        // A value such as "json" makes MediaType.parse return null, and the JSON default stays.
        if (contentType != null && MediaType.parse(contentType) != null) {
            mediaType = MediaType.parse(contentType);
        }
        // A null body is posted as an empty body of the chosen type.
        RequestBody requestBody = RequestBody.create(mediaType, body == null ? "" : body);
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    private String execute(Request request) throws APException.APConnectionException {
        // try-with-resources closes the response on every path, including the non-2xx throw.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new APException.APConnectionException(response.code());
            }
            ResponseBody responseBody = response.body();
            // The body is read in full here, before the response is closed; a missing body gives
            // "".
            return responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            // The IOException stays the cause, so callers can tell socket failures apart.
            throw new APException.APConnectionException(e);
        }
    }

    /**
     * Content-Type is carried by the request body, so it is not added as a header.
     */
    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with a null key or value are dropped, and header() replaces any earlier
            // value set under the same name.
            if (header.getKey() != null && header.getValue() != null
                    && !CONTENT_TYPE.equalsIgnoreCase(header.getKey())) {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    private static String headerValue(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }
}
