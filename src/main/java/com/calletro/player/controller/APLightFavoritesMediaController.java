/*
 * Provides a minimal player overlay whose buttons stay hidden until the user long-presses one
 * trigger button. The press plays a frame animation, then a Timer task reveals the replay, stop,
 * play/pause and favorites controls on the UI thread. A second Timer task hides them again after a
 * delay scaled by the reversed animation's frame count. One shared Timer holds at most the latest
 * pending show or hide task, because every scheduling path cancels the old timer first. The
 * hosting Context must be a Player, and for VOD items the layout is built only once the item's
 * category color has loaded, or once that load fails.
 */
package com.calletro.player.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.R;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APVodItem;
import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APVideoViewWrapper;
import com.calletro.util.ui.ImageHolderBuilder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * "Light" Controller version with favorites feature
 *
 */
public class APLightFavoritesMediaController extends RelativeLayout implements APMediaControllerI {

    protected static final String TAG = APLightFavoritesMediaController.class.getSimpleName();
    /**
     * Shared by the show and hide paths; each one cancels the old Timer and creates a fresh one,
     * because a cancelled java.util.Timer cannot schedule new tasks.
     */
    Timer timer;
    /**
     * Set only by ACTION_DOWN while the buttons are hidden, and cleared by a release while hidden
     * or by a tap that hides them, so a long press starts a reveal only when the press began with
     * the buttons hidden.
     */
    private boolean longClickStarted = false;
    /**
     * True from the moment ShowTimerTask reveals the buttons until handleHideControlls runs; a new
     * press reads it to decide between hiding and arming a reveal.
     */
    private boolean controllerVisible = false;
    Player mPlayer;
    Playable mPlayable;
    ImageView cake;
    /**
     * Must be read again from the cake ImageView after every setImageResource swap, since the
     * previous AnimationDrawable no longer belongs to the view.
     */
    AnimationDrawable cakeAnim;
    View controllerView;
    View controlButtonsContainer;

    ImageView replayBtn;
    ImageView stopBtn;
    ImageView playPauseBtn;
    ImageView favoritesBtn;
    ImageView playerButton;

