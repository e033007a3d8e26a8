/*
 * Exercises the SessionStorage singleton. On init it seeds the default namespace with the UUID
 * from UUIDUtil and the "android" OS type, and notifies registered java.util.Observer instances
 * once. Values are set, read and removed per namespace. getAll returns one namespace as a JSON
 * string, all namespaces under "zapp" for null, and "" for an unknown namespace.
 */
package com.calletro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.calletro.identityservice.UUIDUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionStorageTest {

    @Test
    public void initSeedsTheDefaultNamespaceWithTheNewUuidAndNotifiesObservers() {
        AtomicInteger notified = new AtomicInteger();
        // The observer only counts calls; it is unregistered in finally so later tests do not
        // notify it.
        java.util.Observer observer = (o, arg) -> notified.incrementAndGet();
        SessionStorage.INSTANCE.registerChanges(observer);
        try {
            // first run: no uuid stored yet
            SessionStorage.INSTANCE.init(RuntimeEnvironment.getApplication());
        } finally {
            SessionStorage.INSTANCE.unRegisterChanges(observer);
        }
        assertNotNull(UUIDUtil.getUUID());
        assertEquals(UUIDUtil.getUUID(), SessionStorage.INSTANCE.get(SessionStorage.UUID, SessionStorage.DEFAULT_NAMESPACE));
        assertEquals("android", SessionStorage.INSTANCE.get(SessionStorage.OS_TYPE, SessionStorage.DEFAULT_NAMESPACE));
        // init is expected to notify exactly once, although it seeds more than one value.
        assertEquals(1, notified.get());
    }

    @Test
    public void valuesLiveInTheirNamespaceUntilRemoved() throws Exception {
        SessionStorage.INSTANCE.set("token", "abc", "login.ns");

        assertEquals("abc", SessionStorage.INSTANCE.get("token", "login.ns"));
        // A key set in one namespace is absent from the default namespace.
        assertNull(SessionStorage.INSTANCE.get("token", SessionStorage.DEFAULT_NAMESPACE));
        assertEquals("abc", new JSONObject(SessionStorage.INSTANCE.getAll("login.ns")).getString("token"));
        // An unknown namespace yields an empty string rather than an empty object, so passing it
        // to new JSONObject would throw.
        assertEquals("", SessionStorage.INSTANCE.getAll("no.such.ns"));
        assertEquals("abc", new JSONObject(SessionStorage.INSTANCE.getAll(null))
                .getJSONObject("zapp").getJSONObject("login.ns").getString("token"));

        SessionStorage.INSTANCE.remove("token", "login.ns");
        assertNull(SessionStorage.INSTANCE.get("token", "login.ns"));
    }
}
