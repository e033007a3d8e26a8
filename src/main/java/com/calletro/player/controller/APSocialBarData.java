package com.calletro.player.controller;

/**
 * What the media controller's social buttons need about the playing item.
 */
public class APSocialBarData {
    public String fbObjectId;
    public String objectUrl;
    public String itemName;
    public String itemId;
    public String itemShowName;
    public boolean isCaptureVideoEnabled;
    public boolean isChatEnabled;
}
