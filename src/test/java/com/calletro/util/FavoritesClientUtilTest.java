/*
 * Exercises the favorites list kept in preferences. It toggles image holders that carry an
 * APVodItem, reads them back both as holders and as playables, and drops a stored value that is
 * not valid JSON.
 */
package com.calletro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesClientUtilTest {

    private static ImageHolder vod(String id) {
        ImageHolder holder = new ImageHolder("Title " + id, id, "http://img/" + id);
        // The APVodItem is stored under model_key, and getFavoritesPlayableArray hands it back, so
        // the test can cast a playable to APVodItem.
        holder.setSerializable("model_key", new APVodItem(id, "Title " + id, "Show"), APVodItem.class.getName());
        return holder;
    }

    @Test
    public void togglingAddsNewestFirstAndRemovesAgain() {
        // toggleFavoriteState returns true when it adds an item and false when it removes one.
        assertTrue(FavoritesClientUtil.toggleFavoriteState(vod("1")));
        assertTrue(FavoritesClientUtil.toggleFavoriteState(vod("2")));

        assertTrue(FavoritesClientUtil.isInFavorites("1"));
        // Newest first: item 2 was added last, so it sits at index 0 in both the holder list and
        // the playable list.
        assertEquals("2", FavoritesClientUtil.getFavorites().get(0).getImageId());
        List<Playable> playables = FavoritesClientUtil.getFavoritesPlayableArray();
        assertEquals("2", ((APVodItem) playables.get(0)).getId());
        assertEquals(2, playables.size());

        assertFalse(FavoritesClientUtil.toggleFavoriteState(vod("1")));
        assertFalse(FavoritesClientUtil.isInFavorites("1"));
        assertEquals(1, FavoritesClientUtil.getFavorites().size());
    }

    @Test
    public void aCorruptStoredListIsDropped() {
        // The preference key is "favoritesList" followed by the broadcaster id, so favorites are
        // stored per broadcaster.
        String key = "favoritesList" + AppData.getProperty("broadcasterId");
        PreferenceUtil.getInstance().setStringPref(key, "{not json");

        assertTrue(FavoritesClientUtil.getFavorites().isEmpty());
        // Getting the default back proves the corrupt preference was removed, not just skipped.
        assertEquals("gone", PreferenceUtil.getInstance().getStringPref(key, "gone"));
    }
}
