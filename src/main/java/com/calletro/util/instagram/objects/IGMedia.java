package com.calletro.util.instagram.objects;

/**
 * One entry of a social feed (instagram.json), read by Gson through SocialAPIService.
 */
public class IGMedia {
}
