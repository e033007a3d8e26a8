package com.calletro.util.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.calletro.model.APAccount;

/**
 * The intro screen's preloader view (id preloader_view in the "intro" layout). It can play the
 * intro video over the splash, then runs the preloader step once the app data is loaded.
 */
public class ApplicationPreloader extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PreloaderListener listener;
    private APAccount account;
    private VideoView introView;

    public ApplicationPreloader(Context context) {
        super(context);
    }

    public ApplicationPreloader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplicationPreloader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(PreloaderListener listener) {
        this.listener = listener;
    }

    public void setAPAccount(APAccount account) {
        this.account = account;
    }

    public APAccount getAPAccount() {
        return account;
    }

    /**
     * Plays the video full size in this view; its end or failure ends the intro.
     */
    public void showIntro(Uri video, Context context) {
        introView = new VideoView(context);
        addView(introView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        introView.setOnCompletionListener(mediaPlayer -> onIntroEnded());
        introView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (listener != null) {
                listener.handlePreloaderException(new Exception("Cannot play the intro video (" + what + ", " + extra + ")"));
            }
            onIntroEnded();
            return true;
        });
        introView.setVideoURI(video);
        introView.start();
    }

    private void onIntroEnded() {
        if (introView != null) {
            removeView(introView);
            introView = null;
        }
        if (listener != null) {
            listener.onIntroVideoFinished();
        }
    }

    /**
     * Runs the preloader: start, then finish on the next main-loop turn. The account's preload
     * page type is None (the only kind this app knows), so there is no page to show in between.
     */
    public void loadView() {
        if (listener == null) {
            return;
        }
        listener.onPreloaderStart();
        mainHandler.post(() -> listener.onPreloaderFinish());
    }
}
