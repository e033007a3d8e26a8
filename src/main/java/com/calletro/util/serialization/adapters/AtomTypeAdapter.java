package com.calletro.util.serialization.adapters;

import com.calletro.atom.model.APAtomEntry;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Atom entry types appear in feeds as {"value": "video"}; a plain "video" is read too. Values are
 * matched ignoring case, and an unknown value gives null. Types are written in the object form.
 */
public class AtomTypeAdapter implements JsonSerializer<APAtomEntry.Type>, JsonDeserializer<APAtomEntry.Type> {
    static final String VALUE = "value";

    @Override
    public APAtomEntry.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String value = readValue(json);
        return value == null ? null : APAtomEntry.Type.fromStr(value);
    }

    @Override
    public JsonElement serialize(APAtomEntry.Type src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject type = new JsonObject();
        type.addProperty(VALUE, src.toString());
        return type;
    }

    /**
     * The type's text from either form, or null when there is none.
     */
    public static String readValue(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        if (json.isJsonObject()) {
            JsonElement value = json.getAsJsonObject().get(VALUE);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
            return null;
        }
        throw new JsonParseException("Unexpected atom type: " + json);
    }
}
