package com.calletro.util.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Gson adapter for values declared as an interface or abstract type. The value is written as
 * {"CLASSNAME": concrete class name, "INSTANCE": the value serialized as that class}, and read back
 * into the named class.
 */
public class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    protected static final String CLASSNAME = "CLASSNAME";
    protected static final String INSTANCE = "INSTANCE";

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty(CLASSNAME, src.getClass().getName());
        // Serialized as the runtime class, so its own fields are kept and this adapter is not
        // entered again.
        wrapper.add(INSTANCE, context.serialize(src, src.getClass()));
        return wrapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (!isWrapped(json)) {
            throw new JsonParseException("Missing " + CLASSNAME + " for interface type " + typeOfT);
        }
        JsonObject wrapper = json.getAsJsonObject();
        String className = wrapper.get(CLASSNAME).getAsString();
        Class<?> concreteClass;
        try {
            concreteClass = Class.forName(className, false, InterfaceAdapter.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new JsonParseException("Unknown class " + className, e);
        }
        Class<?> declaredType = TypeToken.get(typeOfT).getRawType();
        if (!declaredType.isAssignableFrom(concreteClass)) {
            throw new JsonParseException("Class " + className + " is not a subtype of " + typeOfT);
        }
        return (T) context.deserialize(wrapper.get(INSTANCE), concreteClass);
    }

    /**
     * True when the element has the form this adapter writes.
     */
    protected static boolean isWrapped(JsonElement json) {
        return json != null && json.isJsonObject()
                && json.getAsJsonObject().has(CLASSNAME)
                && json.getAsJsonObject().get(CLASSNAME).isJsonPrimitive();
    }
}
