/*
 * Base class for player wrappers that turns player actions and activity lifecycle calls into
 * analytics events. The constructor stores the context and then calls the init hook, where
 * subclasses create their player. Positions flow through two fields: pause and onPause record the
 * current position, and stopPlayback reports the last recorded one. NativePlayerWrapper calls
 * these methods through super before acting on its own player.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.net.Uri;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class PlayerViewWrapper implements PlayerView
{

    protected Context mContext;
    protected int mCurrentPosition = 0;
    protected Uri uri;
    protected boolean mWasPlaying = false;
    protected boolean mWasPaused = false;
    protected boolean mActivityWasStoped = false;
    protected int cachedCurrentPosition;
    protected APVideoViewWrapper.OnInfoListener onInfoListener = null;

    public PlayerViewWrapper(Context context){
        mContext = context;
        // Runs before subclass fields are initialized, so overrides may only rely on fields that
        // have no initializer.
        init(context);
    }

    public Uri getUri(){
        return uri;
    }

    /**
     * Hook for subclasses to create their player. Called from the constructor.
     * 
     * @param context
     */
    protected void init(Context context){}

    @Override
    public void setVideoURI(Uri uri){
        this.uri = uri;
        playStream(uri);
    }

    @Override
    public void setPlayable(Playable playable){
        // The playable must be non-null. Its URL and name go into the analytics map, and a channel
        // with a next program also adds that program's name.
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("IDTV", playable.getContentVideoURL());
        extra.put("title", playable.getPlayableName());
        extra.put("os", "Android");
        extra.put("device", OSUtil.getDeviceModel());
        extra.put("playerId", OSUtil.getApplicationName());

        if(playable instanceof APChannel){
            APProgram program = ((APChannel)playable).getNext_program();
            if(program != null){
                extra.put("eventName", program.getName());
            }
        }

        AnalyticsAgentUtil.generalPlayerInfoEvent(playable, extra);
    }

    @Override
    public void onCreate(){};

    @Override
    public void onStart(){};

    @Override
    public void onRestart(){
    };

    @Override
    public void onDestroy(){};

    @Override
    public void onPause(){
        mCurrentPosition = getCurrentPosition();
        // Playing takes precedence: a player that reports playing is not also checked for paused.
        if(isPlaying()){
            mWasPlaying = true;
        }else if(isPaused()){
            mWasPaused = true;
        }

        AnalyticsAgentUtil.logPlayerEnterBackground();
    };

    @Override
    public void onStop(){

        mActivityWasStoped = true;
    };

    @Override
    public void onResume(){
        mActivityWasStoped = false;

    };

    /**
     * Return cached position.
     * 
     * <br><br><b>Note: </b>cached current position can differ from current position of player. In case of stop method -
     * it has only proceeded position.
     */
    @Override
    public int getCachedCurrentPosition(){
        return cachedCurrentPosition;
    }

    @Override
    public void start(){
        AnalyticsAgentUtil.logPlayEvent(getCurrentPosition());
        AnalyticsAgentUtil.getInstance().enableVideoEvents();
    }

    @Override
    public void pause(){
        // Caches the position before the subclass pauses. For example, position 5000 is stored in
        // both fields and logged; at position 0 nothing is logged.
        cachedCurrentPosition = getCurrentPosition();
        mCurrentPosition = cachedCurrentPosition;
        if(cachedCurrentPosition > 0){
            AnalyticsAgentUtil.logPauseEvent(cachedCurrentPosition);
        }
    }

    @Override
    public void seekTo(int position){
        // A seek from position 0, such as one before playback starts, is not logged.
        if(getCurrentPosition() > 0){
            AnalyticsAgentUtil.logSeekEndEvent(position);
        }

    }

    @Override
    public void stopPlayback(){
        // A positive last recorded position replaces the cache, so after a pause at 5000 a stop
        // logs 5000. While the cache is still 0, the stop is not logged.
        if(mCurrentPosition > 0){
            cachedCurrentPosition = mCurrentPosition;
        }
        if(cachedCurrentPosition != 0){
            AnalyticsAgentUtil.logStopEvent(cachedCurrentPosition);
        }

    }

    protected void playStream(Uri uri){}

    public static void checkAvailable()
    {

    }

    public void handleError(String error){
        AnalyticsAgentUtil.handlePlayerError(error);
    }

    @Override
    public void onSeekEnd(){
        // Logs seek end with the position after the seek, whereas seekTo logs the requested
        // target.
        AnalyticsAgentUtil.logSeekEndEvent(getCurrentPosition());

    }

    @Override
    public void onSeekStart(int currentPosition){
        AnalyticsAgentUtil.logSeekStartEvent(currentPosition);

    }

    @Override
    public void onVideoEnd(){
        AnalyticsAgentUtil.logVideoEndEvent(getCurrentPosition());

    }

    @Override
    public void addSubtitles()
    {
    }

    @Override
    public void removeSubtitles()
    {
    }

    @Override
    public boolean isSubtitlesEnabled()
    {
        return false;
    }

}
