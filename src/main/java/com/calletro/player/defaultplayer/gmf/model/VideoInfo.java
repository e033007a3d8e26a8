package com.calletro.player.defaultplayer.gmf.model;

/**
 * What a GmfPlayer plays: the stream URL and id, whether it is live, whether it starts by itself
 * and with sound, its title and an optional thumbnail shown before it plays.
 */
public class VideoInfo {

    private final String mContentUrl;
    private final String mId;
    private final boolean mIsLive;
    private final boolean mAutoPlay;
    private final String mTitle;
    private boolean mStartWithAudio = true;
    private String mThumbnailUrl;

    public VideoInfo(String contentUrl, String id, boolean isLive, boolean autoPlay, String title) {
        mContentUrl = contentUrl;
        mId = id;
        mIsLive = isLive;
        mAutoPlay = autoPlay;
        mTitle = title;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public String getId() {
        return mId;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * False starts the video muted.
     */
    public void setStartWithAudio(boolean startWithAudio) {
        mStartWithAudio = startWithAudio;
    }

    public boolean isStartWithAudio() {
        return mStartWithAudio;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }
}
