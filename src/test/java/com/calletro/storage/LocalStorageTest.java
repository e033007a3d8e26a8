/*
 * Checks that LocalStorage keeps values per namespace in shared preferences through
 * SharedPreferencesRepository, so they survive a re-init over a new repository on the same
 * context. A "namespace_registry" preferences file maps each namespace name to its CryptoUtil.md5.
 * init is expected to migrate legacy "zapp" preferences whose values are flat JSON objects of
 * strings, drop any entry holding a nested object, and empty the legacy file.
 */
package com.calletro.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calletro.crypto.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesPersistPerNamespaceAcrossRepositories() {
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(context));
        LocalStorage.INSTANCE.set("term", "news", DefaultNamespaceKt.DEFAULT_NAMESPACE);
        LocalStorage.INSTANCE.set("term", "sport", "search");

        // A second repository on the same context shows that the values are read from preferences,
        // not from memory.
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(context));
        assertEquals("news", LocalStorage.INSTANCE.get("term", DefaultNamespaceKt.DEFAULT_NAMESPACE));
        assertEquals("sport", LocalStorage.INSTANCE.get("term", "search"));
        // Each registry entry is keyed by the namespace name and holds the MD5 of that name.
        assertEquals(CryptoUtil.md5("search"),
                context.getSharedPreferences("namespace_registry", Context.MODE_PRIVATE).getString("search", null));
    }

    @Test
    public void legacyZappNamespacesAreMigratedOnceAndBadOnesDropped() {
        // commit writes synchronously, so the legacy entries exist before init reads them.
        context.getSharedPreferences("zapp", Context.MODE_PRIVATE).edit()
                .putString("player", "{\"volume\":\"7\",\"muted\":\"false\"}")
                .putString("broken", "{\"nested\":{\"a\":\"b\"}}")
                .commit();

        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(context));

        assertEquals("7", LocalStorage.INSTANCE.get("volume", "player"));
        assertEquals("false", LocalStorage.INSTANCE.get("muted", "player"));
        // The "broken" namespace held a nested object, so nothing can be read from it after
        // migration.
        assertNull(LocalStorage.INSTANCE.get("nested", "broken"));
        // The legacy file is emptied, so a later init finds nothing to migrate again.
        assertTrue(context.getSharedPreferences("zapp", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
