package com.calletro.util.ui;

/**
 * Hears the intro video and the preloader of ApplicationPreloader.
 */
public interface PreloaderListener {

    /**
     * The intro video ended, failed or was not playable; startup may go on.
     */
    void onIntroVideoFinished();

    void onPreloaderStart();

    /**
     * The preloader is done; the intro may hand over to the app.
     */
    void onPreloaderFinish();

    void handlePreloaderException(Exception ex);
}
