package com.calletro.util.serialization;

import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.model.APVodItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the members of a collection as returned by the content API: each item is an object with
 * one key naming its kind, for example {"vod_item": {...}} or {"category": {...}}. An item may
 * instead carry its kind in a "type" field, or be in the InterfaceAdapter form. Items are written
 * back in the keyed form.
 */
public class CollectionInterfaceAdapter<T> extends InterfaceAdapter<T> {
    private static final String TYPE_FIELD = "type";
    private static final Map<String, Class<?>> KINDS = new HashMap<>();

    static {
        KINDS.put("vod_item", APVodItem.class);
        KINDS.put("category", APCategory.class);
        KINDS.put("channel", APChannel.class);
        KINDS.put("program", APProgram.class);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        String kind = kindOf(src.getClass());
        if (kind == null) {
            return super.serialize(src, typeOfSrc, context);
        }
        JsonObject keyed = new JsonObject();
        keyed.add(kind, context.serialize(src, src.getClass()));
        return keyed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (isWrapped(json)) {
            return super.deserialize(json, typeOfT, context);
        }
        if (!json.isJsonObject()) {
            throw new JsonParseException("Collection item is not an object: " + json);
        }
        JsonObject item = json.getAsJsonObject();

        // Keyed form: a single member whose name is a known kind.
        if (item.size() == 1) {
            Map.Entry<String, JsonElement> only = item.entrySet().iterator().next();
            Class<?> kindClass = KINDS.get(only.getKey());
            if (kindClass != null && only.getValue().isJsonObject()) {
                return (T) context.deserialize(only.getValue(), kindClass);
            }
        }

        // Flat form: the kind is named by the "type" field.
        JsonElement type = item.get(TYPE_FIELD);
        if (type != null && type.isJsonPrimitive()) {
            Class<?> kindClass = KINDS.get(type.getAsString());
            if (kindClass != null) {
                return (T) context.deserialize(item, kindClass);
            }
        }
        throw new JsonParseException("Unknown collection item kind: " + item);
    }

    private static String kindOf(Class<?> cls) {
        for (Map.Entry<String, Class<?>> entry : KINDS.entrySet()) {
            if (entry.getValue() == cls) {
                return entry.getKey();
            }
        }
        return null;
    }
}
