/*
 * Wraps one blocking GET in an Rx Observable. Each subscription downloads and parses the JSON
 * again, then delivers either one list and completion or one error.
 */
package com.calletro.genericapp.zapp.api;

import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.server.ConnectionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Downloads the screens ("rivers") JSON of the app and emits the screens once, then completes.
 * The JSON is an array of screens, or an object holding it under "rivers". Each screen keeps its
 * raw map (ZappScreen.HashMapDeserializer). The download runs on the subscribing thread.
 */
public class RiverJSONLoader extends Observable<List<ZappScreen>> {

    public RiverJSONLoader(final String url) {
        super(new OnSubscribe<List<ZappScreen>>() {
            @Override
            public void call(Subscriber<? super List<ZappScreen>> subscriber) {
                try {
                    // The request goes out with an empty header map.
                    String json = ConnectionManager.getCalletroClient().doGet(url, new HashMap<>());
                    List<ZappScreen> screens = parse(json);
                    // Nothing is emitted to a subscriber that unsubscribed during the download.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(screens);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Exception("Cannot load the screens from " + url + ": " + e.getMessage(), e));
                    }
                }
            }
        });
    }

    /**
     * Accepts "[...]" or "{\"rivers\": [...]}". Any other shape, such as "{}", throws
     * IllegalArgumentException, and malformed text fails inside JsonParser.
     */
    static List<ZappScreen> parse(String json) {
        JsonElement root = JsonParser.parseString(json);
        JsonArray array;
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else if (root.isJsonObject() && root.getAsJsonObject().has("rivers")) {
            // If "rivers" holds something other than an array, the cast inside getAsJsonArray
            // throws, and call reports it through onError.
            array = root.getAsJsonObject().getAsJsonArray("rivers");
        } else {
            throw new IllegalArgumentException("The screens JSON is neither an array nor {\"rivers\": [...]}");
        }
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ZappScreen.class, new ZappScreen.HashMapDeserializer())
                .create();
        List<ZappScreen> screens = gson.fromJson(array, new TypeToken<List<ZappScreen>>() {
        }.getType());
        // Callers always get a list, never null.
        return screens != null ? screens : new ArrayList<>();
    }
}
