package com.calletro.player.defaultplayer.gmf.service;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;

/**
 * One open video stream: it draws on the surface its SurfaceProvider gives it and is controlled
 * like a MediaController's player.
 */
public interface StreamProvider extends MediaController.MediaPlayerControl {

    /**
     * Releases the stream.
     */
    void close();

    void setSurfaceHolder(SurfaceHolder holder);

    void setSurface(Surface surface);

    @Override
    void start();

    /**
     * @param toMute true silences the stream, false gives it sound
     */
    void setVolume(boolean toMute);

    /**
     * The last value given to setVolume: true while muted.
     */
    boolean isVolume();
}
