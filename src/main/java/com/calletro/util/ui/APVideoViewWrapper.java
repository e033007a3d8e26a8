/*
 * Hosts one of three player implementations behind the PlayerView interface, chosen by
 * initVideoView, and forwards playback and activity lifecycle calls to it. initVideoView must run
 * before any method that touches mVideoView, since the player is created only there. The prepared,
 * error, completion and info listeners and the media controller are both stored and forwarded, so
 * recreate can push them onto a new player after changeType. The seek, pause, resume and play
 * listeners are held only here and fired by this class itself.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.calletro.player.wrappers.ActivityLifecycleI;
import com.calletro.player.wrappers.ExoPlayerWrapperFactory;
import com.calletro.player.wrappers.MediaPlayerWrapper;
import com.calletro.player.wrappers.NativePlayerWrapper;
import com.calletro.player.wrappers.PlayerView;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.Playable;

import java.util.Date;

public class APVideoViewWrapper extends LinearLayout implements ActivityLifecycleI {

    //<editor-fold desc="Listener interfaces">

    public interface OnPreparedListener {
        void onPrepared(Object mp);
    }

    public interface OnErrorListener {
        boolean onError(Object mp, int what, int extra);
    }

    public interface OnPlaybackCompletionListener {
        void onPlayabackCompletion(Object mp);
    }

    public interface OnInfoListener {
        void onInfo(Object mp, int what, int extra);
    }

    public interface OnSeekListener {
        void seekTo(int position);
    }

    public interface OnPauseListener{
        void onPause();
    }

    public interface OnResumeListener{
        void onResume();
    }

    public interface OnPlayListener {
        void onPlay();
    }

    //</editor-fold>

    public enum VideoViewTypes {NATIVE, MEDIAPLAYER, EXO};

    /**
     * Null until initVideoView runs; nearly every method dereferences it.
     */
    protected PlayerView mVideoView;
    /**
     * The constructor casts its context to Activity, so this view only works when inflated with an
     * Activity context.
     */
    protected Activity mContext;
    protected Uri _uri;
    protected VideoViewTypes type;

    OnPreparedListener onPreparedListener;
    OnErrorListener    onErrorListener;
    OnPlaybackCompletionListener onPlaybackCompletionListener;
    OnInfoListener onInfoListener;
    OnSeekListener onSeekListener;
    OnPauseListener onPauseListener;
    OnResumeListener onResumeListener;
    OnPlayListener onPlayListener;

    /**
     * Kept as a plain Object and handed again to the new player on recreate.
     */
    protected Object mediaController = null;

    public APVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context,attrs);

        // Only records the default type; no player exists until initVideoView.
        type                      = VideoViewTypes.NATIVE;
        onPreparedListener        = null;
        onErrorListener           = null;
        onPlaybackCompletionListener = null;
        onInfoListener            = null;
        onSeekListener            = null;
        onPauseListener           = null;
        onResumeListener          = null;
        onPlayListener            = null;

        mContext = (Activity)context;
    }

    /**
     * When EXO is requested but the plugin is missing, a native player is used while type stays
     * EXO, so getType reports EXO and changeType(EXO) does nothing.
     */
    public void initVideoView(VideoViewTypes type){

        this.type = type;

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        switch (type){
            case NATIVE:
                mVideoView = new NativePlayerWrapper(mContext);
                break;
            case MEDIAPLAYER:
                mVideoView = new MediaPlayerWrapper(mContext);
                break;
            case EXO:
                // The ExoPlayer implementation comes from an initiated plugin looked up by id; its
                // instance is cast to a wrapper factory.
                PluginManager.InitiatedPlugin plugin = PluginManager.getInstance().getInitiatedPlugin("calletro_video_player");

                if (plugin !=null && plugin.instance != null) {
                    ExoPlayerWrapperFactory factory = (ExoPlayerWrapperFactory) plugin.instance;

                    mVideoView = factory.getExoPlayerWrapper(mContext);
                } else {
                    Log.d(getClass().getSimpleName(), "Failed to instantiate Exoplayer plugin");
                    mVideoView = new NativePlayerWrapper(mContext);
                }
                break;
        }

        // MEDIAPLAYER wrappers are not added here; the other types are added as a full-size,
        // centred child.
        if (type != VideoViewTypes.MEDIAPLAYER){
            mVideoView.setLayoutParams(lp);
            addView(mVideoView.getPlayerView());
        }
    }

    public void recreate(){

        // Removes the old player's view before a new one is built. The seek, pause, resume and
        // play listeners need no reapplying because they live only in this wrapper.
        removeAllViews();

        this.initVideoView(this.type);

        // Reapplies the prepared, error, completion and info listeners and the media controller.
        setOnPreparedListener(onPreparedListener);
        setOnErrorListener(onErrorListener);
        setOnPlaybackCompletionListener(onPlaybackCompletionListener);
        setOnInfoListener(onInfoListener);
        setMediaController(mediaController);
    }

    public void changeType(VideoViewTypes type){

        // The type is never null, since the constructor sets NATIVE, so equals is called on a real
        // value; the same type does nothing.
        if (!this.type.equals(type)){
            this.type = type;
            recreate();
        }

    }

    /**
     * Stored as well as forwarded, so recreate can set it on the next player.
     */
    public void setOnPreparedListener(OnPreparedListener l){
        this.onPreparedListener = l;
        mVideoView.setOnPreparedListener(onPreparedListener);
    }

    public void setOnErrorListener(OnErrorListener l){
        this.onErrorListener = l;
        mVideoView.setOnErrorListener(onErrorListener);
    }

    public void setOnPlaybackCompletionListener(OnPlaybackCompletionListener l){
        this.onPlaybackCompletionListener = l;
        mVideoView.setOnPlaybackCompletionListener(onPlaybackCompletionListener);
    }

    public void setOnInfoListener(OnInfoListener l){
        this.onInfoListener = l;
        mVideoView.setOnInfoListener(onInfoListener);
    }

    /**
     * Fired only from seekTo, after the player seeks, with the same position.
     */
    public void setOnSeekListener(OnSeekListener l){
        this.onSeekListener = l;
    }

    public void setOnPauseListener(OnPauseListener l){
        this.onPauseListener = l;

    }

    public void setOnResumeListener(OnResumeListener l){
        this.onResumeListener = l;
    }

    public void start(){
        System.out.println("Start video");
        mVideoView.start();
    }

    public void pause(){
        mVideoView.pause();
    }

    public void stopPlayback(){ mVideoView.stopPlayback();}

    public void seekTo(int seek){
        mVideoView.seekTo(seek);
        if (onSeekListener != null){
            onSeekListener.seekTo(seek);
        }
    }

    /**
     * Only informs the player; the seek listener is not fired here.
     */
    public void seekStart(int seek) {
        mVideoView.onSeekStart(seek);
    }

    public boolean isPlaying(){ return mVideoView.isPlaying();}

    public int getCurrentPosition(){
        return mVideoView.getCurrentPosition();
    }

    public Long getCurrentDate() {
        return mVideoView.getCurrentDate();
    }


    public Integer getPositionFromDate(Date date) {
        return mVideoView.getPositionFromDate(date);
    }

    public void setMediaController(Object mediaController){
        this.mediaController = mediaController;
        mVideoView.setMediaController(mediaController);
    }

    public void setPlayable(Playable playable){
        mVideoView.setPlayable(playable);
    }

    /**
     * The URI is cached so getVideoURI answers without asking the player; recreate does not set it
     * on the new player.
     */
    public void setVideoURI(Uri uri){
        mVideoView.setVideoURI(uri);
        _uri = uri;
    }



    public void addSubtitles(){
        mVideoView.addSubtitles();
    }

    public void removeSubtitles(){
        mVideoView.removeSubtitles();
    }

    public boolean isSubtitlesEnabled(){
        return mVideoView.isSubtitlesEnabled();
    }

    public Uri getVideoURI(){
        return _uri;
    }

    public void toggleMediaControllerState(){
        mVideoView.toggleMediaControllerState();
    }

    public boolean handleReload() {
        return mVideoView.handleReload();
    }

    public PlayerView getPlayerView() {
        return mVideoView;
    }

    public VideoViewTypes getType() {
        return type;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    public int getCachedCurrentPosition(){
        return getPlayerView().getCachedCurrentPosition();
    }

    public int getDuration(){
        return mVideoView.getDuration();
    }

    @Override
    public void onCreate() {
        mVideoView.onCreate();
    }

    @Override
    public void onStart() {
        mVideoView.onStart();
    }

    @Override
    public void onRestart() {
        mVideoView.onRestart();
    }

    @Override
    public void onResume() {
        // The player resumes before the resume listener runs; onPause follows the same order.
        mVideoView.onResume();
        if (onResumeListener!=null){
            onResumeListener.onResume();
        }
    }

    @Override
    public void onPause() {
        mVideoView.onPause();

        if (onPauseListener!=null){
            onPauseListener.onPause();
        }
    }

    @Override
    public void onStop() {
        mVideoView.onStop();

    }

    @Override
    public void onDestroy() {
        mVideoView.onDestroy();
    }

    /**
     * Nothing in this class calls onPlay, so the play listener fires only when a caller invokes
     * it.
     */
    public void onPlay(){
        if (onPlayListener != null) {
            onPlayListener.onPlay();
        }
    }
}
