package com.calletro.util.ads.ima;

/**
 * The content player an ADPlayListController drives: it plays both the ads the IMA SDK picks and
 * the content, and reports the content's time. The implementer must also be a Context.
 */
public interface ADPlaylistI {

    /**
     * All ads of the playlist were played.
     */
    void onImaPlaylistFinished();

    /**
     * An ad break starts: pause the content.
     */
    void onPauseRequest();

    /**
     * The ad break ended: resume the content.
     */
    void onResumeRequest();

    /**
     * Start the content for the first time.
     */
    void playVideo();

    /**
     * Content duration in ms; 0 or less while unknown.
     */
    int getDuration();

    /**
     * Content position in ms.
     */
    long getCurrentPosition();

    /**
     * False while a midroll must not interrupt the content.
     */
    boolean shouldPlayMiddRoll();

    /**
     * Load the ad video at the URL.
     */
    void loadImaAd(String url);

    void playImaAD();

    void stopImaAD();

    /**
     * The content started playing.
     */
    void onVideoStart();
}
