/*
 * Frame layout for a list cell that pauses and resumes its inline video as the surrounding list
 * scrolls, and on a message-broker event. Each constructor registers the view with the broker. On
 * scroll, when inline autoplay is enabled and a focus listener is set, the cell decides whether it
 * is in focus and flips mIsPlaying. It then drives the player contract when one is still
 * reachable, or otherwise the focus listener. Both references are weak, so either side may have
 * been collected and is then skipped.
 */
package com.calletro.player.defaultplayer.gmf.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.plugin_manager.playersmanager.PlayerContract;

import java.lang.ref.WeakReference;

public class VideoCellView extends FrameLayout implements
        IAPBrokerListener, OnScrollListener {
    private static final String TAG = "VideoCellView";

    /**
     * Fallback target, used only when no player contract is reachable.
     */
    private WeakReference<InlineCellFocusListener> mVideoCellPlayer;

    /**
     * Holds the focus state this view last acted on, so repeated scroll callbacks with the same
     * outcome do nothing.
     */
    private boolean mIsPlaying;
    private boolean mIsInlineAutoPlay;
    private WeakReference<PlayerContract> mPlayerContract;

    public VideoCellView(Context context) {
        super(context);
        registerListeners();
    }

    public VideoCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public VideoCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListeners();
    }

    private void registerListeners() {
        APMessageBroker messageBroker = APMessageBroker.getInstance();
        // Registered for one event type only; onBrokerEventOccurred does not check the type it
        // receives.
        messageBroker.addListener(268435485, this);
    }

    public void setStreamPlayer(InlineCellFocusListener videoCellPlayer) {
        mVideoCellPlayer = new WeakReference<>(videoCellPlayer);
    }

    public void setPlayerContract(PlayerContract playerContractWeakReference) {
        mPlayerContract = new WeakReference<>(playerContractWeakReference);
    }

    public WeakReference<PlayerContract> getmPlayerContract() {
        return mPlayerContract;
    }

    public void setIsInlineAutoPlay(boolean mIsInlineAutoPlay) {
        this.mIsInlineAutoPlay = mIsInlineAutoPlay;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Pauses or resumes the inline player depending on the cell's position in the scrolling parent.
     * @param view
     * @param currentCell position of the cell in the list
     */
    @Override
    public void onScroll(ViewGroup view, int currentCell) {
        dispatchOnParentScrollEvent(view,currentCell);
    }

    private void dispatchOnParentScrollEvent(ViewGroup view, int cell_list_pos) {
        Rect parentRect = new Rect();
        Rect rect = new Rect();
        // The visibility check only feeds the debug log. The play decision below uses only the
        // view's top and height and the position.
        boolean isVisible = view.getLocalVisibleRect(rect);
        if (isVisible) {
            Log.d(TAG, "onScrollEvent: cell_list_pos:" + cell_list_pos +
                    " height:"+ view.getHeight()+
                    " width:"+ view.getWidth()+
                    " top:" + view.getTop()+
                    " btm:"+ view.getBottom()+
                    " rectTop:" + rect.top+
                    " rectBtm: "+ rect.bottom);

        }else{
            Log.d(TAG, "onScrollEvent: cell:"+ cell_list_pos + " not visible");
        }

        if (!mIsInlineAutoPlay){
            return;
        }
        if (mVideoCellPlayer != null) {
            int mViewHeight = view.getHeight();
            // The cell is out of focus when the view's top is more than half its height above
            // zero, or when the position is anything other than 0 or 1. For example, height 400
            // and top -250 gives -250 < -200, so focus is lost.
            if(view.getTop() < (-mViewHeight/2) || (cell_list_pos != 0 && cell_list_pos != 1)){
                if(mIsPlaying){
                    mIsPlaying = false;
                    if (mPlayerContract != null && mPlayerContract.get()!=null){
                        PlayerContract playerContract = mPlayerContract.get();
                        // A playing player is paused and marked on hold, so that regaining focus
                        // resumes it. A player that was not playing has its hold cleared, so it
                        // stays stopped.
                        if (playerContract.isPlayerPlaying()){
                            playerContract.setPlayerOnHold(true);
                            playerContract.pauseInline();
                        } else{
                            playerContract.setPlayerOnHold(false);
                        }

                    }else{
                        InlineCellFocusListener focusListener = mVideoCellPlayer.get();
                        if (focusListener != null) {
                            focusListener.focusLost();
                        }
                    }
                }

            }else if ((cell_list_pos == 0 || cell_list_pos == 1)){
                if( !mIsPlaying){
                    mIsPlaying = true;

                    if (mPlayerContract == null || mPlayerContract.get() == null){
                        InlineCellFocusListener focusListener = mVideoCellPlayer.get();
                        if (focusListener != null) {
                            focusListener.focusGained();
                        }

                    }else{
                        PlayerContract playerContract = mPlayerContract.get();
                        // Acts only on a player that is not already playing: one on hold is
                        // resumed, and any other gets pauseInline.
                        if (!playerContract.isPlayerPlaying()) {
                            if (playerContract.isPlayerOnHold()){ // Player was put on hold earlier - resuming
                                playerContract.playInline(null);
                            }else{
                                playerContract.pauseInline();
                            }
                        }
                    }
                }
            }
        }


    }



    /**
     *  Toggles the lazy-loaded inline player when a broker event arrives
     */
    @Override
    public void onBrokerEventOccurred(Integer eventType, Object data) {

        // Only lazy-loaded players react, and the event type is ignored. Each call toggles the
        // player: a playing player is paused and put on hold, a player on hold resumes with the
        // hold cleared, and a player in neither state gets pauseInline.
        if (mPlayerContract != null && mPlayerContract.get()!= null){
            PlayerContract playerContract = mPlayerContract.get();
            if (playerContract.isLazyLoadedPlayer()){
                if (playerContract.isPlayerPlaying()) {
                    playerContract.setPlayerOnHold(true);
                    playerContract.pauseInline();
                } else if (!playerContract.isPlayerOnHold()){
                    playerContract.pauseInline();
                } else {
                    playerContract.setPlayerOnHold(false);
                    playerContract.playInline(null);
                }

            }
        }
    }


}
