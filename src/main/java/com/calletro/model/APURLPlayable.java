/*
 * Playable built around a single content URL plus a name, description, optional id and extra
 * analytics values. Every constructor funnels into the five-argument one, and the defaults make
 * the item a non-live, free, non-list playable of the Default type. The preroll, public page,
 * Facebook and external policy methods return null and moment capture is off, so players get only
 * the URL, overlay and analytics data. Two instances count as equal when their content URLs match.
 */
package com.calletro.model;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class APURLPlayable implements Playable {

    public static final String URLPLAYABLE_ITEM_NAME = "Item Name";
    public static final String URLPLAYABLE_ITEM_LINK = "Item Link";

    PlayableType type = PlayableType.Default;
    protected String contentUrl;
    protected boolean isList;
    protected boolean isLive = false;
    protected boolean isFree = true;
    protected String itemName;
    protected String description;
    /**
     * Stored by reference from the constructor, so later changes to the caller's map show up in
     * getAnalyticsParams.
     */
    Map<String, String> extraAnalyticsParams;
    protected String id;

    private String overlayURL;


    public APURLPlayable()
    {
        // Leaves the URL, name, description, analytics extras and id all null.
        this(null, null, null);
    }

    public APURLPlayable(String contentUrl, String itemName, String description) {
        this(contentUrl, itemName, description, null, null);
    }

    public APURLPlayable(String contentUrl, String itemName, String description, String id) {
        this(contentUrl, itemName, description, null, id);
    }

    public APURLPlayable(String contentUrl, String itemName, String description,
                         Map<String, String> extraAnalyticsParams) {
        this(contentUrl, itemName, description, extraAnalyticsParams, null);
    }

    public APURLPlayable(String contentUrl, String itemName, String description,
                         Map<String, String> extraAnalyticsParams, String id) {
        this.contentUrl = contentUrl;
        this.itemName = itemName;
        this.description = description;
        this.extraAnalyticsParams = extraAnalyticsParams;
        this.id = id;
    }

    public void setType(PlayableType type) {
        this.type = type;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    @Override
    public boolean isList() {
        return isList;
    }

    @Override
    public String getPlayableName() {
        return itemName;
    }

    @Override
    public String getPlayableDescription() {
        return description;
    }

    @Override
    public String getPlayableId()
    {
        return id;
    }

    @Override
    public String getContentVideoURL() {
        return contentUrl;
    }

    /**
     * Replaces the URL that both equality and the "Item Link" analytics entry read.
     */
    @Override
    public void setContentVideoUrl(String contentUrl) {this.contentUrl = contentUrl;}

    @Override
    public String getOverlayURL()
    {
        return overlayURL;
    }

    @Override
    public String getPrerollVideoURL()
    {
        return null;
    }

    @Override
    public String getPrerollSplashURL()
    {
        return null;
    }

    @Override
    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    public boolean isFree() {
        return this.isFree;
    }

    @Override
    public PlayableType getPlayableType() {
        return type;
    }

    @Override
    public boolean isCaptureMomentEnabled()
    {
        return false;
    }

    @Override
    public boolean isEqualToPlayable(Playable target)
    {
        // Equality needs another APURLPlayable with a non-empty URL equal to this one's. Any other
        // Playable, or a target whose URL is empty, is never equal, even when this URL is also
        // empty.
        if (target instanceof APURLPlayable) {
            String otherURL = ((APURLPlayable) target).getContentVideoURL();
            if (!StringUtil.isEmpty(otherURL))
            {
                return otherURL.equals(getContentVideoURL());
            }
        }

        return false;
    }

    @Override
    public Object getExternalPolicy()
    {
        return null;
    }

    @Override
    public Map<String, String> getAnalyticsParams()
    {
        // A fresh map is built on each call. Extras are added last, so an extra keyed "Item Name"
        // or "Item Link" overrides the built-in value. For example, extras {"Item Name":
        // "Trailer"} make the name entry "Trailer" whatever itemName holds.
        Map<String, String> extras = new HashMap<>();
        extras.put(URLPLAYABLE_ITEM_NAME, itemName);
        extras.put(URLPLAYABLE_ITEM_LINK, contentUrl);

        if(extraAnalyticsParams != null)
        {
            extras.putAll(extraAnalyticsParams);
        }
        return extras;
    }

    @Override
    public String getPublicPageURL()
    {
        return null;
    }

    @Override
    public String getFacebookObjectID()
    {
        return null;
    }

	@Override
	public void setPlayableId(String id) {
		this.id = id;
	}

    public void setOverlayURL(String overlayURL)
    {
        this.overlayURL = overlayURL;
    }
}
