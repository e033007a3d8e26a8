/*
 * Adapts the platform VideoView to the player wrapper contract. Control calls first run the base
 * class bookkeeping and analytics through super, then forward to the VideoView. The underlying
 * MediaPlayer is captured in the prepared callback. The subtitle and info-listener methods depend
 * on it, so before preparation they do nothing or report false.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calletro.util.ui.APVideoViewWrapper;

/**
 * Relate to android mediaplayer wrapper
 */
public class NativePlayerWrapper extends PlayerViewWrapper
{
    VideoView player;
    /**
     * Set only in the onPrepared callback installed by setOnPreparedListener; it stays null if
     * that method is never called.
     */
    MediaPlayer mp;
    MediaController mediaController;
    private APVideoViewWrapper.OnPlaybackCompletionListener onCompletionADListener = null;

    public NativePlayerWrapper(Context context)
    {
        super(context);
    }

    @Override
    protected void init(Context context)
    {
        super.init(context);
        // Runs inside the base constructor, before this class's field initializers. player has no
        // initializer; adding one would overwrite the view created here.
        player = new VideoView(context);
    }

    @Override
    public int getCurrentPosition(){
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying(){
        return player.isPlaying();
    }

    @Override
    public void pause(){
        super.pause();
        player.pause();
    }

    @Override
    public void seekTo(int position){
        super.seekTo(position);
        player.seekTo(position);
    }

    @Override
    public void setMediaController(Object mediaController){
        // The argument must be a MediaController, otherwise the cast throws ClassCastException.
        this.mediaController = (MediaController)mediaController;
        player.setMediaController(this.mediaController);
    }

    @Override
    public void setOnPlaybackCompletionListener(final APVideoViewWrapper.OnPlaybackCompletionListener listener){
        // Adapts the platform completion callback to the wrapper listener. Installing a new one
        // replaces the previous listener on the VideoView.
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer player){
                listener.onPlayabackCompletion(player);
            }
        });
    }

    @Override
    public void setOnErrorListener(final APVideoViewWrapper.OnErrorListener listener){
        this.player.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra){
                return listener.onError(player, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final APVideoViewWrapper.OnPreparedListener listener){
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp){
                // Keeps the prepared MediaPlayer for the subtitle and info-listener calls before
                // handing it to the caller's listener.
                NativePlayerWrapper.this.mp = mp;
                listener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnInfoListener(final APVideoViewWrapper.OnInfoListener onInfoListener){
        // Takes effect only once mp exists, that is, after onPrepared has run; earlier calls are
        // dropped without storing the listener. The installed callback always reports the event as
        // handled.
        if(this.mp != null){
            this.onInfoListener = onInfoListener;
            this.mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo(MediaPlayer player, int what, int extra){
                    NativePlayerWrapper.this.onInfoListener.onInfo(player, what, extra);
                    return true;
                }
            });
        }
    }

    @Override
    public void addSubtitles(){
        toggleSubsState(true);
    }

    @Override
    public void removeSubtitles(){
        toggleSubsState(false);
    }

    @Override
    public boolean isSubtitlesEnabled(){
        if(mp != null){
            // Reports true when any subtitle track exists, whether or not it is selected.
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            for(int i = 0;i < trackInfo.length;i++){
                if(trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
                {
                    return true;
                }
            }
        }else{
            return false;
        }
        return false;
    }

    @Override
    public void setVideoURI(Uri uri){
        super.setVideoURI(uri);
        player.setVideoURI(uri);
    }

    @Override
    public void start(){
        super.start();
        player.start();
    }

    @Override
    public void stopPlayback(){
        super.stopPlayback();
        player.stopPlayback();
    }

    @Override
    public void toggleMediaControllerState(){
        // Without a controller set through setMediaController, the toggle does nothing.
        if(mediaController == null){
            return;
        }

        if(mediaController.isShowing()){
            mediaController.hide();
        }else{
            mediaController.show();
        }
    }

    @Override
    public View getPlayerView()
    {
        return player;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){
        player.setLayoutParams(params);
    }

    @Override
    public int getDuration()
    {
        return player.getDuration();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // hide and show the player view again after a restart
        player.setVisibility(View.GONE);
        player.setVisibility(View.VISIBLE);
    }

    @Override
    protected void playStream(Uri uri){
        super.playStream(uri);
        // Reached from the base setVideoURI after it stores the uri.
        player.setVideoURI(uri);

    }

    @Override
    public boolean handleReload(){
        return true;
    }

    @Override
    public boolean isPaused(){
        // Always reports not paused, so the base onPause never records mWasPaused for this player.
        return false;
    }

    private void toggleSubsState(boolean enableSubs){
        if(mp != null){
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            // Every subtitle track is selected or deselected, not just the first. With no prepared
            // MediaPlayer nothing happens.
            for(int i = 0;i < trackInfo.length;i++){
                if(trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE){
                    if(enableSubs){
                        mp.selectTrack(i);
                    }else{
                        mp.deselectTrack(i);
                    }
                }
            }
        }

    }
}
