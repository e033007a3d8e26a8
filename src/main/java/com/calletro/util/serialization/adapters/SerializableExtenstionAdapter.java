/*
 * Converts a SerializableExtension to and from a JSON object with two members: "type" holds a
 * class name and "extension" holds the payload, which the Gson context serializes. When reading,
 * the class is found by that name, checked to be Serializable, and the payload is then decoded as
 * that class.
 */
package com.calletro.util.serialization.adapters;

import com.calletro.loader.image.ImageLoader.ImageHolder.SerializableExtension;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class SerializableExtenstionAdapter implements JsonDeserializer<SerializableExtension>, JsonSerializer<SerializableExtension> {

    @Override
    public SerializableExtension deserialize(JsonElement serializableExtension, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject extensionParts = (JsonObject)serializableExtension;

        JsonElement typeObj = extensionParts.get("type");
        JsonElement extensionObj = extensionParts.get("extension");

        String typeString = null;
        Serializable extension = null;
        try {
            typeString = typeObj.getAsString();
            // Passing false for initialize means the class's static initializers do not run during
            // the lookup; the class loader is the one that loaded this adapter.
            Class<?> extensionClass = Class.forName(typeString, false, SerializableExtenstionAdapter.class.getClassLoader());
            // A type that is not Serializable is rejected before any of its payload is decoded.
            if (!Serializable.class.isAssignableFrom(extensionClass)) {
                throw new JsonParseException("Extension type is not serializable: " + typeString);
            }
            extension = (Serializable)context.deserialize(extensionObj, extensionClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new SerializableExtension(typeString, extension);

    }

    @Override
    public JsonElement serialize(SerializableExtension serializableExtension, Type typeOfT, JsonSerializationContext context) {
        JsonObject serializedExtension = new JsonObject();
        serializedExtension.addProperty("type", serializableExtension.getStringType());
        serializedExtension.add("extension", context.serialize(serializableExtension.getExtension()));

        return serializedExtension;
    }
}
