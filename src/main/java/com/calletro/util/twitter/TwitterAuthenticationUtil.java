package com.calletro.util.twitter;

import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The Twitter client of the app. The consumer key and secret are the app properties "twitterKey"
 * and "twitterSecret"; the user's access token and secret are the preferences
 * "twitter_access_token" and "twitter_access_token_secret", else the app properties
 * "twitterAccessToken" and "twitterAccessTokenSecret". Everything else (e.g. the REST base URL)
 * comes from twitter4j's own configuration (twitter4j.properties or "twitter4j.*" system
 * properties).
 */
public class TwitterAuthenticationUtil {

    public static final String CONSUMER_KEY_PROPERTY = "twitterKey";
    public static final String CONSUMER_SECRET_PROPERTY = "twitterSecret";
    public static final String ACCESS_TOKEN_PREF = "twitter_access_token";
    public static final String ACCESS_TOKEN_SECRET_PREF = "twitter_access_token_secret";
    public static final String ACCESS_TOKEN_PROPERTY = "twitterAccessToken";
    public static final String ACCESS_TOKEN_SECRET_PROPERTY = "twitterAccessTokenSecret";

    private static Twitter twitter;
    private static String twitterCredentials;

    /**
     * The client for the current credentials; a new one is made when they change.
     */
    public static synchronized Twitter getServiceInstance() {
        String credentials = getConsumerKey() + "|" + getConsumerSecret() + "|" + getAccessToken() + "|" + getAccessTokenSecret();
        if (twitter == null || !credentials.equals(twitterCredentials)) {
            ConfigurationBuilder builder = new ConfigurationBuilder()
                    .setOAuthConsumerKey(getConsumerKey())
                    .setOAuthConsumerSecret(getConsumerSecret())
                    .setOAuthAccessToken(getAccessToken())
                    .setOAuthAccessTokenSecret(getAccessTokenSecret());
            twitter = new TwitterFactory(builder.build()).getInstance();
            twitterCredentials = credentials;
        }
        return twitter;
    }

    /**
     * True when the app and the user credentials are all present.
     */
    public static boolean hasUserCredentials() {
        return StringUtil.isNotEmpty(getConsumerKey()) && StringUtil.isNotEmpty(getConsumerSecret())
                && StringUtil.isNotEmpty(getAccessToken()) && StringUtil.isNotEmpty(getAccessTokenSecret());
    }

    private static String getConsumerKey() {
        return AppData.getProperty(CONSUMER_KEY_PROPERTY);
    }

    private static String getConsumerSecret() {
        return AppData.getProperty(CONSUMER_SECRET_PROPERTY);
    }

    private static String getAccessToken() {
        return PreferenceUtil.getInstance().getStringPref(ACCESS_TOKEN_PREF, AppData.getProperty(ACCESS_TOKEN_PROPERTY));
    }

    private static String getAccessTokenSecret() {
        return PreferenceUtil.getInstance().getStringPref(ACCESS_TOKEN_SECRET_PREF, AppData.getProperty(ACCESS_TOKEN_SECRET_PROPERTY));
    }
}
