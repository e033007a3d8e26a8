package com.calletro.util;

import android.util.Log;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Favorites are stored as one JSON array of ImageHolder in preferences, kept separately for each
 * broadcasterId.
 */
public class FavoritesClientUtil {

	private static final String TAG = "FavoritesClientUtil";
	private static final Type listType = new TypeToken<ArrayList<ImageHolder>>() {}
			.getType();
	public static  String ATOM_LINK_URI_FAVORITES="calletro://favorites";

	/**
	 * Toggling (adding / removing) an item from the favorites list
	 * 
	 * @param holderToItem
	 *            - contains all the item's data
	 * @return True/False to signify favorite state
	 */
	public static boolean toggleFavoriteState(ImageHolder holderToItem) {

		boolean itemFavoriteState = false;

		ArrayList<ImageHolder> favoritesList = getFavorites();
		// This reads and parses the stored list a second time.
		boolean inFavorites = isInFavorites(holderToItem.getImageId());
		if (!inFavorites) {

			// New favorites go to the front, so the list runs from newest to oldest.
			favoritesList.add(0,holderToItem);

			Log.d(TAG, "item added to favorites");

			itemFavoriteState = true;

		} else {
			// Only reached when the id is present, so the index is always within the list.
			favoritesList.remove(getHolderIndex(holderToItem, favoritesList));

			Log.d(TAG, "item removed from favorites");
		}

		PreferenceUtil.getInstance().setStringPref(
				getPreferencesKey(), SerializationUtils.toJson(favoritesList));

		return itemFavoriteState;
	}

    private static String getPreferencesKey() {
        // The broadcasterId is part of the key, so favorites are not shared between broadcasters.
        return "favoritesList" + AppData
                .getProperty("broadcasterId");
    }

	/**
	 * Returns the position of the first holder with the same image id. For a match at position 2,
	 * index goes -1, 0, 1 and then breaks, so 1 + 1 = 2 is returned. With no match it returns the
	 * list size.
	 */
	private static int getHolderIndex(ImageHolder holderToItem,
			ArrayList<ImageHolder> favoritesList) {
		int index = -1;

		for (ImageHolder imageHolder : favoritesList) {

			if (imageHolder.getImageId().equals(holderToItem.getImageId()))
				break;

			index++;
		}

		return index + 1;
	}

	/**
	 * Getting the favorites list from the internal cache
	 */
	public static ArrayList<ImageHolder> getFavorites() {
        String key = getPreferencesKey();
        ArrayList<ImageHolder> retVal;
        try {
			// A missing entry falls back to "[]", which gives an empty list.
			retVal = SerializationUtils.fromJson(PreferenceUtil.getInstance()
                    .getStringPref(key, "[]"),
					listType);
        } catch (Exception e) {
            // A corrupt entry is deleted so the same parse failure does not repeat. The caller
            // gets an empty list instead of an exception.
            APLogger.error(TAG, "Failed to deserialize favorites, removing the preferences entry", e);

            // Clear the SharedPreferences entry
            PreferenceUtil.getInstance().deleteValue(key);
            retVal = new ArrayList<>();
        }
        return retVal;
	}

	/**
	 * Converting the list of favorite items from the internal ImageHolder based
	 * implementation into list of Playable (VOD) items
	 */
	public static List<Playable> getFavoritesPlayableArray() {

		ArrayList<Playable> playables = new ArrayList<Playable>();
		ArrayList<ImageHolder> favorites = getFavorites();

		if (favorites != null && favorites.size() > 0) {

			for (ImageHolder imageHolder : favorites) {

				Serializable itemSerializable = imageHolder
						.getSerializable("model_key");
				// Every APVodItem is playable. An atom entry is included only if its type is
				// VIDEO. All other models are skipped.
				if (itemSerializable instanceof APVodItem) {

					APVodItem mediaItem = (APVodItem) itemSerializable;
					playables.add(mediaItem);
				} else if (itemSerializable instanceof APAtomEntry) {

					APAtomEntry entry = (APAtomEntry) itemSerializable;
					if (entry.getType() == APAtomEntry.Type.VIDEO) {
						playables.add(entry.getPlayable());
					}
				}
			}
		}

		return playables;
	}

	/**
	 * Converting favorites list into APAtomFeed data structure which is
	 * supported by the list view of Android
	 */
	public static APAtomFeed getFavoriteAtomFeed() {

		APAtomFeed feed = new APAtomFeed();
		feed.setTitle(StringUtil.getTextFromKeyWithFallback("favorites_header_title"));
		ArrayList<APAtomEntry> entries = new ArrayList<APAtomEntry>();
		ArrayList<ImageHolder> favorites = getFavorites();

		if (favorites != null && favorites.size() > 0) {

			for (ImageHolder imageHolder : favorites) {

				Serializable itemSerializable = imageHolder
						.getSerializable("model_key");
				// Only atom entries are listed, so favorites saved as APVodItem do not appear in
				// this feed.
				if (itemSerializable instanceof APAtomEntry) {

					APAtomEntry entry = (APAtomEntry) itemSerializable;
					entries.add(entry);
				}
			}
		}

		feed.setEntries(entries);
		return feed;

	}


	/**
	 * Check if an ImageHolder by ID exists in the current favorites (list)
	 * 
	 * @param id
	 *            - the ID string
	 * @return True if it does exists, False otherwise
	 */
	public static boolean isInFavorites(String id){

		// A null or empty id is never a favorite.
		if (StringUtil.isNotEmpty(id)) {

			// Getting the favorites array
			ArrayList<ImageHolder> favoritesList = FavoritesClientUtil
					.getFavorites();

			for (ImageHolder fav : favoritesList) {

				if (id.equals(fav.getImageId()))
					return true;
			}
		}

		return false;
	}
}
