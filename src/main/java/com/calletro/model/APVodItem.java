/*
 * Serves one content-API item both as a data model and as a Playable for the player plugins. The
 * Playable methods read and write the same fields as the model getters: id is the playable id,
 * stream_url is the content URL, and title is the playable name. APChannel extends this class and
 * overrides the name, the live flag, the analytics map and the public page URL.
 */
package com.calletro.model;

import com.calletro.model.interfaces.Collectable;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;

import java.util.HashMap;
import java.util.Map;

/**
 * A VOD item of the content API. It plays its stream_url. The free flag is kept as text ("true"
 * or "1" mean free), as the server sends it.
 */
public class APVodItem extends APModel implements Playable, Collectable {

    /**
     * Keys of the map built by getAnalyticsParams; APChannel adds its own keys to the same map.
     */
    public static final String ITEM_ID = "Item ID";
    public static final String ITEM_NAME = "Item Name";
    public static final String SHOW_NAME = "Show Name";
    public static final String FREE_OR_PAID = "Free or Paid";

    protected String title;
    protected String summary;
    protected String stream_url;
    protected String free;
    protected String external_id;
    protected String show_category_id;
    protected String category_id;
    protected String order_date;
    protected String duration;
    protected String hqme;
    protected String overlay_url;
    protected String preroll_video_url;
    protected String preroll_splash_url;
    protected String facebook_object_id;
    protected boolean is_capture_moment_enabled;

    public APVodItem() {
    }

    /**
     * Sets only id, title and show name; stream_url, free and the rest stay null, so such an item
     * counts as paid and has nothing to play until they are set.
     */
    public APVodItem(String id, String title, String showName) {
        this.id = id;
        this.title = title;
        this.show_name = showName;
    }

    public APVodItem(String id, String title, String showName, String externalId) {
        this(id, title, showName);
        this.external_id = externalId;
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

    public String getStream_url() {
        return stream_url;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getShow_category_id() {
        return show_category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    /**
     * Length in seconds, as text; null when unknown.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * "true" when the item may be downloaded for offline play.
     */
    public String getHqme() {
        return hqme;
    }

    // region Playable

    @Override
    public boolean isList() {
        // A single item, not a playlist.
        return false;
    }

    @Override
    public String getPlayableName() {
        return title;
    }

    @Override
    public String getPlayableDescription() {
        return summary;
    }

    @Override
    public String getPlayableId() {
        return id;
    }

    @Override
    public void setPlayableId(String id) {
        // This id field also feeds isEqualToPlayable, the analytics map and the public page URL,
        // so changing it changes all of them.
        this.id = id;
    }

    @Override
    public String getContentVideoURL() {
        return stream_url;
    }

    @Override
    public void setContentVideoUrl(String contentUrl) {
        // Replaces stream_url, so getStream_url returns the new URL afterwards.
        this.stream_url = contentUrl;
    }

    @Override
    public String getOverlayURL() {
        return overlay_url;
    }

    @Override
    public String getPrerollVideoURL() {
        return preroll_video_url;
    }

    @Override
    public String getPrerollSplashURL() {
        return preroll_splash_url;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isFree() {
        // The case of "true" is ignored but "1" must match exactly: "TRUE" and "1" are free, while
        // "yes", "0", "" and null are paid.
        return "true".equalsIgnoreCase(free) || "1".equals(free);
    }

    @Override
    public boolean isCaptureMomentEnabled() {
        return is_capture_moment_enabled;
    }

    /**
     * Same class and the same non-empty id.
     */
    @Override
    public boolean isEqualToPlayable(Playable target) {
        // Because the classes must match exactly, an APChannel and an APVodItem that share the id
        // "42" are not equal. The target's id comes from getPlayableId.
        return target != null && target.getClass() == getClass()
                && id != null && !id.isEmpty() && id.equals(target.getPlayableId());
    }

    @Override
    public PlayableType getPlayableType() {
        return PlayableType.Default;
    }

    @Override
    public Object getExternalPolicy() {
        return getExternal_policy();
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        // A new map on each call, so callers such as APChannel can add entries to it. Values are
        // null when id, title or show name are unset, which HashMap accepts.
        Map<String, String> params = new HashMap<>();
        params.put(ITEM_ID, id);
        params.put(ITEM_NAME, title);
        params.put(SHOW_NAME, show_name);
        // For example free "1" gives "Free", and a null free gives "Paid".
        params.put(FREE_OR_PAID, isFree() ? "Free" : "Paid");
        return params;
    }

    @Override
    public String getPublicPageURL() {
        // A VOD-type page for this id; APChannel asks for a channel page instead.
        return getPublicPageUrl(id, PublicPageType.vod);
    }

    @Override
    public String getFacebookObjectID() {
        return facebook_object_id;
    }

    // endregion
}
