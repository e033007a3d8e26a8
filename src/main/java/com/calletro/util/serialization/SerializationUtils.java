/*
 * Gives the app one lazily built Gson, set up with type adapters for interfaces, Uri, atom entry
 * types and a runtime-type factory for atom entries and feeds. Every fromJson and toJson overload
 * goes through getGson, so all callers share that configuration. The two Java-serialization
 * helpers round-trip objects through byte arrays with ObjectOutputStream and ObjectInputStream.
 */
package com.calletro.util.serialization;

import android.net.Uri;

import com.calletro.activities.base.interfaces.APBaseActivityLifeCycleListenerI;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.atom.parser.AtomFeedParser;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.interfaces.Collectable;
import com.calletro.player.BasePlayerConfiguration;
import com.calletro.util.UrlScheme.UrlSchemeAtomHandlerI;
import com.calletro.util.UrlScheme.UrlSchemePolicyI;
import com.calletro.util.epg.ProgramReminderDialogConfigurationI;
import com.calletro.util.epg.ProgramReminderHandlerI;
import com.calletro.util.serialization.adapters.AtomTypeAdapter;
import com.calletro.util.serialization.adapters.SerializableExtenstionAdapter;
import com.calletro.util.serialization.adapters.UriAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;

public class SerializationUtils {
    /**
     * Cached instance created by the first getGson call and reused after that.
     */
    protected static Gson gson;

    public static <T> T fromJson(String serializedObject, Class<T> classOf) throws JsonSyntaxException {
        return getGson().fromJson(serializedObject, classOf);
    }

    public static <T> T fromJson(String serializedObject, Type objectType) throws JsonSyntaxException {
        return getGson().fromJson(serializedObject, objectType);
    }

    public static String toJson(Object objectToSerialize){
        return getGson().toJson(objectToSerialize);
    }

    public static String toJson(Object objectToSerialize,Type objectType){
        return getGson().toJson(objectToSerialize,objectType);
    }

    /**
     * Serializes to a tree and returns one top-level member if present: an object that serializes
     * to {"a":1,"b":{"c":2}} with innerNode "b" gives {"c":2}, and a missing key gives the whole
     * JSON. getAsJsonObject throws IllegalStateException when the value does not serialize to a
     * JSON object, for example an array.
     */
    public static String toJsonNode(Object objectToSerialize, String innerNode) {
        JsonElement jsonElement = getGson().toJsonTree(objectToSerialize);

        if (jsonElement.getAsJsonObject().has(innerNode))
            return jsonElement.getAsJsonObject().get(innerNode).toString();
        return jsonElement.toString();
    }

    /**
     * Adds every adapter to the given builder and returns that same builder. getGson runs this
     * before create, and the cached Gson never sees adapters registered later.
     */
    public static GsonBuilder registerSerializationAdapters(GsonBuilder builder){
        builder.registerTypeAdapter(UrlSchemePolicyI.class, new InterfaceAdapter<UrlSchemePolicyI>());
        builder.registerTypeAdapter(APBaseActivityLifeCycleListenerI.class, new InterfaceAdapter<APBaseActivityLifeCycleListenerI>());
        builder.registerTypeAdapter(ProgramReminderHandlerI.class, new InterfaceAdapter<ProgramReminderHandlerI>());
        builder.registerTypeAdapter(ProgramReminderDialogConfigurationI.class, new InterfaceAdapter<ProgramReminderDialogConfigurationI>());
        builder.registerTypeAdapter(AtomFeedParser.class, new InterfaceAdapter<AtomFeedParser>());
        builder.registerTypeAdapter(Serializable.class,new InterfaceAdapter<Serializable>());
        builder.registerTypeAdapter(Collectable.class,new InterfaceAdapter<Collectable>());
        builder.registerTypeAdapter(UrlSchemeAtomHandlerI.class,new InterfaceAdapter<UrlSchemeAtomHandlerI>());
        BasePlayerConfiguration.registerSerializationAdapters(builder);
        builder.registerTypeAdapter(ImageLoader.ImageHolder.SerializableExtension.class,new SerializableExtenstionAdapter());
        builder.registerTypeAdapter(APAtomEntry.Type.class,new AtomTypeAdapter())
                .registerTypeAdapter(Uri.class,new UriAdapter());

        // Registers APAtomEntry as the base type with APAtomFeed as a subtype under the label
        // "feed".
        builder.registerTypeAdapterFactory(APFeedRuntimeTypeAdapterFactory.of(
                APAtomEntry.class).registerSubtype(APAtomFeed.class, "feed"));

        return builder;
    }

    public static byte[] javaSerialize(Object object) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bout);
        oos.writeObject(object);
        // Closing flushes ObjectOutputStream's internal buffer, so toByteArray then holds the
        // complete stream. The object graph must be Serializable, or writeObject throws
        // NotSerializableException.
        oos.close();
        return bout.toByteArray();
    }
    /**
     * Expects bytes from javaSerialize; throws ClassNotFoundException when a class in the stream
     * cannot be loaded.
     */
    public static Object javaDeserialize(byte[] byteStreamIn) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bin = new ByteArrayInputStream(byteStreamIn);
        ObjectInputStream ois = new ObjectInputStream(bin);
        Object o = ois.readObject();
        ois.close();
        return o;
    }
    public static Gson getGson()
    {
        if (gson == null)
        {
            GsonBuilder builder = new GsonBuilder();
            registerSerializationAdapters(builder);
            gson = builder.create();
        }

        return gson;
    }
}