    /**
     * Check if it's a 'vod' playable in order to load its color
     * before initializing the UI; otherwise, initialize the UI right away.
     */
    public APLightFavoritesMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Throws ClassCastException unless the Context is a Player; the player also serves as the
        // LayoutInflater context and provides runOnUiThread for the timer tasks.
        mPlayer = (Player) context;
        mPlayable = mPlayer.getPlayable();
        // For VOD items init runs only from the loader callback, so until then every view field
        // below is still null.
        if (mPlayable instanceof APVodItem) {
            loadVodColorBeforeInit();
        }
        else {
            init();
        }
    }

    //auxiliary delays for showing and hiding controller
    private int DELAY_MULTIPLIER_HIDING_CONTROLLER = 200;
    /**
     * Per-frame milliseconds: a reveal waits frames × 17 ms after the long press, and the buttons
     * stay up for frames × 200 ms of the reversed animation, so a 30-frame animation reveals after
     * 510 ms and hides 6000 ms later.
     */
    private int DELAY_MULTIPLIER_SHOWING_CONTROLLER = 17;

    //button listeners
    private OnClickListener handleStopClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsAgentUtil.logEvent("Vod Item Stopped");
            mPlayer.finish();
        }
    };

    private OnClickListener handleRestartClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsAgentUtil.logEvent("Vod Item Restarted");
            mPlayer.restart();
        }
    };

    private OnClickListener handlePlayPauseClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The icon shows the action the next click will take: after pausing it shows play, and
            // after starting it shows pause.
            if (mPlayer.getVideoViewWrapper().isPlaying()) {
                mPlayer.getVideoViewWrapper().pause();
                playPauseBtn.setImageResource(R.drawable.player_play_btn);
            }
            else {
                mPlayer.getVideoViewWrapper().start();
                playPauseBtn.setImageResource(R.drawable.player_pause_btn);
            }
        }
    };

    private OnClickListener handleFavoritesClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only VOD items can be toggled; for any other playable the click changes nothing, and
            // setCorrectFavoritesImage ignores them as well.
            if (mPlayable instanceof APVodItem) {
                FavoritesClientUtil.toggleFavoriteState(ImageHolderBuilder.createVodImageHolder((APVodItem) mPlayable));
            }
            // Re-reads the stored state after the toggle instead of flipping the icon locally, so
            // the image matches what FavoritesClientUtil reports.
            setCorrectFavoritesImage();
        }
    };

    /**
     * Runs once, after mPlayer and mPlayable are set; it inflates the layout into this view, looks
     * up each child and wires the trigger button's long-press and touch handling.
     */
    private void init() {
        //inflate the controller layout
        LayoutInflater li = LayoutInflater.from(mPlayer);
        // The layout is resolved by name at runtime through OSUtil, and attaching it to this
        // RelativeLayout lets the findViewById calls below reach its children.
        li.inflate(OSUtil.getLayoutResourceIdentifier("media_controller_light_2"), this, true);

        //get main view of the controller
        controllerView = (View) findViewById(R.id.media_controller);
        playerButton = (ImageView) findViewById(R.id.player_button);
        //where the animation is going to play
        cake = (ImageView) findViewById(R.id.cake_animation);
        //set to invisible for controller hiding
        cake.setVisibility(INVISIBLE);
        // Assumes the layout gives the cake image an AnimationDrawable; it holds the forward
        // animation until a reveal swaps in cake_reverse.
        cakeAnim = (AnimationDrawable) cake.getDrawable();

        //get controls and set listeners
        controlButtonsContainer = findViewById(R.id.controls_container);

        replayBtn = (ImageView) controlButtonsContainer.findViewById(R.id.replay);
        replayBtn.setOnClickListener(handleRestartClicked);

        stopBtn = (ImageView) controlButtonsContainer.findViewById(R.id.stop);
        stopBtn.setOnClickListener(handleStopClicked);

        playPauseBtn = (ImageView) controlButtonsContainer.findViewById(R.id.play_pause);
        playPauseBtn.setOnClickListener(handlePlayPauseClicked);

        favoritesBtn = (ImageView) controlButtonsContainer.findViewById(R.id.player_favorites);
        // Sets the first favorites icon before the listener is attached; for non-VOD items the
        // layout's own image stays.
        setCorrectFavoritesImage();
        favoritesBtn.setOnClickListener(handleFavoritesClicked);

        /* hold button to get animation. direction of rotation will be decided by the state
         * of the controller. if it's visible, we will animate in reverse
         * */
        playerButton.setLongClickable(true);
        playerButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Acts only when the press began with the buttons hidden; a long press that began
                // by hiding them is consumed without effect.
                if (longClickStarted) {
                    cakeAnim.start(); //starting animation simultaneously
                    cake.setVisibility(VISIBLE);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Waits the forward animation's length (frames × 17 ms) before revealing, so a
                    // release before then can cancel the reveal in ACTION_UP.
                    timer.schedule(new ShowTimerTask(), (cakeAnim.getNumberOfFrames() * DELAY_MULTIPLIER_SHOWING_CONTROLLER));
                }
                return true;
            }
        });


        playerButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap while visible hides at once. Hiding also cancels the pending
                    // HideTimerTask.
                    if (controllerVisible) {
                        //make all invisible
                        longClickStarted = false;
                        handleHideControlls();
                    }
                    else {
                        longClickStarted = true;
                    }
                }
                else if (MotionEvent.ACTION_UP == event.getAction()) {
                    // A release before ShowTimerTask fires aborts the reveal by cancelling the
                    // pending task and hiding the animation; once the buttons are visible a
                    // release changes nothing, and HideTimerTask stays pending.
                    if (!controllerVisible) {
                        longClickStarted = false;
                        cakeAnim.stop();
                        cake.setVisibility(INVISIBLE);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
                // Returning false lets the view go on handling the event itself, which its
                // long-click detection needs.
                return false;
            }
        });
    }

    /**
     * Runs on the Timer's background thread, so every view change is posted to the UI thread; it
     * matches the play/pause icon to the current playback state, shows the buttons, swaps in the
     * reversed animation and schedules HideTimerTask.
     */
    private class ShowTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                mPlayer.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mPlayer.getVideoViewWrapper().isPlaying()) {
                            playPauseBtn.setImageResource(R.drawable.player_pause_btn);
                        }
                        else {
                            playPauseBtn.setImageResource(R.drawable.player_play_btn);
                        }
                        /*
                         * This shows the control buttons
                         * */
                        controlButtonsContainer.setVisibility(VISIBLE);
                        controllerVisible = true;
                        cakeAnim.stop();
                        cake.setImageResource(R.drawable.cake_reverse);
                        // The swap installs a new AnimationDrawable, so cakeAnim is fetched again
                        // before its frames are counted or it is started.
                        cakeAnim = (AnimationDrawable) cake.getDrawable();
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new HideTimerTask(),
                                (cakeAnim.getNumberOfFrames() * DELAY_MULTIPLIER_HIDING_CONTROLLER));
                        cakeAnim.start();
                    }
                });
            }
            catch (Exception e) {
                // Only exceptions thrown while posting are caught here; any exception raised
                // inside the runnable happens later on the UI thread.
                System.out.println(e);
            }
        }
    }

    /**
     * Posts the hide to the UI thread, since Timer tasks run on a background thread.
     */
    private class HideTimerTask extends TimerTask {

        @Override
        public void run() {
            mPlayer.runOnUiThread(new Runnable() {
                public void run() {
                    handleHideControlls();
                }
            });
        }
    }

    /**
     * Shared by the timed hide and the tap-to-hide path; it cancels any pending task and puts back
     * the forward cake animation, hidden, so the next long press plays the forward animation
     * again.
     */
    private void handleHideControlls() {
        /*
         * This hides the control buttons
         * */
        controlButtonsContainer.setVisibility(GONE);
        controllerVisible = false;
        if (timer != null) {
            timer.cancel();
        }
        cakeAnim.stop();
        cake.setImageResource(R.drawable.cake);
        cakeAnim = (AnimationDrawable) cake.getDrawable();
        cake.setVisibility(INVISIBLE);
    }

    private void setCorrectFavoritesImage() {

        //if it's vod item
        if (favoritesBtn == null) return;
        if (mPlayable instanceof APVodItem) {
            //if item is already in favorites
            if (FavoritesClientUtil.isInFavorites(((APVodItem) mPlayable).getId())) {
                favoritesBtn.setImageResource(R.drawable.player_favorite_active_selector);
            }
            else {
                favoritesBtn.setImageResource(R.drawable.player_favorite_not_active_selector);
            }
        }
    }

    /**
     * load Vod item's color before initializing UI
     */
    private void loadVodColorBeforeInit() {
        // init runs from both the error and the success callback, so a failed color load still
        // builds the controller, only without the category color; onTaskStart does nothing.
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void handleException(Exception error) {
                APLogger.error(TAG, error.getMessage());
                init();
            }

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(APCategory category) {
                ((APVodItem) mPlayable).setColor(category.getColor());
                init();

            }
        }, ((APVodItem) mPlayable).getShow_category_id(), AppData.getAPAccount().getId(), AppData.getBroadcaster().getBroadcaster_id()).loadBean();
    }

    //--------------------------------------------------
    // APMediaControllerI interface
    //--------------------------------------------------

    @Override
    public void initCastButton() {

    }

    @Override
    public void initSubtitlesBtn() {

    }

    /**
     * This method and the other interface calls below it log and do nothing else; showing and
     * hiding are driven only by the trigger button.
     */
    @Override
    public void setIsLive(boolean isLive) {
        APLogger.debug(TAG, "call setIsLive with value=" + isLive);

    }

    @Override
    public void setPlayer(APVideoViewWrapper player) {
        // Dereferences player to log its URI, so a null argument throws NullPointerException.
        APLogger.debug(TAG, "call setPlayer with value=" + player.getVideoURI());
    }

    @Override
    public void toggleMediaControllerState() {
        APLogger.debug(TAG, "call toggleMediaControllerState");
    }

    @Override
    public void show() {
        APLogger.debug(TAG, "call show");
    }

    @Override
    public void hide() {
        APLogger.debug(TAG, "call hide");
    }

    @Override
    public MidrollView getMidrollImageView() {
        // Callers get null instead of a midroll marker view.
        return null;
    }

    public void setFBData(String objectUrl, String objectId) {
        APLogger.debug(TAG, "call setFBData objectUrl=" + objectUrl + " objectId=" + objectId);

    }

    @Override
    public void initView() {
        APLogger.debug(TAG, "call initView");
    }

    @Override
    public void setFBData(APSocialBarData socialData) {
        // Reads socialData.itemName for the log, so a null argument throws NullPointerException.
        APLogger.debug(TAG, "call setFBData socialData=" + socialData.itemName);
    }

    @Override
    public void setPlayableItem(Playable itemToPlay) {
        APLogger.debug(TAG, "call setPlayableItem for item named:" + itemToPlay.getPlayableName());
    }

    @Override
    public void setDefaultVisibility() {
        // The only interface call with a visible effect: it shows the whole overlay, while the
        // buttons stay hidden until a long press.
        setVisibility(View.VISIBLE);
    }

}
