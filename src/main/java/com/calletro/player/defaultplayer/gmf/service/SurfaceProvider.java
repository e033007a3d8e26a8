package com.calletro.player.defaultplayer.gmf.service;

/**
 * A view that can show a stream: it hands its surface to the provider bound to it, now or as soon
 * as the surface exists.
 */
public interface SurfaceProvider {

    void bindStreamProvider(StreamProvider streamProvider);
}
