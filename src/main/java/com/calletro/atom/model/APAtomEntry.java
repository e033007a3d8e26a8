/*
 * Holds one Atom feed entry as read from JSON and answers lookups over it. Free-form values live
 * in a lazily created extensions map. Media URLs are found by building a MediaItemIdentifier;
 * findMediaItem then scans the media groups whose type matches ignoring case and returns the first
 * item the identifier matches. Nested types model content, media groups and items, the entry type,
 * and APAtomEntryPlayable, which wraps an entry as a Playable and carries its ad unit ids.
 */
package com.calletro.atom.model;

import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.model.APAtomPlaylistPlayable;
import com.calletro.model.APURLPlayable;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class APAtomEntry implements Serializable {

    /**
     * Tag for the errors logged by getExtension.
     */
    private static final String logTag = APAtomEntry.class.getSimpleName();

    public static final String DURATION = "duration";

    public static final String ENTRY_COLOR = "color";

    /**
     * Compared against the content type to detect audio entries, here and in getAtomPlayableType.
     */
    public static final String AUDIO = "audio";

    protected String updated;
    protected Author author;
    protected String id;
    protected String published;
    protected String title;
    protected Type type;
    protected String summary;
    protected Content content;
    protected APAtomLink link;
    protected String color;
    protected Map<String, Object> extensions;
    /**
     * Starts as an empty Advertisement, so getAdvertisement returns an object even when none was
     * set.
     */
    protected APAtomEntryPlayable.Advertisement advertisement = new APAtomEntryPlayable.Advertisement();

    /**
     * Read from the JSON key "media_group"; it may stay null, which the lookups treat as having no
     * groups.
     */
    @SerializedName("media_group")
    protected List<MediaGroup> mediaGroups;

    protected String atomFeedName;
    protected String category;

    /**
     * Reads the "promotion_name" extension; null when absent or not a String.
     */
    public String getPromotionName() {
        return getExtension("promotion_name", String.class);
    }

    public void setPromotionName(String promotionName) {
        setExtension("promotion_name", promotionName);
    }

    public String getSubPromotionName() {
        return getExtension("sub_promotion_name", String.class);
    }

    public void setSubPromotionName(String promotionName) {
        setExtension("sub_promotion_name", promotionName);
    }

    /**
     * Called by both setExtension and getExtension, so even a read creates the map, while
     * getExtensions can still return null before either runs.
     */
    private void ensureExtensions() {
        if (extensions == null) {
            extensions = new HashMap<>();
        }
    }

    public void setExtension(String key, Object o) {
        ensureExtensions();
        extensions.put(key, o);
    }

    public <T> T getExtension(String key, Class<T> type) {
        return getExtension(key, null, type);
    }

    /**
     * A present key whose value is null returns null, not defaultValue, because type.cast(null) is
     * null. A wrong type is logged and yields defaultValue, e.g. a String "true" asked for as
     * Boolean.class.
     */
    public <T> T getExtension(String key, T defaultValue, Class<T> type) {
        ensureExtensions();

        try {
            if (extensions.containsKey(key)) {
                return type.cast(extensions.get(key));
            }
        } catch (ClassCastException cce) {
            APLogger.error(logTag, "Could not cast extension " + key + " to type " + type.getSimpleName());
        } catch (Exception e) {
            APLogger.error(logTag, "Error while getting param:" + key + ", error: " + e.getMessage());
        }
        return defaultValue;
    }

    public String getStreamImageUrl(boolean isRadioShow) {
        MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();
        // Group type depends on both flags: audio content uses "image" for a radio show and
        // "video" otherwise, while other content uses "audio" for a radio show and "video"
        // otherwise. Each case then asks for form "image" at scale "large". With no key set the
        // match goes by form and scale, and null comes back if no group or item fits.
        if (getContent() != null && AUDIO.equals(getContent().type)) {
            String form = MediaItem.IMAGE_FORM_KEY;
            builder.setGroupType(isRadioShow ? MediaGroup.IMAGE_KEY : MediaGroup.VIDEO_KEY)
                    .setForm(form).setScale(MediaItem.DEFAULT_LEGACY_SCALE);
        } else {
            builder.setGroupType(isRadioShow ? MediaGroup.AUDIO_KEY : MediaGroup.VIDEO_KEY)
                    .setForm(MediaItem.IMAGE_FORM_KEY).setScale(MediaItem.DEFAULT_LEGACY_SCALE);
        }
        return getMediaUrl(builder.build());
    }

    public APAtomEntryPlayable.Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(APAtomEntryPlayable.Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    protected String containerId;

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public Type getType() {
        return type;
    }

    /**
     * Unknown strings leave type null, and a null argument throws from toUpperCase in fromStr.
     */
    public void setType(String type) {
        this.type = Type.fromStr(type);
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Returns an empty string instead of null when there is no author or the name is empty.
     */
    public String getAuthor() {
        return author != null && StringUtil.isNotEmpty(author.getName()) ? author.getName() : "";
    }

    /**
     * Creates the Author on first use and keeps it for later renames.
     */
    public void setAuthor(String authorName) {
        if (author == null) {
            author = new Author();
        }
        author.setName(authorName);
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public APAtomLink getLink() {
        return link;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }

    /**
     * Only a link whose rel equals "alternate" exactly counts; any other link, or no link, gives
     * null.
     */
    public String getShareUrl() {
        APAtomLink link = getLink();
        if (link != null && "alternate".equals(link.getRel())) {
            return link.getHref();
        }
        return null;
    }

    public void setLink(APAtomLink link) {
        this.link = link;
    }

    /**
     * Creates the list on first use, so entries built in code can add groups without calling
     * setMediaGroups.
     */
    public void addMediaGroup(MediaGroup mediaGroup) {
        if (mediaGroups == null) {
            this.mediaGroups = new ArrayList<>();
        }

        mediaGroups.add(mediaGroup);
    }


    public void setAtomFeedName(String atomFeedName) {
        this.atomFeedName = atomFeedName;
    }

    public String getAtomFeedName() {
        return atomFeedName;
    }

    public List<MediaGroup> getMediaGroups() {
        return mediaGroups;
    }

    public void setMediaGroups(List<MediaGroup> mediaGroups) {
        this.mediaGroups = mediaGroups;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the src of the first matching item, or null when nothing matches.
     */
    public String getMediaUrl(MediaItemIdentifier itemIdentifier) {
        MediaItem mediaItem = findMediaItem(itemIdentifier);
        return null != mediaItem ? mediaItem.src : null;
    }

    /**
     * Groups and items are scanned in list order and the first match wins. The identifier's group
     * type must be non-null, since equalsIgnoreCase is called on it.
     */
    private MediaItem findMediaItem(MediaItemIdentifier itemIdentifier) {
        for (MediaGroup mediaGroup : emptyIfNull(mediaGroups)) {
            if (itemIdentifier.getGroupType().equalsIgnoreCase(mediaGroup.type)) {
                for (MediaItem mediaItem : emptyIfNull(mediaGroup.mediaItems)) {
                    if (itemIdentifier.matches(mediaItem)) {
                        return mediaItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lets the loops run over absent lists without null checks.
     */
    private static <T> List<T> emptyIfNull(List<T> list) {
        if (list != null) {
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Collects key to src for every item in groups typed "image" (any case) and serializes the
     * map. A key repeated across items keeps the last src, and no image groups gives an empty
     * map's JSON.
     */
    public String getImages_json() {
        Map<String, String> imagesObject = new HashMap<>();

        if (mediaGroups != null) {
            for (MediaGroup mediaGroup : mediaGroups) {

                if (MediaGroup.IMAGE_KEY.equalsIgnoreCase(mediaGroup.type) && mediaGroup.mediaItems != null) {

                    for (MediaItem mediaItem : mediaGroup.mediaItems) {
                        imagesObject.put(mediaItem.key, mediaItem.src);
                    }
                }
            }
        }


        return SerializationUtils.toJson(imagesObject);
    }

    /**
     * Get an url of the media item with detailed-view group type
     *
     * @param scale - desired scale.
     * @return display URL.
     */
    public String getDetailedViewUrl(String scale) {
        // Passing null as scale matches any scale, so the first image-form item in a
        // "detailed-view" group is returned.
        MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();
        builder.setGroupType(MediaGroup.DETAILED_VIEW_DEFAULT_KEY).setForm(MediaItem.IMAGE_FORM_KEY)
                .setScale(scale);

        MediaItem mediaItem = findMediaItem(builder.build());
        return null != mediaItem ? mediaItem.src : null;
    }

    /**
     * The two checks cannot both hit, so "youtube-id" maps to the youtube type, "audio" to Audio,
     * and any other value, null included, to Default.
     */
    public static PlayableType getAtomPlayableType(String atomContentType) {
        PlayableType playableType = PlayableType.Default;

        if ("youtube-id".equals(atomContentType)) {
            playableType = PlayableType.getValue("youtube");
        }


        if (AUDIO.equals(atomContentType)) {
            playableType = PlayableType.Audio;
        }


        return playableType;
    }

    /**
     * Creates a new wrapper on each call; its constructor reads getContent().src, so content must
     * be set.
     */
    public Playable getPlayable() {
        return new APAtomEntryPlayable(this);
    }

    public Playable getListPlayable() {
        return new APAtomPlaylistPlayable(this);
    }

    public String getAudioMediaUrl() {
        // Audio content wins outright and returns its src as is. Otherwise the "audio" group is
        // searched for an audio-form item of any scale, since no scale is set.
        if (getContent() != null && AUDIO.equals(getContent().type))
            return getContent().src;
        else {
            MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();
            builder.setGroupType(MediaGroup.AUDIO_KEY).setForm(MediaItem.AUDIO_FORM_KEY);
            return getMediaUrl(builder.build());
        }
    }

    /**
     * True only when the URL from getAudioMediaUrl is non-empty, so audio content without a src
     * does not count as audio.
     */
    public boolean isAudio() {
        return StringUtil.isNotEmpty(getAudioMediaUrl());
    }

    public boolean isFree() {
        // A Boolean is used as is and a String goes through Boolean.valueOf, so "TRUE" gives true
        // and "yes" gives false. Any other type, a missing key or no map leaves the entry free.
        if (extensions != null && extensions.containsKey("free")) {
            Object isPaid = extensions.get("free");
            if (isPaid instanceof Boolean) {
                return (boolean) isPaid;
            } else if (isPaid instanceof String) {
                return Boolean.valueOf((String) isPaid);
            }
        }
        //By default return free = true.
        return true;
    }

    /**
     * type selects audio handling and the playable type; src is the play URL for
     * APAtomEntryPlayable and the audio URL for audio content.
     */
    public static class Content implements Serializable {
        public String type;
        public String src;
        public String content;
    }

    /**
     * type is compared ignoring case against the key constants in the entry's lookups.
     */
    public static class MediaGroup implements Serializable {
        public static final String THUMBNAIL_DEFAULT_KEY = "thumbnail";
        public static final String DETAILED_VIEW_DEFAULT_KEY = "detailed-view";
        public static final String IMAGE_KEY = "image";
        public static final String AUDIO_KEY = "audio";
        public static final String VIDEO_KEY = "video";
        public String type;
        @SerializedName("media_item")
        public List<MediaItem> mediaItems;

        public void addMediaItem(MediaItem mediaItem) {
            if (mediaItems == null) {
                mediaItems = new ArrayList<>();
            }
            mediaItems.add(mediaItem);
        }

        /**
         * Compares scale exactly and case-sensitively. Both scale and mediaItems must be non-null,
         * and an empty list comes back when nothing fits.
         */
        public List<MediaItem> getMediaItemsFromGroup(String scale) {
            List<MediaItem> mediaItemsList = new ArrayList<>();

            for (MediaItem mediaItem : mediaItems) {
                if (scale.equals(mediaItem.scale)) {
                    mediaItemsList.add(mediaItem);
                }
            }
            return mediaItemsList;
        }
    }

    public static class MediaItem implements Serializable {

        public static final String IMAGE_FORM_KEY = "image";
        public static final String AUDIO_FORM_KEY = "audio";
        public static final String VIDEO_FORM_KEY = "video";
        public static final String DEFAULT_LEGACY_SCALE = "large";

        public String src;
        public String scale;
        /**
         * Defaults to "image" when nothing else sets it.
         */
        public String form = IMAGE_FORM_KEY;
        public String key;

        public void setScale(String scale) {
            this.scale = scale;
        }
    }

    private class Author implements Serializable {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Maps the wire strings to constants; toString returns the wire string, not the constant name.
     */
    public enum Type {
        ARTICLE("article"), IMAGE("image"), IMAGE_GALLERY("imageGallery"), VIDEO("video"), PLAYLIST("playlist"),
        LINK("link"), AUDIO("audio"), CHANNEL("channel"), PROGRAM("program"), FEED("feed"), CATEGORY("category");

        /**
         * Keyed by the uppercased value and filled once after all constants exist, which makes
         * fromStr case-insensitive: "imagegallery" becomes "IMAGEGALLERY" and finds IMAGE_GALLERY.
         */
        private static Map<String, Type> typesByValue = new HashMap<>();

        static {
            for (Type type : Type.values()) {
                typesByValue.put(type.value.toUpperCase(Locale.ENGLISH), type);
            }
        }

        private String value;

        Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public static Type fromStr(String value) {
            return typesByValue.get(value.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Playable view of one entry. The URL, title and id come from the entry at construction, while
     * the feed name, share URL and playable type are read from it on each call.
     */
    public static class APAtomEntryPlayable extends APURLPlayable {


        public static class BannerAdvertisement implements Serializable {
            protected String android_smartPhone_adUnit;
            protected String android_tablet_adUnit;

            public String getSmartPhoneAdUnitId() {
                return android_smartPhone_adUnit;
            }

            public void setSmartPhoneAdUnitId(String smartPhoneAdUnitId) {
                android_smartPhone_adUnit = smartPhoneAdUnitId;
            }

            public String getTabletAdUnitId() {
                return android_tablet_adUnit;
            }

            public void setTabletAdUnitId(String tabletAdUnitId) {
                android_tablet_adUnit = tabletAdUnitId;
            }
        }

        public static class InterstitialAdvertisement implements Serializable {
            protected String android_smartPhone_adUnit;
            protected String android_tablet_adUnit;

            public String getSmartPhoneAdUnitId() {
                return android_smartPhone_adUnit;
            }

            public void setSmartPhoneAdUnitId(String smartPhoneAdUnitId) {
                android_smartPhone_adUnit = smartPhoneAdUnitId;
            }

            public String getTabletAdUnitId() {
                return android_tablet_adUnit;
            }

            public void setTabletAdUnitId(String tabletAdUnitId) {
                android_tablet_adUnit = tabletAdUnitId;
            }
        }


        public static class Advertisement implements Serializable {

            protected BannerAdvertisement banner;
            protected InterstitialAdvertisement interstitial;


            /**
             * Picks the tablet or phone id by OSUtil.isTablet(); null when no banner exists or
             * that id is unset.
             */
            public String getBannerUnitId() {
                String bannerUnitId = null;

                if (banner != null) {
                    bannerUnitId = OSUtil.isTablet() ? banner.getTabletAdUnitId() : banner.getSmartPhoneAdUnitId();
                }

                return bannerUnitId;
            }

            public void setTabletBannerUnitId(String tabletBannerUnitId) {
                ensureAdUnits();
                banner.setTabletAdUnitId(tabletBannerUnitId);
            }

            public void setSmartPhoneBannerUnitId(String smartPhoneBannerUnitId) {
                ensureAdUnits();
                banner.setSmartPhoneAdUnitId(smartPhoneBannerUnitId);
            }


            public String getInterstitialUnitId() {
                String interstitialUnitId = null;

                if (interstitial != null) {
                    interstitialUnitId = OSUtil.isTablet() ? interstitial.getTabletAdUnitId() : interstitial.getSmartPhoneAdUnitId();
                }

                return interstitialUnitId;
            }


            public void setTabletInterstitialUnitId(String tabletInterstitialUnitId) {
                ensureAdUnits();
                interstitial.setTabletAdUnitId(tabletInterstitialUnitId);
            }

            public void setSmartPhoneInterstitialUnitId(String smartPhoneInterstitialUnitId) {
                ensureAdUnits();
                interstitial.setSmartPhoneAdUnitId(smartPhoneInterstitialUnitId);
            }

            /**
             * Creates both holders together, so setting any one id makes banner and interstitial
             * both non-null, with their other ids left null.
             */
            private void ensureAdUnits() {
                if (banner == null) {
                    banner = new APAtomEntry.APAtomEntryPlayable.BannerAdvertisement();
                }

                if (interstitial == null) {
                    interstitial = new APAtomEntry.APAtomEntryPlayable.InterstitialAdvertisement();
                }
            }
        }


        /**
         * Null after the no-arg constructor, yet getAnalyticsParams, getPlayableType,
         * getPublicPageURL and getFeedName all read it.
         */
        private APAtomEntry entry;

        public APAtomEntryPlayable() {
        }

        /**
         * isFree is copied once here, so later changes to the entry's "free" extension do not
         * reach this playable; a CHANNEL entry is marked live.
         */
        public APAtomEntryPlayable(APAtomEntry entry) {
            super(entry.getContent().src, entry.getTitle(), null, entry.getId());
            this.entry = entry;
            this.isFree = entry.isFree();

            if (entry.getType() == Type.CHANNEL) {
                this.setLive(true);
            }
        }

        /**
         * Adds ATOM labels on top of the parent's map; "Show Name" appears only when the show_name
         * extension is non-empty.
         */
        @Override
        public Map<String, String> getAnalyticsParams() {
            Map<String, String> analyticsParams = super.getAnalyticsParams();
            analyticsParams.put("VOD Type", "ATOM");
            analyticsParams.put("ATOM Feed Name", getFeedName());
            String showName = this.entry.getExtension("show_name", String.class);
            if (StringUtil.isNotEmpty(showName)) {
                analyticsParams.put("Show Name", showName);
            }
            return analyticsParams;
        }

        /**
         * Reads the current content type on each call, so content must be non-null.
         */
        @Override
        public PlayableType getPlayableType() {
            String type = entry.getContent().type;
            return APAtomEntry.getAtomPlayableType(type);
        }

        /**
         * Accepts only APAtomEntryPlayable instances, subclasses such as APAtomEntryAdsPlayable
         * included, before the parent's comparison.
         */
        @Override
        public boolean isEqualToPlayable(Playable anotherPlayable) {
            if (!(anotherPlayable instanceof APAtomEntryPlayable)) {
                return false;
            }
            return super.isEqualToPlayable(anotherPlayable);
        }

        @Override
        public String getPublicPageURL() {
            return entry.getShareUrl();
        }

        public String getFeedName() {
            return entry.getAtomFeedName();
        }

        public APAtomEntry getEntry() {
            return entry;
        }
    }


}
