package com.calletro.model;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a model's extensions, a JSON object kept as a string. Callers read the values mostly as
 * String (e.g. "1" for true), so JSON numbers and booleans become their JSON text: 1 gives "1",
 * true gives "true". Nested objects become maps and arrays lists, with the same rule inside.
 */
public class APExtensions {

    private static final String TAG = APExtensions.class.getSimpleName();

    /**
     * Never null and always writable: an empty, missing or unparseable string (or one that is not
     * a JSON object) gives an empty map.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        Map<String, Object> result = new HashMap<>();
        if (StringUtil.isEmpty(json)) {
            return result;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    result.put(entry.getKey(), toValue(entry.getValue()));
                }
            } else {
                APLogger.warn(TAG, "extensions are not a JSON object: " + json);
            }
        } catch (RuntimeException e) {
            APLogger.warn(TAG, "extensions could not be parsed: " + json, e);
        }
        return result;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            // getAsString keeps a number's JSON text, so 12 stays "12" rather than "12.0".
            return primitive.getAsString();
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement item : array) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonObject object = element.getAsJsonObject();
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }
}
