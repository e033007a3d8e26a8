package com.calletro.util.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the class of a base-typed value from a label field in its JSON, for example an
 * APAtomEntry whose "type" is "feed" is read as APAtomFeed.
 *
 * Unlike a strict polymorphic adapter, the label field stays in the JSON (it is a real field of
 * the model), a missing or unregistered label reads as the base type, labels match ignoring case,
 * and a label may be given as "feed" or as {"value": "feed"}. On write, a registered subtype gets
 * its label added when its label field is missing or null.
 */
public final class APFeedRuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private static final String DEFAULT_TYPE_FIELD = "type";
    private static final String LABEL_VALUE = "value";

    private final Class<T> baseType;
    private final String typeFieldName;
    private final Map<String, Class<? extends T>> subtypesByLabel = new LinkedHashMap<>();
    private final Map<Class<?>, String> labelsBySubtype = new LinkedHashMap<>();

    private APFeedRuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        if (baseType == null || typeFieldName == null) {
            throw new NullPointerException("baseType and typeFieldName are required");
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    public static <T> APFeedRuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new APFeedRuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * Uses the field "type" for the label.
     */
    public static <T> APFeedRuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        return new APFeedRuntimeTypeAdapterFactory<>(baseType, DEFAULT_TYPE_FIELD);
    }

    /**
     * Returns this factory, so registrations can be chained. A label or class may be registered
     * only once.
     */
    public APFeedRuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype, String label) {
        if (subtype == null || label == null) {
            throw new NullPointerException("subtype and label are required");
        }
        String key = normalize(label);
        if (subtypesByLabel.containsKey(key) || labelsBySubtype.containsKey(subtype)) {
            throw new IllegalArgumentException("Subtype or label already registered: " + subtype + ", " + label);
        }
        subtypesByLabel.put(key, subtype);
        labelsBySubtype.put(subtype, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Only the base type itself is handled. A subtype asked for directly uses Gson's own
        // adapter, whose base-typed fields come back here.
        if (type.getRawType() != baseType) {
            return null;
        }

        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, TypeToken.get(baseType));
        final Map<String, TypeAdapter<?>> adaptersByLabel = new HashMap<>();
        for (Map.Entry<String, Class<? extends T>> entry : subtypesByLabel.entrySet()) {
            adaptersByLabel.put(entry.getKey(), gson.getDelegateAdapter(this, TypeToken.get(entry.getValue())));
        }

        TypeAdapter<Object> adapter = new TypeAdapter<Object>() {
            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                Class<?> valueClass = value.getClass();
                String label = labelsBySubtype.get(valueClass);
                JsonElement tree;
                if (label != null) {
                    tree = toTree(adaptersByLabel.get(normalize(label)), value);
                } else if (valueClass == baseType) {
                    tree = toTree(baseAdapter, value);
                } else {
                    tree = toTree(gson.getAdapter(valueClass), value);
                }
                if (label != null && tree.isJsonObject()) {
                    JsonElement current = tree.getAsJsonObject().get(typeFieldName);
                    if (current == null || current.isJsonNull()) {
                        tree.getAsJsonObject().addProperty(typeFieldName, label);
                    }
                }
                elementAdapter.write(out, tree);
            }

            @Override
            public Object read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                if (tree == null || tree.isJsonNull()) {
                    return null;
                }
                TypeAdapter<?> delegate = null;
                if (tree.isJsonObject()) {
                    String label = readLabel(tree.getAsJsonObject().get(typeFieldName));
                    if (label != null) {
                        delegate = adaptersByLabel.get(normalize(label));
                    }
                }
                if (delegate == null) {
                    delegate = baseAdapter;
                }
                return delegate.fromJsonTree(tree);
            }
        };

        @SuppressWarnings("unchecked")
        TypeAdapter<R> result = (TypeAdapter<R>) adapter.nullSafe();
        return result;
    }

    @SuppressWarnings("unchecked")
    private static JsonElement toTree(TypeAdapter<?> adapter, Object value) {
        return ((TypeAdapter<Object>) adapter).toJsonTree(value);
    }

    private static String readLabel(JsonElement label) {
        if (label == null || label.isJsonNull()) {
            return null;
        }
        if (label.isJsonPrimitive()) {
            return label.getAsString();
        }
        if (label.isJsonObject()) {
            JsonElement value = label.getAsJsonObject().get(LABEL_VALUE);
            return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
        }
        throw new JsonParseException("Unexpected label: " + label);
    }

    private static String normalize(String label) {
        return label.toLowerCase(Locale.ENGLISH);
    }
}
